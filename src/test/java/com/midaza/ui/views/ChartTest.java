/*
 * Exercises the K-line chart: ChartDataManager turns trade bars into columns with EMA12 and EMA26,
 * ChartThread draws frames onto a SurfaceHolder, and ChartView handles taps on the type and
 * control buttons. Some tests open ChartActivity and call surfaceCreated by hand to start the
 * drawing thread. Others build a manager and thread directly, with a proxy SurfaceHolder whose
 * lockCanvas returns a chosen Canvas. Tests that start a thread stop it, through surfaceDestroyed
 * in tearDown or through setRunning(false), and then join it for up to five seconds.
 */
package com.midaza.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.midaza.AppTestSupport;
import com.midaza.data.draw.ChartDataManager;
import com.midaza.data.draw.ChartThread;
import com.midaza.data.draw.ColumnBean;
import com.midaza.data.draw.ValueHolder;
import com.midaza.data.net.LoadManager;
import com.midaza.ui.activities.ChartActivity;
import com.synovo.android.R;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The K-line chart (ChartActivity, ChartView, ChartThread, ChartDataManager) against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ChartTest {

	private static final String CODE = "OKSPBTCCNY";
	private ActivityController<ChartActivity> controller;
	private ChartView view;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.setUpApp();
	}

	@After
	public void tearDown() throws Exception {
		// surfaceDestroyed stops the drawing thread before the activity is torn down; the join is
		// skipped when mDataThread is null.
		if (controller != null) {
			view.surfaceDestroyed(view.getHolder());
			if (view.mDataThread != null) {
				view.mDataThread.join(5000);
			}
			controller.pause().stop().destroy();
		}
	}

	/** Opens the chart as the market graph's click does; the surface then comes up as on a device. */
	private ChartDataManager open(String code) {
		controller = Robolectric.buildActivity(ChartActivity.class, new Intent().putExtra("stockCode", code)).setup();
		view = (ChartView) controller.get().findViewById(R.id.chart_view);
		// Robolectric creates no real surface, so surfaceCreated is called by hand, and the view's
		// manager is returned so the test can poll its load state.
		view.surfaceCreated(view.getHolder());
		return view.mChartDataManager;
	}

	private void tap(float x, float y) {
		// Both events share one down time and one point, 50 ms apart, so the view sees a press and
		// a release at the same spot.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Bars [time, open, high, low, close, volume] one minute apart for minutes from..to, closing at 100 + minute. */
	private static JSONArray bars(int from, int to) throws Exception {
		// Times are in seconds. Minute 0 is 600000, which is 22:40 UTC on the seventh day of the
		// epoch, so minute 39 falls at 23:19. Every bar has volume 10.
		JSONArray bars = new JSONArray();
		for (int k = from; k <= to; k++) {
			bars.put(new JSONArray().put(600000 + 60 * k).put(99 + k).put(101 + k).put(98 + k).put(100 + k).put(10));
		}
		return bars;
	}

	@Test
	public void tradeBarsBecomeColumnsWithEma() {
		ChartDataManager manager = open(CODE);
		// The load state turns to DATA_LOAD_ED once the server's bars have been merged.
		AppTestSupport.waitFor(() -> manager.getDataLoadState() == ChartDataManager.DATA_LOAD_ED);
		List<ColumnBean> columns = manager.getColumnList();
		assertTrue(columns.size() > 1000);
		float low = Float.MAX_VALUE, high = 0;
		for (ColumnBean column : columns) {
			low = Math.min(low, column.getLow());
			high = Math.max(high, column.getHigh());
		}
		ColumnBean last = columns.get(columns.size() - 1);
		// An EMA is a weighted average of closes, and every close lies between the lowest low and
		// the highest high, so both EMAs must fall in that range; the first EMA12 starts at the
		// first close.
		assertTrue(last.getEMA12() >= low && last.getEMA12() <= high);
		assertTrue(last.getEMA26() >= low && last.getEMA26() <= high);
		assertEquals(columns.get(0).getClose(), columns.get(0).getEMA12(), 0);
	}

	@Test
	public void frameShowsRisingAndFallingColumns() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// This manager has no view; initDimeons gives it the 800 × 480 drawing size that matches
		// the bitmap.
		final ChartDataManager manager = new ChartDataManager(context, new ValueHolder());
		manager.initDimeons(800, 480);
		manager.setChartSource(CODE);
		final Bitmap frame = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		final AtomicInteger loadedFrames = new AtomicInteger();
		// Frames after the load reach the bitmap; from the third on the surface is "gone" so the bitmap keeps a whole frame.
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
				new Class<?>[] { SurfaceHolder.class }, (proxy, method, args) -> {
					if (method.getName().equals("lockCanvas")) {
						return loadedFrames.get() < 3 ? new Canvas(frame) : null;
					}
					// Only frames posted after the load has finished are counted, so the last
					// frame kept in the bitmap contains columns.
					if (method.getName().equals("unlockCanvasAndPost") && manager.getDataLoadState() == ChartDataManager.DATA_LOAD_ED) {
						loadedFrames.incrementAndGet();
					}
					return null;
				});
		ChartThread thread = new ChartThread(manager, LoadManager.getInstance(context), holder, context);
		thread.start();
		try {
			AppTestSupport.waitFor(() -> loadedFrames.get() >= 3);
		} finally {
			// setRunning(false) ends the thread's loop, and the join waits up to five seconds for
			// it to finish.
			manager.setRunning(false);
			thread.join(5000);
		}
		// Counts pixels of exactly the two column colours. More than 50 of each shows that both
		// rising and falling columns were drawn, not only axes or text.
		int[] pixels = new int[800 * 480];
		frame.getPixels(pixels, 0, 800, 0, 0, 800, 480);
		int rising = 0, falling = 0;
		for (int pixel : pixels) { // ColumnBean's rising and falling colours
			rising += pixel == 0xffe84c4c ? 1 : 0;
			falling += pixel == 0xff2ebd85 ? 1 : 0;
		}
		assertTrue("rising " + rising + ", falling " + falling, rising > 50 && falling > 50);
	}

	@Test
	public void afternoonTimeGetsAfternoonHourLabel() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		Context context = RuntimeEnvironment.getApplication();
		ChartDataManager manager = new ChartDataManager(context, new ValueHolder());
		manager.initDimeons(800, 480);
		manager.setChartSource("NOSUCHCODE"); // the load fails and leaves the bars below in place
		manager.mergeData(bars(0, 39)); // the last at 23:19
		final List<String> texts = new CopyOnWriteArrayList<String>();
		// The overridden drawText records every label the thread draws, so the test can wait for
		// the time label of the last bar.
		final Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		};
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
				new Class<?>[] { SurfaceHolder.class }, (proxy, method, args) -> method.getName().equals("lockCanvas") ? canvas : null);
		ChartThread thread = new ChartThread(manager, LoadManager.getInstance(context), holder, context);
		thread.start();
		try {
			// Passes only if 23:19 UTC is labelled with hour 23, the 24-hour form.
			AppTestSupport.waitFor(() -> texts.contains("23时19分"));
		} finally {
			manager.setRunning(false);
			thread.join(5000);
			// Restored in finally because the default zone is shared across the JVM.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void typeButtonReloadsAndControlButtonSwitchesMotion() throws Exception {
		// No surfaceCreated call here, so no drawing thread runs; bars are merged directly and
		// touches are handled on the test thread.
		controller = Robolectric.buildActivity(ChartActivity.class, new Intent().putExtra("stockCode", CODE)).setup();
		view = (ChartView) controller.get().findViewById(R.id.chart_view);
		ChartDataManager manager = view.mChartDataManager;
		ValueHolder holder = manager.getValueHolder();
		manager.mergeData(bars(0, 39));
		assertTrue(manager.getColumnList().size() > 0);

		// ValueHolder maps chart coordinates to view pixels, so the taps hit the buttons whatever
		// the view size is.
		tap(holder.getAbsoluteX(385), holder.getAbsoluteY(20)); // "1小时"
		assertEquals(ChartDataManager.CHART_TIME_TYPE_HOUR, manager.getChartTimeType());
		assertEquals(3600, holder.stepTime);
		// Changing the time type drops the stored columns and resets the load state.
		assertEquals(0, manager.getColumnList().size());
		assertEquals(ChartDataManager.DATA_LOAD_NONE, manager.getDataLoadState());

		tap(holder.getAbsoluteX(60), holder.getAbsoluteY(20)); // control button
		assertEquals(ChartDataManager.CHART_MOTION_SHOW, manager.getChartMotionType());
		long t = SystemClock.uptimeMillis(); // pressed inside, lifted outside: no switch
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, holder.getAbsoluteX(60), holder.getAbsoluteY(20), 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, holder.getAbsoluteX(60), holder.getAbsoluteY(200), 0));
		assertEquals(ChartDataManager.CHART_MOTION_SHOW, manager.getChartMotionType());
		// A full tap inside the control button switches the motion back to move.
		tap(holder.getAbsoluteX(60), holder.getAbsoluteY(20));
		assertEquals(ChartDataManager.CHART_MOTION_TYPE_MOVE, manager.getChartMotionType());
	}

	@Test
	public void serverErrorShowsRetryStateAndTapReloads() {
		ChartDataManager manager = open("NOSUCHCODE");
		AppTestSupport.waitFor(() -> manager.getDataLoadState() == ChartDataManager.DATA_LOAD_FAILED);
		// A tap in the middle while failed starts a reload. The state leaves FAILED and then fails
		// again, because the code is still unknown.
		tap(view.getWidth() / 2f, view.getHeight() / 2f);
		AppTestSupport.waitFor(() -> manager.getDataLoadState() != ChartDataManager.DATA_LOAD_FAILED);
		AppTestSupport.waitFor(() -> manager.getDataLoadState() == ChartDataManager.DATA_LOAD_FAILED);
	}

	@Test
	public void shortStockCodeShowsToastAndStartsNothing() {
		// A one-letter code is refused at once with a toast. Idling the main looper for 500 ms
		// gives any posted work time to run, and the state must still be DATA_LOAD_NONE
		// afterwards.
		ChartDataManager manager = open("B");
		assertEquals("数据不完整，加载失败", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(ChartDataManager.DATA_LOAD_NONE, manager.getDataLoadState());
	}

	@Test
	public void pollMergesNewBarAfterStoredOnes() throws Exception {
		ChartDataManager manager = new ChartDataManager(RuntimeEnvironment.getApplication(), new ValueHolder());
		manager.mergeData(bars(0, 39)); // first load
		manager.mergeData(bars(21, 40)); // a poll: 19 bars already stored, one new
		List<ColumnBean> columns = manager.getColumnList();
		// The 40 stored bars plus one new minute give 41 columns, and the newest closes at 100 +
		// 40.
		assertEquals(41, columns.size());
		assertEquals(140, columns.get(columns.size() - 1).getClose(), 0);
		ColumnBean first = columns.get(0), second = columns.get(1);
		// Each EMA step is previous + (close − previous) × 2 / (N + 1), so the factor is 2/13 for
		// 12 and 2/27 for 26. For example, a first EMA12 of 100 and a second close of 101 give 100
		// + 2/13 ≈ 100.154.
		assertEquals(first.getEMA12() + (second.getClose() - first.getEMA12()) * 2 / 13, second.getEMA12(), 1e-3);
		assertEquals(first.getEMA26() + (second.getClose() - first.getEMA26()) * 2 / 27, second.getEMA26(), 1e-3);
	}

	@Test
	public void threeMinuteColumnsFollowFramesAcrossGapsAndKeepFractionalVolume() throws Exception {
		ChartDataManager manager = new ChartDataManager(RuntimeEnvironment.getApplication(), new ValueHolder());
		manager.setChartTimeType(ChartDataManager.CHART_TIME_TYPE_THREE_MINUTE);
		JSONArray first = bars(0, 7);
		// Sets the first bar's volume to 2.5.
		first.getJSONArray(0).put(5, 2.5); // a coin amount
		manager.mergeData(first);
		manager.mergeData(bars(12, 13)); // after a gap, the newest frame not yet full
		List<ColumnBean> columns = manager.getColumnList();
		assertEquals(4, columns.size());
		float[] closes = { 102, 105, 107, 113 }; // minutes 0-2, 3-5, 6-7, 12-13
		for (int k = 0; k < closes.length; k++) {
			assertEquals(closes[k], columns.get(k).getClose(), 0);
		}
		// The first column sums the volumes of minutes 0 to 2: 2.5 + 10 + 10 = 22.5. The expected
		// 23 is that value rounded, whereas cutting 2.5 down to 2 first would give 22.
		assertEquals(23, columns.get(0).getDepth());
	}
}
