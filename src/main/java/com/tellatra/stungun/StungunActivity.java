/*
 * Plays a stun-gun effect while the on-screen switch is held. On touch down it shows a looping
 * two-frame flash animation, switches the switch image to on, starts a repeating vibration and
 * plays a looping sound; on release or cancel it undoes each of these. getLayoutBody builds the
 * body views for the base screen. pluginOnResume creates a new MediaPlayer and prepares it in the
 * background on each resume, and pluginOnPause releases and clears it, so the touch handler checks
 * both that a player exists and that it is prepared. Chinese and English string sets are chosen by
 * locale.
 */
package com.tellatra.stungun;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 电击枪
 */
public class StungunActivity extends BaseActivity {

	/**
	 * Plugin folder name used to build the image and sound paths in hosted mode.
	 */
	private static String CURR_APK_NAME = "stungun";
	private String[] STRING = {};

	/**
	 * Order follows the base class's reads: 0 title and app name, 1 help text, 2 description, 3
	 * share subject, 4 share text, 5 feedback URI.
	 */
	private static String[] MYSTRING_CN = {
			"电击枪",
			"打开软件，点击开关按钮，软件会模拟真实电击枪的声音和画面，伴有震动和电流动画。",
			"画面酷炫的电击枪软件，按下开关，释放1000伏电压！你可以用它来吓唬朋友或者恶作剧。软件完全模拟真实的电击枪，从音效到震动的频率！",
			"安卓应用分享",
			"电击枪是安卓工具箱内置功能，画面酷炫的电击枪软件，按下开关，释放1000伏电压！你可以用它来吓唬朋友或者恶作剧。点击下载：http://cn.apps.example/soft/detail/480?stype1=toolboxshare&stype2=plugin_stungun",
			"http://cn.apps.example/feedback?stype1=feedback_20&stype2=plugin_stungun" };

	private static String[] MYSTRING_EN = {
			"StunGun",
			"Start the tool and press the button to simulate a stun gun. Realistic sounds and visuals will turn your smartphone into a weapon.",
			"Shock your friends with your fun stun gun. Realistic sounds, vibrations, and visuals will make your friends wonder whether it really works.",
			"APP Share",
			"Shock your friends with your fun stun gun. Realistic sounds, vibrations, and visuals will make your friends wonder whether it really works. Download:http://en.apps.example/soft/detail/151?stype1=toolboxshare&stype2=plugin_stungun",
			"http://en.apps.example/feedback?stype1=feedback_20&stype2=plugin_stungun" };

	private AnimationDrawable animationDrawable;
	private ImageView handImg;
	private ImageView switchImg;
	private ImageView electricImg;
	private Vibrator mVibrator;
	private RelativeLayout layout;

	static final int ID_HAND = 0x1005;

	@Override
	public void pluginOnCreate() {
	}

	@Override
	public View getLayoutBody() {
		Display display=null;

		// Uses the host's display in hosted mode, as the base class does.
		if(mStartFromToolbox)
			display =  mHostActivity.getWindowManager().getDefaultDisplay();
		else
			display =  this.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		// Two 140 ms frames repeat because the animation is not one-shot, so one cycle takes 280
		// ms. It starts only on touch down.
		animationDrawable = new AnimationDrawable();
		animationDrawable.addFrame(decodeBitmap(mHostActivity, mStartFromToolbox,
				"flash1.png"), 140);
		animationDrawable.addFrame(decodeBitmap(mHostActivity, mStartFromToolbox,
				"flash2.png"), 140);
		animationDrawable.setOneShot(false);

		layout = new RelativeLayout(mHostActivity);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		layout.setBackgroundColor(Color.WHITE);

		electricImg = new ImageView(mHostActivity);
		electricImg.setVisibility(View.INVISIBLE);
		electricImg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		RelativeLayout.LayoutParams electriclp = new RelativeLayout.LayoutParams(
				(int) (width * 0.95), 485 * height / 800);
		electriclp.addRule(RelativeLayout.CENTER_HORIZONTAL,
				RelativeLayout.TRUE);

		electriclp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
				RelativeLayout.TRUE);
		// Bottom-aligned with this margin, which lifts it above the bottom edge. For example, a
		// height of 1200 gives 520*1200/854 = 730 px.
		electriclp.bottomMargin = 520*height/854;
		layout.addView(electricImg, electriclp);

