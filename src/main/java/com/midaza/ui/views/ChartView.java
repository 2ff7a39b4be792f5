/*
 * Shows a stock chart that a separate ChartThread draws onto this SurfaceView, and turns touch
 * gestures into pan and zoom changes on a shared ValueHolder. init hands one ValueHolder to a
 * ChartDataManager, so the endX and scaleX edits made here are what the data side sees. The
 * drawing thread exists only after setData and starts 300 ms after the surface is created;
 * destroying the surface stops the manager and interrupts the thread. Pan and zoom apply only
 * while the manager reports running and the content would still cover its bounds.
 */
package com.midaza.ui.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.midaza.data.draw.ChartDataManager;
import com.midaza.data.draw.ChartThread;
import com.midaza.data.draw.ValueHolder;
import com.midaza.data.net.LoadManager;

public class ChartView extends SurfaceView implements SurfaceHolder.Callback {

	ChartDataManager mChartDataManager;
	ChartThread mDataThread;

	private boolean inited = false;

	/**
	 * Unlike the two layout constructors, this one does not call init, so no surface callback,
	 * value holder or data manager is set up.
	 */
	public ChartView(Context context) {
		super(context);
	}

	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		if (!inited) {

			getHolder().addCallback(this);
			// Replaces the ValueHolder made by the field initializer, which has already run; this
			// instance is the one shared with the manager and read by the gesture code.
			mValueHolder = new ValueHolder();
			mChartDataManager = new ChartDataManager(getContext(), mValueHolder);
			this.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 加载失败状态下点击重新加载
					if (mChartDataManager.getDataLoadState() == ChartDataManager.DATA_LOAD_FAILED)
						mChartDataManager.reload();
				}

			});
			measure(getWidth(), getHeight());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
		this.setMeasuredDimension(parentWidth, parentHeight);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = this.getMeasuredHeight();
		int width = this.getMeasuredWidth();
		// Zero sizes are skipped so the manager only receives a real layout size.
		if (height != 0 && width != 0)
			mChartDataManager.initDimeons(width, height);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.e("chart view", "on surface changed");

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.e("chart view", "on surface created");
		start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.e("chart view", "on surface destroyed");
		stop();
	}

	/**
	 * Runs 300 ms later on the calling thread's looper. Without setData nothing starts. A Thread can
	 * start only once, so each new surface needs a fresh setData.
	 */
	public void start() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mDataThread != null)
					mDataThread.start();
			}

		}, 300);
	}

	/**
	 * Builds a new, unstarted ChartThread that only a later start() launches. Setting running to
	 * true also enables the pan and zoom handlers, which check getRunning.
	 */
	public void setData(String stockCode, LoadManager lm) {

		mChartDataManager.setChartSource(stockCode);
		mChartDataManager.setRunning(true);
		mDataThread = new ChartThread(mChartDataManager, lm, getHolder(),
				getContext());
	}

	private void stop() {
		mChartDataManager.stop();
		// If setData was never called, mDataThread is null, and the NullPointerException from
		// interrupt is swallowed here along with any other failure.
		try {
			mDataThread.interrupt();
		} catch (Exception e) {

		}
	}

	public void setChartDataManager(ChartDataManager chartDataManager) {
		mChartDataManager = chartDataManager;
	}

	// 单指
	float[] singleStart = new float[2];
	float[] singleLast = new float[2];

	// 多指
	float[] doubleStart = new float[4];
	float[] doubleLast = new float[4];

	/**
	 * Largest jump, in event pixels, between consecutive samples that still counts as a drag; it
	 * also filters the first move after a reset, when the last point is (0, 0).
	 */
	public static final float MAX_MOVE_DISTANCE = 200;

	ValueHolder mValueHolder = new ValueHolder();

	/**
	 * Always returns true so the view keeps receiving the rest of the gesture, while
	 * super.onTouchEvent still runs so the tap-to-reload click listener fires. With one pointer
	 * the beans see the raw event first; DOWN records the start, MOVE runs logicSingle against the
	 * previous sample before storing the new one, and every other action zeroes both samples.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getPointerCount() == 1) {
			float x = event.getX();
			float y = event.getY();
			if (mChartDataManager.getControlBean() != null) {
				mChartDataManager.getControlBean().onTouch(event);
			}
			if (mChartDataManager.getTypeBeans() != null) {
				for (int i = 0; i < mChartDataManager.getTypeBeans().size(); i++) {
					mChartDataManager.getTypeBeans().get(i).onTouch(event);
				}
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				singleStart[0] = x;
				singleStart[1] = y;
				break;
			case MotionEvent.ACTION_MOVE:
				// UP zeroes singleLast and DOWN does not set it, so the first move is measured
				// from (0, 0): a finger at (300, 400) is 500 px away, above 200, so that sample
				// causes no pan.
				logicSingle(x, y, event);
				singleLast[0] = x;
				singleLast[1] = y;
				break;
			default:
				singleStart[0] = 0;
				singleStart[1] = 0;
				singleLast[0] = 0;
				singleLast[1] = 0;
				break;
			}
		}
		// 双指事件
		else if (event.getPointerCount() == 2) {
			float firstX = event.getX(0);
			float firstY = event.getY(0);
			float secondX = event.getX(1);
			float secondY = event.getY(1);
			switch (event.getAction()) { // 记录多点触屏（双指）的按下事件
			case MotionEvent.ACTION_DOWN:

				doubleStart[0] = firstX;
				doubleStart[1] = firstY;
				doubleStart[2] = secondX;
				doubleStart[3] = secondY;
				break;
			case MotionEvent.ACTION_MOVE:
				logicDouble(firstX, firstY, secondX, secondY);
				doubleLast[0] = firstX;
				doubleLast[1] = firstY;
				doubleLast[2] = secondX;
				doubleLast[3] = secondY;
				break;
			// A second finger going down arrives as a pointer action, lands here and zeroes
			// doubleLast, so the first two-finger move is compared against the origin.
			default:
				doubleLast[0] = 0;
				doubleLast[1] = 0;
				doubleLast[2] = 0;
				doubleLast[3] = 0;
				break;
			}
		}
		super.onTouchEvent(event);
		return true;
	}

	/**
	 * 单指操作
	 * 
	 * @param x
	 * @param y
	 * @param event
	 */
	private void logicSingle(float x, float y, MotionEvent event) {
		if (mChartDataManager.getRunning()) {

			// Straight-line distance from the previous sample; larger jumps are ignored.
			if (Math.sqrt((x - singleLast[0]) * (x - singleLast[0])
					+ (y - singleLast[1]) * (y - singleLast[1])) < MAX_MOVE_DISTANCE) {
				// 移动
				switch (mChartDataManager.getChartMotionType()) {
				// Panning happens only in the move motion type; other types leave the chart
				// unchanged on single-finger drags.
				case ChartDataManager.CHART_MOTION_TYPE_MOVE:
					moveChart(x, y);
					break;
				}
			}
		}
	}

	/**
	 * 移动图线
	 * 
	 * @param x
	 * @param y
	 */
	private void moveChart(float x, float y) {

		// The content's right edge on screen is endX times scaleX; its left edge lies one full
		// content width earlier, that width being the number of time steps from startTime to
		// endTime times the column width, scaled.
		float currentRightBorder = mValueHolder.endX * mValueHolder.scaleX;
		float currentLeftBorder = mValueHolder.endX * mValueHolder.scaleX
				- (mValueHolder.endTime - mValueHolder.startTime) / mValueHolder.stepTime
				* mValueHolder.maxPriceColumnWidth * mValueHolder.scaleX;
		// Dividing by scaleX keeps endX in unscaled units: with scaleX 2, a 10 px drag gives
		// deltaX 5, which moves the right edge by 10 px on screen.
		float deltaX = (x - singleLast[0]) / mValueHolder.scaleX;

		float willRightBorder = (mValueHolder.endX + deltaX)
				* mValueHolder.scaleX;
		float willLeftBorder = (mValueHolder.endX + deltaX)
				* mValueHolder.scaleX
				- (mValueHolder.endTime - mValueHolder.startTime) / mValueHolder.stepTime
				* mValueHolder.maxPriceColumnWidth * mValueHolder.scaleX;

		// The pan is applied only if afterwards the right edge plus getAbsoluteX(70) still passes
		// screenWidth and the left edge stays left of leftBorder; otherwise the sample is dropped
		// entirely, not clamped.
		if (mValueHolder.getAbsoluteX(70)
				+ willRightBorder > mValueHolder.screenWidth
				&& willLeftBorder - mValueHolder.leftBorder < 0) {
			mValueHolder.endX += deltaX;
		}
	}

	/**
	 * 缩放图线
	 * 
	 * @param firstX
	 * @param firstY
	 * @param secondX
	 * @param secondY
	 */
	private void zoomChart(float firstX, float firstY, float secondX,
			float secondY) {
		// 开始缩放图线
		float centerX = (firstX + secondX) / 2;
		float centerY = (firstY + secondY) / 2;
		// Ratio of the current horizontal finger span to the previous one, and the span change in
		// pixels: spans of 100 then 120 give scale 1.2 and xMove 20.
		float scale = Math.abs(firstX - secondX)
				/ Math.abs(doubleLast[0] - doubleLast[2]);
		float xMove = Math.abs(secondX - firstX)
				- Math.abs(doubleLast[2] - doubleLast[0]);
		float currentRightBorder = mValueHolder.endX * mValueHolder.scaleX;
		float currentLeftBorder = mValueHolder.endX * mValueHolder.scaleX
				- (mValueHolder.endTime - mValueHolder.startTime) / mValueHolder.stepTime
				* mValueHolder.maxPriceColumnWidth * mValueHolder.scaleX;
		float willRightBorder = (mValueHolder.endX - xMove)
				* mValueHolder.scaleX * scale;
		float willLeftBorder = (mValueHolder.endX - xMove)
				* mValueHolder.scaleX * scale
				- (mValueHolder.endTime - mValueHolder.startTime) / mValueHolder.stepTime
				* mValueHolder.maxPriceColumnWidth * mValueHolder.scaleX
				* scale;

		// The new scale and the shifted endX are committed together, and only when the scaled
		// content would still meet the same bounds test as moveChart.
		if (mValueHolder.getAbsoluteX(70)
				+ willRightBorder > mValueHolder.screenWidth
				&& willLeftBorder - mValueHolder.leftBorder < 0) {
			mValueHolder.scaleX *= scale;
			// Uses the already updated scaleX: from scaleX 2 and xMove 20, scaleX becomes 2.4 and
			// endX drops by about 8.33.
			mValueHolder.endX -= xMove / mValueHolder.scaleX;
		}
	}

	/**
	 * 多指操作
	 * 
	 * @param firstX
	 * @param firstY
	 * @param secondX
	 * @param secondY
	 */
	private void logicDouble(float firstX, float firstY, float secondX,
			float secondY) {
		// A sample goes through when either finger stayed within MAX_MOVE_DISTANCE of its last
		// position.
		if (mChartDataManager.getRunning())
			if (Math
					.sqrt((firstX - doubleLast[0]) * (firstX - doubleLast[0])
							+ (firstY - doubleLast[1])
							* (firstY - doubleLast[1])) < MAX_MOVE_DISTANCE
					|| Math.sqrt((secondX - doubleLast[2])
							* (secondX - doubleLast[2])
							+ (secondY - doubleLast[3])
					* (secondY - doubleLast[3])) < MAX_MOVE_DISTANCE) {
				switch (mChartDataManager.getChartMotionType()) {
				case ChartDataManager.CHART_MOTION_TYPE_MOVE:
					zoomChart(firstX, firstY, secondX, secondY);
					break;
				// In the show type the chart first follows the center of the two fingers and then
				// zooms; in the move type it only zooms.
				case ChartDataManager.CHART_MOTION_SHOW:
					moveChartByCenter(firstX, firstY, secondX, secondY);
					zoomChart(firstX, firstY, secondX, secondY);
					break;
				}
			}
	}

	private void moveChartByCenter(float firstX, float firstY, float secondX, float secondY) {
		// 按双指中心点的移动量平移图线
		float lastCenterX = (doubleLast[0] + doubleLast[2]) / 2;
		float nowCenterX = (firstX + secondX) / 2;

		// Converts the center shift to unscaled units: centers at 200 then 230 with scaleX 1.5
		// give deltaX 20.
		float deltaX = (nowCenterX - lastCenterX) / mValueHolder.scaleX;

		float willRightBorder = (mValueHolder.endX + deltaX)
				* mValueHolder.scaleX;
		float willLeftBorder = (mValueHolder.endX + deltaX)
				* mValueHolder.scaleX
				- (mValueHolder.endTime - mValueHolder.startTime) / mValueHolder.stepTime
				* mValueHolder.maxPriceColumnWidth * mValueHolder.scaleX;

		// Unlike moveChart, the bounds here use a fixed 50 px margin and the screen's left edge at
		// 0 instead of leftBorder.
		if (willRightBorder + 50 > mValueHolder.screenWidth
				&& willLeftBorder - 50 < 0) {
			mValueHolder.endX += deltaX;
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Log.e("chart view", "on detached from window");

	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();

	}

}
