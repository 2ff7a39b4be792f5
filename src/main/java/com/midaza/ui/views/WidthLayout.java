/*
 * A RelativeLayout whose width can be fixed to a fraction of the screen width instead of the width
 * its parent offers, while the height always comes from the parent's spec.
 */
package com.midaza.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.midaza.util.Util;

public class WidthLayout extends RelativeLayout {


	/**
	 * -1 means unset, so the parent's width is used; any other value is multiplied by the screen
	 * width.
	 */
	private float screenPercent = -1;

	public WidthLayout(Context context) {
		super(context);
	}

	public WidthLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WidthLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScreenPercent(float percent) {
		screenPercent = percent;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		// A 1080 px screen and 0.5 give 540, passed on as an EXACTLY spec.
		if (screenPercent != -1) {
			parentWidth = (int) (Util.getScreenWidth(getResources()) * screenPercent);
			// The parent measures and lays out the children in the computed width.
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY);
		}
		setMeasuredDimension(parentWidth, parentHeight);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
