package com.midaza.data.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * 控制按钮:点击在"移动"(单指平移,双指缩放)和"查看"(双指平移并缩放)两种动作类型之间切换
 */
public class ControlBean {
	private ChartDataManager mChartDataManager;
	private RectF mRect;
	private boolean mPressed = false;// 按下时是否在按钮内

	/**
	 * Description:x,y为左上角,width,height为宽高,都是已换算的像素
	 */
	public ControlBean(ChartDataManager chartDataManager, float x, float y, float width, float height) {
		mChartDataManager = chartDataManager;
		mRect = new RectF(x, y, x + width, y + height);
	}

	public void drawSelf(Canvas canvas, Paint paint) {
		boolean show = mChartDataManager.getChartMotionType() == ChartDataManager.CHART_MOTION_SHOW;
		TypeBean.drawButton(canvas, paint, mRect, show ? "查看" : "移动", show);
	}

	/**
	 * Description:在按钮内按下并在按钮内抬起时切换动作类型
	 * 
	 * @return 事件是否落在按钮内
	 */
	public boolean onTouch(MotionEvent event) {
		boolean inside = mRect.contains(event.getX(), event.getY());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPressed = inside;
			break;
		case MotionEvent.ACTION_UP:
			if (mPressed && inside) {
				mChartDataManager.setChartMotionType(mChartDataManager.getChartMotionType() == ChartDataManager.CHART_MOTION_SHOW
						? ChartDataManager.CHART_MOTION_TYPE_MOVE : ChartDataManager.CHART_MOTION_SHOW);
			}
			mPressed = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			mPressed = false;
			break;
		}
		return inside;
	}
}
