package com.midaza.ui.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text size until the text fits its width on one line, down to 8sp.
 * It never grows past the size it was given in XML.
 */
public class AutoResizeTextView extends TextView {

	private float mMaxTextSize;
	private float mMinTextSize;

	public AutoResizeTextView(Context context) {
		super(context);
		init();
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mMaxTextSize = getTextSize();
		mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8,
				getResources().getDisplayMetrics());
	}

	private void resizeText(int width) {
		// The super constructor sets the text before init has run.
		int available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
		if (mMaxTextSize == 0 || available <= 0)
			return;
		String text = getText().toString();
		Paint paint = new Paint(getPaint());
		float size = mMaxTextSize;
		paint.setTextSize(size);
		while (size > mMinTextSize && paint.measureText(text) > available) {
			size = Math.max(mMinTextSize, size - 1);
			paint.setTextSize(size);
		}
		if (size != getTextSize())
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		resizeText(getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw)
			resizeText(w);
	}
}
