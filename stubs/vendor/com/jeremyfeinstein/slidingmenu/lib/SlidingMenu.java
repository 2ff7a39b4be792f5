// Stand-in for the SlidingMenu library: only compiled. Its one caller
// (MainActivity.initSlidingMenu) is never called, so the setters just keep their values.
package com.jeremyfeinstein.slidingmenu.lib;

public class SlidingMenu {
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int LEFT = 0;

	private int mShadowWidthRes;
	private int mShadowDrawable;
	private int mBehindOffsetRes;
	private float mFadeDegree;
	private int mTouchModeAbove;
	private int mMode;
	private boolean mSlidingEnabled = true;

	public void setShadowWidthRes(int resId) {
		mShadowWidthRes = resId;
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = resId;
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffsetRes = resId;
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public void setSlidingEnabled(boolean enabled) {
		mSlidingEnabled = enabled;
	}
}