		handImg = new ImageView(mHostActivity);
		handImg.setId(ID_HAND);
		handImg.setImageDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, "hand_bg.png"));
		handImg.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		RelativeLayout.LayoutParams handlelp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 562 * height / 800);
		handlelp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		handlelp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
				RelativeLayout.TRUE);

		layout.addView(handImg, handlelp);

		// 开关键
		switchImg = new ImageView(mHostActivity);
		switchImg.setImageDrawable(decodeBitmap(mHostActivity, mStartFromToolbox,
				"switch_off.png"));
		switchImg.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		switchImg.setOnTouchListener(touchListener);
		// The touch listener returns false, so the view's own handling decides whether ACTION_DOWN
		// is consumed. Being long-clickable makes the view consume it, so the later ACTION_UP or
		// ACTION_CANCEL still reaches the listener and turns the effect off.
		switchImg.setLongClickable(true);
		RelativeLayout.LayoutParams switchlp = new RelativeLayout.LayoutParams(
				(int) (width * 0.16), (int) (height * 0.20));
		switchlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		switchlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
				RelativeLayout.TRUE);

		switchlp.bottomMargin = height / 8;
		layout.addView(switchImg, switchlp);

		return layout;
	}

	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// The animation keeps cycling while the switch is held, until the up or cancel
				// branch stops it.
				electricImg.setBackgroundDrawable(animationDrawable);
				animationDrawable.start();
				electricImg.setVisibility(View.VISIBLE);
				// 设置开关开
				switchImg.setImageDrawable(decodeBitmap(mHostActivity,
						mStartFromToolbox, "switch_on.png"));
				// 设置震动
				mVibrator = (Vibrator) mHostActivity.getApplication()
						.getSystemService(Context.VIBRATOR_SERVICE);
				// The first value is a wait, so the pattern waits 500 ms and buzzes 300 ms, three
				// times. Repeat index 0 loops it from the start until cancel.
				mVibrator.vibrate(new long[] { 500, 300, 500, 300, 500, 300 }, 0);
				// The player is null after pluginOnPause, and start() waits until prepareAsync has
				// finished.
				if (mPlayer != null && mPlayerPrepared) {
					mPlayer.start();
				}
				break;
			}

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
				animationDrawable.stop();
				electricImg.setVisibility(View.INVISIBLE);
				// 设置开关关
				switchImg.setImageDrawable(decodeBitmap(mHostActivity,
						mStartFromToolbox, "switch_off.png"));
				// 停止震动
				mVibrator.cancel();
				// pause keeps the playback position, so the next press resumes the looping sound
				// where it stopped.
				if (mPlayer != null && mPlayer.isPlaying())
					mPlayer.pause();
				break;
			}
			default:
				break;
			}
			return false;
		}
	};

	/**
	 * 获取插件包名
	 */
	@Override
	public String getPluginApkname() {
		return CURR_APK_NAME;
	}

	@Override
	public String[] getStringArray() {
		// Chosen again on every call, using the language flag set in onCreate.
		if (mIsLangChinese)
			STRING = MYSTRING_CN;
		else
			STRING = MYSTRING_EN;
		return STRING;
	}

	private MediaPlayer mPlayer;
	/**
	 * Set only by the prepared callback, and reset with each new player, so start() never runs
	 * before background preparation ends.
	 */
	private boolean mPlayerPrepared;

	@Override
	public void pluginOnResume() {
		// In hosted mode this is <files dir>/stungun/res/raw/, and it holds sound.mp3.
		String soundDir =  mHostActivity.getFilesDir().getAbsolutePath()+"/"+ getPluginApkname()+"/res"+"/raw/";
		mPlayer = new MediaPlayer();
		mPlayer.setLooping(true);
		mPlayerPrepared = false;
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mPlayerPrepared = true;
			}
		});
		try {
			if(mStartFromToolbox) {
				// The player keeps its own copy of the descriptor, so the stream is closed here.
				FileInputStream soundStream = new FileInputStream(new File(soundDir+"sound.mp3"));
				mPlayer.setDataSource(soundStream.getFD());
				soundStream.close();
			} else {
				Uri soundPath = Uri.parse("android.resource://"+ mHostActivity.getPackageName() +"/" +ResourceIdHelper.getResourceId(mHostActivity,"raw","sound"));
				mPlayer.setDataSource(mHostActivity, soundPath);
			}
			// If any step throws, the error is printed, prepareAsync may never run, and the flag
			// stays false, so touches play no sound.
			mPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void pluginOnPause() {
		// Stops only a playing player before releasing it. Clearing the field makes the touch
		// handler skip sound until the next resume creates a player.
		if (mPlayer != null) {
			if (mPlayer.isPlaying())
				mPlayer.stop();
			mPlayer.release();
		}
		mPlayer = null;
	}
}
