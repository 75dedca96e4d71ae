/*
 * Drives StungunActivity under Robolectric as a stand-alone app, started from the manifest's
 * launcher intent. It checks the screen layout, the switch effect, each title-bar button, Chinese
 * strings, and the player across pause and resume. The static helpers find views by their child
 * position, press views with made-up touch events and read the private player field.
 * HostedStungunTest uses the same helpers, so reordering the layout or renaming that field breaks
 * both test classes.
 */
package com.tellatra.stungun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StungunActivityTest {

	@Before
	public void setUp() {
		// Stands in for the device's decoder: every sound lasts a second and prepares at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Starts the activity the manifest names for the launcher, as Android does. */
	static ActivityController<StungunActivity> launch() {
		Context app = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage returns null when no activity is declared as launcher, and the
		// next line then fails with a NullPointerException.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(StungunActivity.class.getName(), launcher.getComponent().getClassName());
		// setup() runs create, start, post-create, resume and makes the window visible, so the
		// player created on resume already exists.
		return Robolectric.buildActivity(StungunActivity.class, launcher).setup();
	}

	/** Part 0 of the screen is the title bar; part 1 the body, with the flash, the hand and the switch. */
	static ViewGroup screenPart(android.app.Activity host, int index) {
		ViewGroup content = host.findViewById(android.R.id.content);
		// The content frame's only child is the activity's root layout; index picks the title bar
		// or the body from it.
		return (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(index);
	}

	static ViewGroup body(android.app.Activity host) {
		return screenPart(host, 1);
	}

	static void touch(View view, int action) {
		// Down time, event time and coordinates are all zero; the switch reacts to the action
		// alone, not to where it is touched.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	static MediaPlayer player(StungunActivity activity) {
		// Reads the private field by name, so renaming mPlayer breaks this helper at run time, not
		// at compile time.
		return ReflectionHelpers.getField(activity, "mPlayer");
	}

	static int drawableId(ImageView view) {
		// Robolectric's drawable shadow records the resource id the drawable was loaded from,
		// which tells switch_on from switch_off.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void opensScreenWithTitleBarAndBody() {
		StungunActivity activity = launch().get();
		ViewGroup titleBar = screenPart(activity, 0);
		assertEquals(BaseActivity.TITLEBAR_BACKGROUND, ((ColorDrawable) titleBar.getBackground()).getColor());
		assertEquals(R.drawable.titlebar_back, shadowOf(
				activity.findViewById(BaseActivity.ID_4_BTN_BACK).getBackground()).getCreatedFromResId());
		// Title-bar child 3 is the title text and child 4 the group of action icons; icon child 0
		// is not checked.
		assertEquals("StunGun", ((TextView) titleBar.getChildAt(3)).getText().toString());
		ViewGroup icons = (ViewGroup) titleBar.getChildAt(4);
		assertEquals(BaseActivity.ID_4_BTN_SHARE, icons.getChildAt(1).getId());
		assertEquals(BaseActivity.ID_4_BTN_FEEDBACK, icons.getChildAt(2).getId());
		assertEquals(BaseActivity.ID_4_BTN_HELP, icons.getChildAt(3).getId());
		ViewGroup body = body(activity);
		// The flash stays hidden until the switch is pressed.
		assertEquals(View.INVISIBLE, body.getChildAt(0).getVisibility());
		assertEquals(R.drawable.hand_bg, drawableId((ImageView) body.getChildAt(1)));
		assertEquals(R.drawable.switch_off, drawableId((ImageView) body.getChildAt(2)));
	}

	@Test
	public void holdingSwitchFlashesVibratesAndPlaysUntilReleased() {
		StungunActivity activity = launch().get();
		ImageView flash = (ImageView) body(activity).getChildAt(0);
		ImageView switchImg = (ImageView) body(activity).getChildAt(2);
		ShadowVibrator vibrator = shadowOf((Vibrator) activity.getApplication()
				.getSystemService(Context.VIBRATOR_SERVICE));
		// Fetched once, so the second pass checks that the same paused player starts again and is
		// not replaced.
		MediaPlayer player = player(activity);

		// A release ends the effect, and so does a cancel, when a parent takes over the gesture.
		for (int end : new int[] { MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL }) {
			touch(switchImg, MotionEvent.ACTION_DOWN);
			// Read after the press because the flash animation is set as the view's background.
			AnimationDrawable animation = (AnimationDrawable) flash.getBackground();
			assertEquals(View.VISIBLE, flash.getVisibility());
			assertTrue(animation.isRunning());
			assertEquals(2, animation.getNumberOfFrames());
			assertEquals(140, animation.getDuration(1));
			assertEquals(R.drawable.switch_on, drawableId(switchImg));
			assertTrue(vibrator.isVibrating());
			// In Android vibration patterns the first value is a delay and the rest alternate on
			// and off: wait 500 ms, buzz 300, pause 500, and so on. A repeat of 0 loops from the
			// start until cancelled.
			assertArrayEquals(new long[] { 500, 300, 500, 300, 500, 300 }, vibrator.getPattern());
			assertEquals(0, vibrator.getRepeat());
			assertTrue(player.isPlaying());
			assertTrue(player.isLooping());
			// The sound must come from the raw resource, addressed by package name and
			// R.raw.sound.
			assertEquals(DataSource.toDataSource(activity,
					Uri.parse("android.resource://com.tellatra.stungun/" + R.raw.sound)),
					shadowOf(player).getDataSource());

			touch(switchImg, end);
			assertFalse(animation.isRunning());
			assertEquals(View.INVISIBLE, flash.getVisibility());
			assertEquals(R.drawable.switch_off, drawableId(switchImg));
			assertFalse(vibrator.isVibrating());
			// Paused rather than stopped, so a later press can start the player again without
			// preparing it.
			assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
		}
	}

	@Test
	public void backFinishes() {
		StungunActivity activity = launch().get();
		activity.findViewById(BaseActivity.ID_4_BTN_BACK).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void shareSendsSubjectAndText() {
		StungunActivity activity = launch().get();
		activity.findViewById(BaseActivity.ID_4_BTN_SHARE).performClick();
		// Clicking must start an activity; Robolectric records it instead of launching it.
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/*", share.getType());
		// Entries 3 and 4 of getStringArray() are the share subject and body, and entry 5 is the
		// feedback URL.
		assertEquals(activity.getStringArray()[3], share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(activity.getStringArray()[4], share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void feedbackViewsItsUrl() {
		StungunActivity activity = launch().get();
		activity.findViewById(BaseActivity.ID_4_BTN_FEEDBACK).performClick();
		Intent feedback = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, feedback.getAction());
		assertEquals(Uri.parse(activity.getStringArray()[5]), feedback.getData());
	}

	@Test
	public void helpBroadcastsTextAndScreenSize() {
		StungunActivity activity = launch().get();
		View help = activity.findViewById(BaseActivity.ID_5_BTN_HELP_BT);
		assertTrue(help instanceof Button);
		help.performClick();
		// Robolectric records broadcasts on the application; the help click must send exactly this
		// one first.
		Intent intent = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
		Display display = activity.getWindowManager().getDefaultDisplay();
		assertEquals("tooxbox.action.JUMP_HELP", intent.getAction());
		assertEquals(activity.getStringArray()[1], intent.getStringExtra("helpText"));
		// Entries 0, 1 and 2 of getStringArray() are the app name, help text and description.
		assertEquals(activity.getStringArray()[0], intent.getStringExtra("appName"));
		assertEquals(activity.getStringArray()[2], intent.getStringExtra("appDescribe"));
		// The width and height sent are the default display's size in pixels.
		assertEquals(display.getWidth(), intent.getIntExtra("width", 0));
		assertEquals(display.getHeight(), intent.getIntExtra("height", 0));
	}

	@Test
	@Config(qualifiers = "zh")
	public void chineseDeviceGetsChineseStrings() {
		StungunActivity activity = launch().get();
		assertEquals("电击枪", ((TextView) screenPart(activity, 0).getChildAt(3)).getText().toString());
		// The share subject is localised too, so getStringArray() must read from resources.
		assertEquals("安卓应用分享", activity.getStringArray()[3]);
	}

	@Test
	public void pauseReleasesThePlayerAndResumePlaysAgain() {
		// The controller is kept so the test can pause and resume the activity itself.
		ActivityController<StungunActivity> controller = launch();
		StungunActivity activity = controller.get();
		MediaPlayer first = player(activity);
		ImageView switchImg = (ImageView) body(activity).getChildAt(2);
		touch(switchImg, MotionEvent.ACTION_DOWN);

		controller.pause();
		// Pause must release the player (state END) and clear the field, even while the switch is
		// held.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertNull(player(activity));
		// The switch is let go while paused, when there is no player.
		touch(switchImg, MotionEvent.ACTION_UP);
		// Letting go of the switch with no player must still stop the vibration.
		assertFalse(shadowOf((Vibrator) activity.getApplication()
				.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

		// Resume must build a fresh player, since the old one is released for good.
		controller.resume();
		MediaPlayer second = player(activity);
		assertNotSame(first, second);
		// The new player prepares asynchronously; the switch is pressed once it is ready.
		shadowOf(Looper.getMainLooper()).idle();
		touch(switchImg, MotionEvent.ACTION_DOWN);
		assertTrue(second.isPlaying());
	}
}
