// Stand-in for GraphView 3.x (com.jjoe64.graphview): draws each series as a line through its
// points in the series' colour and thickness.
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class LineGraphView extends GraphView {
	public LineGraphView(Context context, String title) {
		super(context, title);
	}

	@Override
	protected void drawSeries(Canvas canvas, GraphViewSeries series, float left, float top,
			float width, float height, double minX, double diffX, double minY, double diffY) {
		Path path = new Path();
		for (int i = 0; i < series.values.length; i++) {
			GraphViewData data = series.values[i];
			float x = left + (float) (diffX == 0 ? width / 2 : (data.valueX - minX) / diffX * width);
			float y = top + height - (float) (diffY == 0 ? height / 2 : (data.valueY - minY) / diffY * height);
			if (i == 0) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
		}
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(series.style.color);
		mPaint.setStrokeWidth(series.style.thickness);
		canvas.drawPath(path, mPaint);
	}
}
