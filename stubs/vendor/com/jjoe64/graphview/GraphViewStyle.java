// Stand-in for GraphView 3.x (com.jjoe64.graphview): colours and sizes of a graph's grid and
// vertical labels.
package com.jjoe64.graphview;

import android.graphics.Color;

public class GraphViewStyle {
	private int mVerticalLabelsColor = Color.WHITE;
	private int mGridColor = Color.DKGRAY;
	private int mVerticalLabelsWidth = 0;
	private float mTextSize = 30f;

	public void setVerticalLabelsColor(int color) {
		mVerticalLabelsColor = color;
	}

	public void setGridColor(int color) {
		mGridColor = color;
	}

	/** Width in pixels of the label column left of the graph. */
	public void setVerticalLabelsWidth(int width) {
		mVerticalLabelsWidth = width;
	}

	public void setTextSize(float textSize) {
		mTextSize = textSize;
	}

	public int getVerticalLabelsColor() {
		return mVerticalLabelsColor;
	}

	public int getGridColor() {
		return mGridColor;
	}

	public int getVerticalLabelsWidth() {
		return mVerticalLabelsWidth;
	}

	public float getTextSize() {
		return mTextSize;
	}
}
