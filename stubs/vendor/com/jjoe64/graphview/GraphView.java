// Stand-in for GraphView 3.x (com.jjoe64.graphview): a View that draws horizontal grid lines,
// the min/max y labels and its series scaled to its bounds. Subclasses draw the series.
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;

public abstract class GraphView extends View {
	/** One point of a series. */
	public static class GraphViewData {
		public final double valueX;
		public final double valueY;

		public GraphViewData(double valueX, double valueY) {
			this.valueX = valueX;
			this.valueY = valueY;
		}
	}

	private static final int GRID_LINES = 4;

	private final ArrayList<GraphViewSeries> mSeries = new ArrayList<GraphViewSeries>();
	private GraphViewStyle mStyle = new GraphViewStyle();
	protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphView(Context context, String title) {
		super(context);
	}

	public void setGraphViewStyle(GraphViewStyle style) {
		mStyle = style;
		invalidate();
	}

	public void addSeries(GraphViewSeries series) {
		mSeries.add(series);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
		double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (GraphViewSeries series : mSeries) {
			for (GraphViewData data : series.values) {
				minX = Math.min(minX, data.valueX);
				maxX = Math.max(maxX, data.valueX);
				minY = Math.min(minY, data.valueY);
				maxY = Math.max(maxY, data.valueY);
			}
		}
		float textSize = mStyle.getTextSize();
		float left = mStyle.getVerticalLabelsWidth();
		float top = textSize / 2;
		float width = getWidth() - left;
		float height = getHeight() - textSize;

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(1);
		mPaint.setColor(mStyle.getGridColor());
		for (int i = 0; i < GRID_LINES; i++) {
			float y = top + height * i / (GRID_LINES - 1);
			canvas.drawLine(left, y, left + width, y, mPaint);
		}
		if (minY > maxY) {
			return;
		}

		// 纵轴标签: max at the top grid line, min at the bottom one, clipped to the label column
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mStyle.getVerticalLabelsColor());
		mPaint.setTextSize(textSize);
		canvas.save();
		canvas.clipRect(0, 0, left, getHeight());
		canvas.drawText(String.valueOf((float) maxY), 0, top + textSize / 2, mPaint);
		canvas.drawText(String.valueOf((float) minY), 0, top + height + textSize / 2, mPaint);
		canvas.restore();

		for (GraphViewSeries series : mSeries) {
			drawSeries(canvas, series, left, top, width, height, minX, maxX - minX, minY, maxY - minY);
		}
	}

	/**
	 * Draws one series into the graph area (left, top, width, height); x is scaled from
	 * minX..minX+diffX, y from minY..minY+diffY (a zero span maps to the middle).
	 */
	protected abstract void drawSeries(Canvas canvas, GraphViewSeries series, float left, float top,
			float width, float height, double minX, double diffX, double minY, double diffY);
}
