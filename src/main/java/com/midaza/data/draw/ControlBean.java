/*
 * Reuses TypeBean's touch handling with type 0 and a listener that toggles the chart motion type
 * on each completed tap. Drawing replaces the interval label with the current mode, which is
 * highlighted while in show mode.
 */
package com.midaza.data.draw;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 控制按钮:点击在"移动"(单指平移,双指缩放)和"查看"(双指平移并缩放)两种动作类型之间切换;
 * 按下和抬起的判断沿用TypeBean
 */
public class ControlBean extends TypeBean {

	/**
	 * Description:x,y为左上角,width,height为宽高,都是已换算的像素
	 */
	public ControlBean(final ChartDataManager chartDataManager, float x, float y, float width, float height) {
		super(chartDataManager, x, y, width, height, 0, new TimeTypeSelectListener() {
			@Override
			public void onSelect(int type) {
				// Any state other than CHART_MOTION_SHOW switches to show; show switches back to
				// move.
				chartDataManager.setChartMotionType(chartDataManager.getChartMotionType() == ChartDataManager.CHART_MOTION_SHOW
						? ChartDataManager.CHART_MOTION_TYPE_MOVE : ChartDataManager.CHART_MOTION_SHOW);
			}
		});
	}

	@Override
	public void drawSelf(Canvas canvas, Paint paint) {
		boolean show = mChartDataManager.getChartMotionType() == ChartDataManager.CHART_MOTION_SHOW;
		drawButton(canvas, paint, mRect, show ? "查看" : "移动", show);
	}
}
