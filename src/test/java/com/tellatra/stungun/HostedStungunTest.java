/*
 * Runs the stun gun screen inside ToolboxHostActivity rather than as its own activity, and checks
 * that hosted path from start to finish. The host copies the images into its files directory. The
 * image views must therefore show bitmaps decoded from those files, not packaged resources.
 * Pressing the switch must still flash, vibrate and play, the host's pause must release the
 * plug-in's player, and the back button must finish the host. Helpers from StungunActivityTest
 * reach the view tree and the private player.
 */
package com.tellatra.stungun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class HostedStungunTest {

	/**
	 * Works only when the view holds a BitmapDrawable, as a bitmap decoded from a file does;
	 * Robolectric's bitmap shadow records the path it was read from.
	 */
	private static String imagePath(ImageView view) {
		return shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromPath();
	}

	@Test
	public void hostedScreenRunsOnTheHostActivity() {
		// Reports every sound as 1000 ms long with no preparation delay, so the player can start
		// when the switch is pressed.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ActivityController<ToolboxHostActivity> controller =
				Robolectric.buildActivity(ToolboxHostActivity.class).setup();
		ToolboxHostActivity host = controller.get();
		StungunActivity plugin = host.getPlugin();
		// Matches the folder that ToolboxHostActivity.unpack copies drawable-xhdpi into, so these
		// paths match only if the plug-in loads its images from there.
		String images = new File(host.getFilesDir(), "stungun/res/drawable-xhdpi").getPath();
		ViewGroup body = StungunActivityTest.body(host);
		ImageView switchImg = (ImageView) body.getChildAt(2);
		assertEquals(images + "/hand_bg.png", imagePath((ImageView) body.getChildAt(1)));
		assertEquals(images + "/switch_off.png", imagePath(switchImg));

		StungunActivityTest.touch(switchImg, MotionEvent.ACTION_DOWN);
		MediaPlayer player = StungunActivityTest.player(plugin);
		assertEquals(View.VISIBLE, body.getChildAt(0).getVisibility());
		assertEquals(images + "/switch_on.png", imagePath(switchImg));
		assertTrue(shadowOf((Vibrator) host.getApplication()
				.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		assertTrue(player.isPlaying());
		StungunActivityTest.touch(switchImg, MotionEvent.ACTION_UP);

		// The host's onPause forwards to the plug-in, which must release its player and clear the
		// field.
		controller.pause();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertNull(StungunActivityTest.player(plugin));

		host.findViewById(BaseActivity.ID_4_BTN_BACK).performClick();
		assertTrue(host.isFinishing());
	}
}
