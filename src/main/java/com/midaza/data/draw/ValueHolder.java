/*
 * Mutable shared chart state: layout sizes, visible value range, time span and colours. All of it
 * is held in public fields that the drawing classes read and write directly. getAbsoluteX and
 * getAbsoluteY depend on screenWidth and screenHeight being set first; until then both return 0.
 */
package com.midaza.data.draw;

/**
 * 图表数值持有者:尺寸、颜色、时间范围和缩放,ChartView、ChartDataManager、ChartThread共用同一个实例。
 * 各部件的位置按800x480的设计坐标给出,由getAbsoluteX/getAbsoluteY换算成控件的实际像素
 */
public class ValueHolder {
	private static final float DESIGN_WIDTH = 800;
	private static final float DESIGN_HEIGHT = 480;

	public float screenWidth, screenHeight;// 控件实际宽高
	// 价格柱:最大柱宽、最大高度、底边y
	public float maxPriceColumnWidth, maxPriceColumnHeight, priceBottomY;
	// 横向缩放、最新时间对应的未缩放x、左侧标注栏右边界
	public float scaleX = 1, endX, leftBorder;
	// 成交量柱:底线y、最大高度、可见柱中的最大成交量
	public float bottLineY, depthBottomY, maxDepthColumnHeight, maxDepth;
	// 背景标题、loading圈和提示文字的位置
	public float bgTitleStartX, bgTitleStartY, bgLoadingStartX, bgLoadingStartY, bgLoadingWidth;
	public float showTextPositionX, showTextPositionY;
	// 可见柱中的最高最低价及EMA12/EMA26的范围
	public float topValue, bottomValue, topMACD12, topMACD26, bottomMACD12, bottomMACD26;
	// 数据的最早和最晚时间(秒),startTime从一个极大值开始往小取
	public long startTime = 2396512697000L, endTime = 0;
	public int stepTime;// 每根柱的秒数
	// 颜色
	public int backgroundColor = 0xff15181f, bgTextColor = 0x99ffffff, macd12Color = 0xffffc83d,
			macd26Color = 0xff3db8ff, bottomLineColor = 0xff9e9e9e;

	/**
	 * Description:设计坐标x(0~800)换算为实际像素
	 */
	public float getAbsoluteX(int x) {
		// Example: on a 1200 px wide view, design x 12 becomes 12*1200/800 = 18 px.
		return x * screenWidth / DESIGN_WIDTH;
	}

	/**
	 * Description:设计坐标y(0~480)换算为实际像素
	 */
	public float getAbsoluteY(int y) {
		return y * screenHeight / DESIGN_HEIGHT;
	}
}
