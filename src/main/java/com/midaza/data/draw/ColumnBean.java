/*
 * One candlestick. It holds the bar's prices, volume and computed EMA/DEA values, maps them to
 * screen coordinates through the shared ValueHolder, and draws itself. The x position is worked
 * out on each call from the bar's time relative to ValueHolder.endTime. The y positions are cached
 * by update(), so update must run after the visible range (topValue, bottomValue, maxDepth)
 * changes and before drawSelf. drawSelf does nothing for bars that ChartDataManager reports as not
 * visible.
 */
package com.midaza.data.draw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * 一根K线柱:一帧内的时间、最高、最低、开盘、收盘和成交量,计算出的EMA/DIF/DEA,以及update()换算出的绘制坐标
 */
public class ColumnBean {
	private static final int RISE_COLOR = 0xffe84c4c;// 上涨:红
	private static final int FALL_COLOR = 0xff2ebd85;// 下跌:绿

	private ChartDataManager mChartDataManager;
	private ValueHolder mValueHolder;
	private long time, depth;
	private float high, low, open, close;
	private boolean rising;
	private float EMA12, EMA26, DIF, DEA;
	private boolean showHighPoint = false, showLowPoint = false;// 是否标注最高点和最低点
	private float highY, lowY, openY, closeY, depthY, EMA12Y, EMA26Y;// update()算出的y坐标

	public int testValue;// 回测标记:2卖出,3买入
	public float testMoney;// 标记时的总资产

	public ColumnBean(ChartDataManager chartDataManager, long time, float high, float low,
			float open, float close, long depth, boolean rising) {
		mChartDataManager = chartDataManager;
		mValueHolder = chartDataManager.getValueHolder();
		this.time = time;
		this.high = high;
		this.low = low;
		this.open = open;
		this.close = close;
		this.depth = depth;
		this.rising = rising;
	}

	public float getClose() {
		return close;
	}

	public float getHigh() {
		return high;
	}

	public float getLow() {
		return low;
	}

	public long getDepth() {
		return depth;
	}

	public float getEMA12() {
		return EMA12;
	}

	public void setEMA12(float value) {
		EMA12 = value;
	}

	public float getEMA26() {
		return EMA26;
	}

	public void setEMA26(float value) {
		EMA26 = value;
	}

	public void setDIF(float value) {
		DIF = value;
	}

	public float getDEA() {
		return DEA;
	}

	public void setDEA(float value) {
		DEA = value;
	}

	public void setShowHighPoint(boolean show) {
		showHighPoint = show;
	}

	public void setShowLowPoint(boolean show) {
		showLowPoint = show;
	}

	/**
	 * Description:未缩放的柱左边x:endTime落在endX,每早stepTime秒向左一个柱宽
	 */
	public float getAbsoluteX() {
		// Example: endTime 600, stepTime 60, column width 10 and endX 500. A bar at time 480 is
		// (600-480)/60 = 2 steps earlier, so its left edge is 500 - 2*10 = 480.
		return mValueHolder.endX - (mValueHolder.endTime - time) / (float) mValueHolder.stepTime
				* mValueHolder.maxPriceColumnWidth;
	}

	/**
	 * Description:缩放后在屏幕上的柱左边x
	 */
	public float getRealX() {
		return getAbsoluteX() * mValueHolder.scaleX;
	}

	public float getEMA12Y() {
		return EMA12Y;
	}

	public float getEMA26Y() {
		return EMA26Y;
	}

	/**
	 * Description:按当前可见范围的最高最低价和最大成交量换算各个y坐标
	 */
	public void update() {
		highY = getPriceY(high);
		lowY = getPriceY(low);
		openY = getPriceY(open);
		closeY = getPriceY(close);
		EMA12Y = getPriceY(EMA12);
		EMA26Y = getPriceY(EMA26);
		depthY = mValueHolder.bottLineY;
		if (mValueHolder.maxDepth != 0) {
			// depth is divided by the float maxDepth, so the result is a fraction. For example,
			// depth 50, maxDepth 200 and height 80 put the bar top 20 px above bottLineY. When
			// maxDepth is 0, the check leaves depthY on the bottom line instead of adding an
			// infinite or NaN offset.
			depthY -= depth / mValueHolder.maxDepth * mValueHolder.maxDepthColumnHeight;
		}
	}

	// bottomValue在priceBottomY,topValue在其上maxPriceColumnHeight处;价格没有波动时放在中间
	private float getPriceY(float value) {
		float range = mValueHolder.topValue - mValueHolder.bottomValue;
		// Example: bottom 100, top 120 and value 115 give percent 0.75, so y sits 75% of
		// maxPriceColumnHeight above priceBottomY.
		float percent = range == 0 ? 0.5f : (value - mValueHolder.bottomValue) / range;
		return mValueHolder.priceBottomY - percent * mValueHolder.maxPriceColumnHeight;
	}

	/**
	 * Description:在可见范围内时画影线、实体、成交量柱以及最高最低点标注
	 */
	public void drawSelf(Canvas canvas, Paint paint) {
		if (!mChartDataManager.thisColumnVisible(this)) {
			return;
		}
		float left = getRealX();
		float width = mValueHolder.maxPriceColumnWidth * mValueHolder.scaleX * 0.8f;// 留出柱间空隙
		float centerX = left + width / 2;
		paint.setStyle(Paint.Style.FILL);
		// One design unit converted to pixels, so the wick width follows the view width; it is 1
		// px on an 800 px wide view.
		paint.setStrokeWidth(mValueHolder.getAbsoluteX(1));
		paint.setColor(rising ? RISE_COLOR : FALL_COLOR);
		canvas.drawLine(centerX, highY, centerX, lowY, paint);
		// 开盘等于收盘时至少画出1像素高
		canvas.drawRect(left, Math.min(openY, closeY), left + width, Math.max(openY, closeY) + 1, paint);
		// setAlpha after setColor keeps the rise or fall hue for the volume bar at 150/255
		// opacity. The later setColor(WHITE) brings the marks back to full opacity.
		paint.setAlpha(150);
		canvas.drawRect(left, depthY, left + width, mValueHolder.bottLineY, paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(mValueHolder.getAbsoluteX(12));
		if (showHighPoint) {
			drawMark(canvas, paint, high, centerX, highY);
		}
		if (showLowPoint) {
			// The low mark's baseline is pushed down by one text height so the label sits below
			// the low point instead of over the wick.
			drawMark(canvas, paint, low, centerX, lowY + paint.getTextSize());
		}
	}

	// 价格标注默认在柱右侧,超出屏幕时改到左侧
	private void drawMark(Canvas canvas, Paint paint, float value, float x, float y) {
		String text = "← " + value;
		if (x + paint.measureText(text) > mValueHolder.screenWidth) {
			text = value + " →";
			x -= paint.measureText(text);
		}
		canvas.drawText(text, x, y, paint);
	}
}
