/*
 * Builds a screen with a dark title bar above a body view that subclasses supply. It runs either
 * as its own Activity or inside another activity passed in through setActivity. onCreate picks the
 * mode, then getContentView stacks getLayoutTitleBar and getLayoutBody in one vertical
 * LinearLayout and sets it on mHostActivity, and only then calls pluginOnCreate. Title-bar clicks
 * go to one shared listener that switches on the view id to finish, share, open feedback or
 * broadcast a help request, each reading fixed positions of getStringArray. Images come from app
 * drawables, or, when hosted, from PNG files under the files directory in a folder named by
 * getPluginApkname.
 */
package com.tellatra.stungun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

abstract public class BaseActivity extends Activity {
	/**
	 * The shared click listener uses these ids to tell title-bar views apart, and RelativeLayout
	 * rules use them to place views next to each other.
	 */
	static final int ID_4_BTN_BACK = 0x1001;
	static final int ID_4_BTN_SHARE = 0x1002;
	static final int ID_4_BTN_FEEDBACK = 0x1003;
	static final int ID_4_BTN_HELP = 0x1004;
	static final int ID_5_BTN_HELP_BT = 0x1005;

	/**
	 * decodeBitmap strips the extension to find the drawable of the same name in standalone mode,
	 * and reads the file name as it is when hosted.
	 */
	static final String TITLEBAR_IMG_BACK = "titlebar_back.png";
	static final String TITLEBAR_IMG_SHARE = "titlebar_share.png";
	static final String TITLEBAR_IMG_FEEDBACK = "titlebar_feedback.png";
	static final String TITLEBAR_IMG_HELP = "titlebar_help.png";

	/**
	 * ARGB colours with a top byte of FF, so they are fully opaque.
	 */
	static final int SCREEN_BACKGROUND= 0xFF292929;
	static final int TITLEBAR_BACKGROUND = 0xFF1E1E1E;
	static final int TITLEBAR_TEXT_COLOR = 0xFF0099FF;
	static final int TITLEBAR_LINE_SEPARTOR_COLOR = 0xFF6B6B6B;
	static final int TITLEBAR_ITEM_MARGIN = 10;
	static final int TITLEBAR_LINE_SEPARTOR_WIDTH = 3;
	static final int TITLEBAR_TEXT_SIZE = 24;

	/**
	 * onCreate reads this key only from the saved-state bundle.
	 */
	static final String EXTRA_START_FROM_TOOLBOX = "KEY_START_FROM_OTHER_ACTIVITY";
	/**
	 * Picks the image source, which activity supplies the display and views, and whether the
	 * platform lifecycle super calls run.
	 */
	protected boolean mStartFromToolbox = false;
	/**
	 * Set in onCreate from the default locale. Subclasses use it to choose the language of their
	 * strings.
	 */
	protected boolean mIsLangChinese;
	/**
	 * Owns the views and starts every intent. In standalone mode it is this object; otherwise it
	 * is whatever setActivity stored, which must happen before onCreate.
	 */
	protected Activity mHostActivity;

	/**
	 * 获取界面显示的字符串
	 */
	abstract public String[] getStringArray();

	/**
	 * Names the folder under the files directory that holds the res tree used in hosted mode.
	 */
	abstract public String getPluginApkname();

	/**
	 * 添加 Body Layout
	 */
	abstract public View getLayoutBody();

	/**
	 * Runs at the end of onCreate, after the content view is in place.
	 */
	abstract public void pluginOnCreate();

	/**
	 * Runs in both modes, before the platform onResume, which runs only in standalone mode.
	 */
	abstract public void pluginOnResume();

	abstract public void pluginOnPause();

