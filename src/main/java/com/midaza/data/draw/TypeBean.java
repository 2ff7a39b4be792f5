/*
 * A rectangular chart button tied to one time-interval type. It draws itself highlighted while
 * ChartDataManager's current time type matches, and it fires its listener when a touch goes down
 * and comes up inside its rectangle. The static drawButton does the drawing and is shared with
 * ControlBean.
 */
package com.midaza.data.draw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * 时间间隔选择按钮,当前展示的时间间隔高亮,点击后回调onSelect
 */
public class TypeBean {
	public interface TimeTypeSelectListener {
		public void onSelect(int type);
	}

	private static final int BUTTON_COLOR = 0xff2a2f3a;
	private static final int SELECTED_COLOR = 0xff3d7be0;

	/**
	 * Package-private so ControlBean can read the manager and the rectangle.
	 */
	ChartDataManager mChartDataManager;
	RectF mRect;
	private int mType;
	private String mLabel;
	private TimeTypeSelectListener mListener;
	private boolean mPressed = false;// 按下时是否在按钮内

	/**
	 * Description:x,y为左上角,width,height为宽高,都是已换算的像素
	 */
	public TypeBean(ChartDataManager chartDataManager, float x, float y, float width,
			float height, int type, TimeTypeSelectListener listener) {
		mChartDataManager = chartDataManager;
		mRect = new RectF(x, y, x + width, y + height);
		mType = type;
		mListener = listener;
		// Any type not matched here, including unknown values, gets the daily label.
		switch (type) {
		case ChartDataManager.CHART_TIME_TYPE_MINUTE:
			mLabel = "1分";
			break;
		case ChartDataManager.CHART_TIME_TYPE_THREE_MINUTE:
			mLabel = "3分";
			break;
		case ChartDataManager.CHART_TIME_TYPE_HOUR:
			mLabel = "1小时";
			break;
		default:
			mLabel = "日线";
			break;
		}
	}

	public void drawSelf(Canvas canvas, Paint paint) {
		drawButton(canvas, paint, mRect, mLabel, mChartDataManager.getChartTimeType() == mType);
	}

	/**
	 * Description:在按钮内按下并在按钮内抬起时选择该时间间隔
	 * 
	 * @return 事件是否落在按钮内
	 */
	public boolean onTouch(MotionEvent event) {
		boolean inside = mRect.contains(event.getX(), event.getY());
		// Moves are not handled, so the pressed state from DOWN survives a drag out and back in;
		// only where the finger lands and lifts matters.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPressed = inside;
			break;
		case MotionEvent.ACTION_UP:
			if (mPressed && inside) {
				mListener.onSelect(mType);
			}
			mPressed = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			mPressed = false;
			break;
		}
		return inside;
	}

	// 画按钮:圆角底色(选中时高亮)和居中的文字
	static void drawButton(Canvas canvas, Paint paint, RectF rect, String label, boolean selected) {
		// inset is a tenth of the height and serves as both margin and corner radius. For example,
		// a 40 px tall button gets a 4 px margin and radius and a text size of 18.
		float inset = rect.height() / 10;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(selected ? SELECTED_COLOR : BUTTON_COLOR);
		canvas.drawRoundRect(new RectF(rect.left + inset, rect.top + inset, rect.right - inset,
				rect.bottom - inset), inset, inset, paint);
		paint.setColor(Color.WHITE);
		// 字号按高度取,文字宽于底色(两侧各留一个inset)时按宽度缩小
		paint.setTextSize(rect.height() * 0.45f);
		float room = rect.width() - 4 * inset;
		if (paint.measureText(label) > room) {
			// Text width grows in proportion to size, so the size is scaled by the ratio. For
			// example, a 100 px label in 80 px of room is scaled by 0.8.
			paint.setTextSize(paint.getTextSize() * room / paint.measureText(label));
		}
		// The y passed to drawText is the baseline, so adding a third of the text size to centerY
		// roughly centres the glyphs vertically.
		canvas.drawText(label, rect.centerX() - paint.measureText(label) / 2,
				rect.centerY() + paint.getTextSize() / 3, paint);
	}
}