	/**
	 * Returns a Drawable for a PNG name: a packaged drawable in standalone mode, or a file decoded
	 * and rescaled for the screen when hosted.
	 */
	protected final Drawable decodeBitmap(Context context, boolean startFromToolbox,
			String imgPath) {

		Drawable drawable = null;
		if(!startFromToolbox) {
				// For example, "titlebar_back.png" becomes "titlebar_back". imgPath must contain a
				// dot, or substring gets an end of -1 and throws.
				String resName = imgPath.substring(0, imgPath.lastIndexOf("."));// 去除扩展名
				drawable = context.getResources().getDrawable(ResourceIdHelper.getResourceId(context, "drawable", resName));
		} else {
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);
			int density = dm.densityDpi;

			// 从插件目录加载 xhdpi 图片，并按屏幕 DPI 缩放
			String dataRes = context.getFilesDir().getAbsolutePath();
			// The path has the form <files dir>/<plugin name>/res/drawable-xhdpi/<imgPath>. The
			// file must decode, because the bitmap is read right after this.
			BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeFile(dataRes + "/" + getPluginApkname() + "/res"
					+ "/drawable-xhdpi/" + imgPath));
			drawable = bitmapDrawable;
			int origDensity = bitmapDrawable.getBitmap().getDensity();
			// Scales the bitmap's own density by the screen dpi relative to DENSITY_HIGH (240).
			// For example, a bitmap reporting 240 on a 320 dpi screen gives 240*320/240 = 320 as
			// the target density.
			origDensity = origDensity * density / DisplayMetrics.DENSITY_HIGH;
			bitmapDrawable.setTargetDensity(origDensity);
		}

		return drawable;
	}

	/**
	 * Hosted mode needs this before onCreate, because onCreate assigns mHostActivity itself only
	 * in standalone mode.
	 */
	public void setActivity(Activity activity) {
		this.mHostActivity = activity;
	}

	/**
	 * 点击返回
	 */
	public final void onGoBack() {
		// In hosted mode this finishes the host activity, not just this object.
		mHostActivity.finish();
	}

	/**
	 * 意见反馈
	 */
	public final void jumpFeedBack() {
		// String index 5 is parsed as a URI and opened with ACTION_VIEW. If no app handles it,
		// startActivity throws ActivityNotFoundException.
		mHostActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
				.parse(getStringArray()[5])));
	}

	/**
	 * 分享
	 */
	public final void jumpShare() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/*");
		intent.putExtra(Intent.EXTRA_SUBJECT, getStringArray()[3]);
		intent.putExtra(Intent.EXTRA_TEXT, getStringArray()[4]);
		mHostActivity.startActivity(intent);
	}

	/**
	 * 显示帮助
	 */
	public final void jumpHelp() {
		Display display=null;

		// The host's window manager supplies the display in hosted mode, where this object's own
		// Activity lifecycle is bypassed.
		if(mStartFromToolbox)
			display =  mHostActivity.getWindowManager().getDefaultDisplay();
		else
			display =  this.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		Intent intent = new Intent();

		// Sent as a broadcast, so only receivers registered for this exact action string get it.
		// It carries indices 0 to 2 (name, help text, description) and the screen size in pixels.
		intent.setAction("tooxbox.action.JUMP_HELP");
		intent.putExtra("helpText", getStringArray()[1]);
		intent.putExtra("appName", getStringArray()[0]);
		intent.putExtra("appDescribe", getStringArray()[2]);
		intent.putExtra("width", width);
		intent.putExtra("height", height);
			mHostActivity.sendBroadcast(intent);
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Only a saved-state bundle can turn hosted mode on here. A null bundle keeps the field's
		// current value.
		if (savedInstanceState != null)
			mStartFromToolbox = savedInstanceState.getBoolean(EXTRA_START_FROM_TOOLBOX,
					false);
		// Compares only the language code, so every Chinese region variant counts as Chinese.
		mIsLangChinese = Locale.getDefault().getLanguage().equals("zh");
		// In standalone mode this object hosts its own views and the platform onCreate runs. In
		// hosted mode both are skipped, and the views go to the activity given to setActivity.
		if(!mStartFromToolbox) {
			mHostActivity = BaseActivity.this;
			super.onCreate(savedInstanceState);
		}
		// The whole view tree is built before pluginOnCreate, so views a subclass creates in
		// getLayoutBody already exist when it runs.
		mHostActivity.setContentView(getContentView());
		this.pluginOnCreate();
	}

	/**
	 * Created lazily and kept across calls, and views are appended to it without removing earlier
	 * ones.
	 */
	protected LinearLayout mContainer;

	protected View getContentView() {
		if (mContainer == null)
			mContainer = new LinearLayout(mHostActivity);

		mContainer.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mContainer.setBackgroundColor(SCREEN_BACKGROUND);
		mContainer.setOrientation(LinearLayout.VERTICAL);

		// 添加Title Bar Layout
		mContainer.addView(getLayoutTitleBar());
		// 添加Body Layout
		mContainer.addView(getLayoutBody());

		return mContainer;
	}

	/**
	 * Places the back button, a separator and the title from the left in a RelativeLayout, with a
	 * right-aligned row holding a separator and the share, feedback and help icons. A transparent
	 * button at the right edge opens help.
	 */
	protected View getLayoutTitleBar() {
		Display display=null;

		if(mStartFromToolbox)
			display =  mHostActivity.getWindowManager().getDefaultDisplay();
		else
			display =  this.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		RelativeLayout layout = new RelativeLayout(mHostActivity);
		// Every size scales from a 450x800 layout. For example, a 1600 px tall screen gives a
		// 1600*65/800 = 130 px bar.
		layout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,height * 65 / 800));
		layout.setBackgroundColor(TITLEBAR_BACKGROUND);

		// 返回按钮
		ImageView btnBack = new ImageView(mHostActivity);
		btnBack.setId(ID_4_BTN_BACK);
		btnBack.setOnClickListener(mTitleBarOnClickListener);
		btnBack.setBackgroundDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, TITLEBAR_IMG_BACK));
		RelativeLayout.LayoutParams lpBtnBack = new RelativeLayout.LayoutParams(
				width*50/450, height*38/800);
		lpBtnBack.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		lpBtnBack.leftMargin = width*12/450;

		btnBack.setLayoutParams(lpBtnBack);

		// 返回按钮右边的竖线
		ImageView titleBarLineSepartor1 = new ImageView(mHostActivity);
		titleBarLineSepartor1.setId(ID_5_BTN_HELP_BT);
		titleBarLineSepartor1.setBackgroundColor(TITLEBAR_LINE_SEPARTOR_COLOR);
		RelativeLayout.LayoutParams titleBarLineSepartor1Ly = new RelativeLayout.LayoutParams(
				new ViewGroup.LayoutParams(TITLEBAR_LINE_SEPARTOR_WIDTH,
						height * 45 / 800));
		titleBarLineSepartor1Ly.addRule(RelativeLayout.CENTER_VERTICAL,
				RelativeLayout.TRUE);
		// The RIGHT_OF rule needs the back button's id set above. Without it the separator would
		// pile up at the left edge.
		titleBarLineSepartor1Ly.addRule(RelativeLayout.RIGHT_OF, ID_4_BTN_BACK);
		titleBarLineSepartor1Ly.leftMargin = width*12/450;
		titleBarLineSepartor1Ly.rightMargin = width*12/450;
		titleBarLineSepartor1.setLayoutParams(titleBarLineSepartor1Ly);

		// 标题文本
		TextView titleBarText = new TextView(mHostActivity);
		titleBarText.setTextColor(TITLEBAR_TEXT_COLOR);
		titleBarText.setText(getStringArray()[0]);
		titleBarText.setTextSize(TITLEBAR_TEXT_SIZE);
		RelativeLayout.LayoutParams lpTitleBarText = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lpTitleBarText.addRule(RelativeLayout.CENTER_VERTICAL,
				RelativeLayout.TRUE);
		lpTitleBarText.addRule(RelativeLayout.RIGHT_OF, ID_5_BTN_HELP_BT);
		titleBarText.setLayoutParams(lpTitleBarText);

		// 右侧按钮组左边的竖线
		ImageView titleBarLineSepartor2 = new ImageView(mHostActivity);
		titleBarLineSepartor2.setBackgroundColor(TITLEBAR_LINE_SEPARTOR_COLOR);
		titleBarLineSepartor2
				.setLayoutParams(new ViewGroup.LayoutParams(
						TITLEBAR_LINE_SEPARTOR_WIDTH, height * 45 / 800));

		// 帮助按钮
		ImageView btnHelp = new ImageView(mHostActivity);
		// The help icon gets no click listener. Help opens through the transparent button built
		// below.
		btnHelp.setId(ID_4_BTN_HELP);
		btnHelp.setBackgroundDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, TITLEBAR_IMG_HELP));
		LinearLayout.LayoutParams lpBtnHelp = new LinearLayout.LayoutParams(
				width*18/450, height*26/800);
		lpBtnHelp.leftMargin = width*12/450;
		lpBtnHelp.rightMargin = width*12/450;
		btnHelp.setLayoutParams(lpBtnHelp);

		// 分享按钮
		ImageView btnShare = new ImageView(mHostActivity);
		btnShare.setId(ID_4_BTN_SHARE);
		btnShare.setBackgroundDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, TITLEBAR_IMG_SHARE));
		LinearLayout.LayoutParams lpBtnShare = new LinearLayout.LayoutParams(
				width*26/450, height*26/800);
		lpBtnShare.leftMargin = width*12/450;
		lpBtnShare.rightMargin = width*12/450;
		btnShare.setLayoutParams(lpBtnShare);
		btnShare.setOnClickListener(mTitleBarOnClickListener);

		// 意见反馈
		ImageView btnFeedback = new ImageView(mHostActivity);
		btnFeedback.setId(ID_4_BTN_FEEDBACK);
		btnFeedback.setBackgroundDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, TITLEBAR_IMG_FEEDBACK));
		LinearLayout.LayoutParams lpBtnFeedback = new LinearLayout.LayoutParams(
				width*26/450, height*26/800);
		lpBtnFeedback.leftMargin = width*12/450;
		lpBtnFeedback.rightMargin = width*12/450;
		btnFeedback.setLayoutParams(lpBtnFeedback);
		btnFeedback.setOnClickListener(mTitleBarOnClickListener);

		// 透明的帮助点击区域
		Button helpBt = new Button(mHostActivity);
		helpBt.setId(ID_5_BTN_HELP_BT);
		// Alpha 0 hides this button's own copy of the default background while it stays clickable.
		helpBt.getBackground().mutate().setAlpha(0);

		RelativeLayout.LayoutParams helpBtLp = new RelativeLayout.LayoutParams(
				width*45/450, height*55/800);
		helpBtLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		helpBtLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

		helpBt.setLayoutParams(helpBtLp);
		helpBt.setOnClickListener(mTitleBarOnClickListener);

		// Fills the bar, and RIGHT gravity pushes the separator and icons to its right end.
		LinearLayout.LayoutParams lpBtnContainer = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		LinearLayout btnContainer = new LinearLayout(mHostActivity);
		btnContainer.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		btnContainer.setLayoutParams(lpBtnContainer);
		btnContainer.setOrientation(LinearLayout.HORIZONTAL);
		btnContainer.addView(titleBarLineSepartor2);
		btnContainer.addView(btnShare);
		btnContainer.addView(btnFeedback);
		btnContainer.addView(btnHelp);

		layout.addView(helpBt);
		layout.addView(btnBack);
		layout.addView(titleBarLineSepartor1);
		layout.addView(titleBarText);
		layout.addView(btnContainer);

		return layout;
	}

	/**
	 * One listener for every title-bar view. Ids with no case fall through to default and do
	 * nothing.
	 */
	private View.OnClickListener mTitleBarOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case ID_4_BTN_BACK:
				onGoBack();
				break;
			case ID_4_BTN_SHARE:
				jumpShare();
				break;
			case ID_4_BTN_FEEDBACK:
				jumpFeedBack();
				break;
			case ID_5_BTN_HELP_BT:
				jumpHelp();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The plugin hook runs first in both modes. The platform call runs only in standalone mode,
	 * the only mode in which super.onCreate ran.
	 */
	@Override
	public void onPause() {
		pluginOnPause();
		if(!mStartFromToolbox)
			super.onPause();
	};

	@Override
	public void onResume() {
		pluginOnResume();
		if(!mStartFromToolbox)
			super.onResume();
	};
}
