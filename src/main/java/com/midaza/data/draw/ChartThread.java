/*
 * Runs a background loop that loads candle-bar data over the network into a ChartDataManager and
 * redraws the whole chart onto a SurfaceHolder about every 20 ms. Each pass moves through the
 * data-load states, advances every column's animation, then locks the canvas and paints the
 * background grid, columns, EMA lines, axes, control and type areas in a fixed order. Layout comes
 * from the shared ValueHolder, and the column list comes from the manager. The loop keeps going
 * while the manager reports running. Network callbacks change the shared load state that the loop
 * reads on its next pass.
 */
package com.midaza.data.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.midaza.data.net.LoadManager;
import com.synovo.android.R;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChartThread extends Thread {

    /**
     * Callback type given to ChartDataManager. The instance registered in the constructor does
     * nothing when refreshed.
     */
    public interface onDataRefreshListener {
        public void onRefresh();
    }

    ChartDataManager mChartDataManager;
    SurfaceHolder mSurfaceHolder;
    /**
     * Canvas for the current frame. It is valid only between lockCanvas and unlockCanvasAndPost in
     * loadLoop, and every draw helper uses it.
     */
    Canvas mCanvas;
    /**
     * One Paint is shared by all draw helpers. Each helper sets the color, size or alpha it needs
     * before drawing.
     */
    Paint mPaint;
    private static final int FRAME_TIME = 20;
    private static final int LOOP_FRAME_TIME = 20;
    /**
     * Minimum gap in milliseconds between incremental reloads once the first load has finished.
     */
    private static final int LOAD_FRAME_TIME = 3000;
    /**
     * Starts at 0, so the first frame in the loaded state starts an incremental reload at once.
     */
    private long lastLoadTime = 0;
    private static final int MAX_RETRY_TIME = 2;
    /**
     * Incremented each time the initial load fails.
     */
    private int retryTime = 0;
    private ValueHolder mValueHolder;
    private LoadManager mLoadManager;
    private Context mContext;
    private Bitmap loadingBitmap;
    /**
     * Rotation angle of the loading circle in degrees. It advances 10 per frame and wraps to stay
     * in 0–359.
     */
    private int nowDegree = 0;
    private boolean bitmapLoaded = false;

    public ChartThread(ChartDataManager mChartDataManager, LoadManager mLoadManager, SurfaceHolder mSurfaceHolder,
            Context mContext) {
        this.mChartDataManager = mChartDataManager;
        // Caches the manager's ValueHolder, which supplies all screen geometry and scale values
        // used when drawing.
        this.mValueHolder = mChartDataManager.getValueHolder();
        this.mLoadManager = mLoadManager;
        this.mContext = mContext;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        this.mSurfaceHolder = mSurfaceHolder;
        mChartDataManager.setOnDataRefreshListener(new onDataRefreshListener() {

            @Override
            public void onRefresh() {

            }
        });
    }

    public void run() {
        // Gives this thread a Looper. Looper.loop is never called, so no messages are processed
        // here.
        Looper.prepare();
        loadLoop();
    }

    public void loadLoop() {
        // Resetting to NONE makes the first pass issue the full initial load.
        mChartDataManager.setDataLoadState(ChartDataManager.DATA_LOAD_NONE);
        while (mChartDataManager.getRunning()) {
            // The loading bitmap is decoded on this thread, once, on the first pass.
            if (!bitmapLoaded) {
                loadBitmap();
                bitmapLoaded = true;
            }
            long startTime = System.currentTimeMillis();
            // Load state machine. NONE starts the initial request and moves to ING. The callbacks
            // then set ED or FAILED. In ED the data is re-measured every frame and refreshed every
            // 3 s. ING and FAILED start no request from this loop.
            switch (mChartDataManager.getDataLoadState()) {
                case ChartDataManager.DATA_LOAD_NONE:
                    startLoad();
                    break;
                case ChartDataManager.DATA_LOAD_ED:
                    try {
                        if ((System.currentTimeMillis() - lastLoadTime) > LOAD_FRAME_TIME) {
                            coutinueLoad();
                        }
                        // measureData runs every frame in the loaded state, so layout values
                        // follow newly merged bars and scrolling.
                        mChartDataManager.measureData();
                    } catch (Exception e) {
                    }
                    break;
            }
            // Columns update before drawing so each frame paints their latest animated positions.
            logicAll();
            synchronized (mSurfaceHolder) {
                // lockCanvas gives null when the surface is not ready. The frame is then skipped,
                // and only the sleep below paces the loop.
                mCanvas = mSurfaceHolder.lockCanvas();
                if (mCanvas != null) {
                    // Order matters. The background clears the frame. drawLeftLine later paints
                    // over anything that reached left of leftBorder. Control and type areas come
                    // last so they sit on top.
                    drawBg();
                    drawColumns();
                    drawMACD12();
                    drawLeftLine();
                    drawBottomLine();
                    drawControl();
                    drawTypeArea();
                    // 控制帧频
                    int timeSpend = (int) (System.currentTimeMillis() - startTime);
                    // Sleeping before posting caps the frame rate while the canvas is still
                    // locked. For example, a 6 ms frame sleeps 14 ms, so the later check finds no
                    // time left.
                    if (timeSpend < LOOP_FRAME_TIME) {
                        toSleep(LOOP_FRAME_TIME - timeSpend);
                    }
                    mSurfaceHolder.unlockCanvasAndPost(mCanvas);
                }
            }
            int timeSpend = (int) (System.currentTimeMillis() - startTime);
            if (timeSpend < LOOP_FRAME_TIME) {
                toSleep(LOOP_FRAME_TIME - timeSpend);
            }
        }
    }

    private void startLoad() {
        // The state is set to ING before the request so the next pass does not start a second
        // initial load.
        mChartDataManager.setDataLoadState(ChartDataManager.DATA_LOAD_ING);
        // Asks for up to 2000 bars of the chart's source and time type.
        mLoadManager.getTradeList(mChartDataManager.getChartSource(), getNowTimeType(), 2000,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject mJSONObject = new JSONObject(response);
                            JSONArray mJSONArray = mJSONObject.getJSONArray("bars");
                            Log.e("get jsonarray", mJSONArray.length() + "");
                            mChartDataManager.mergeData(mJSONArray);
                        } catch (Exception e) {
                            Log.e("trade parse error", e + "");
                        }
                        // ED is set even when parsing fails, so the loop moves on to periodic
                        // refresh with whatever data was merged.
                        mChartDataManager.setDataLoadState(ChartDataManager.DATA_LOAD_ED);
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("error", "fukj" + error.getMessage() + "|" + error.getCause());
                        // FAILED makes drawBg show the tap-to-retry text instead of the loading
                        // circle.
                        mChartDataManager.setDataLoadState(ChartDataManager.DATA_LOAD_FAILED);
                        retryTime++;
                    }
                });
    }

    private void coutinueLoad() {
        // The timestamp is taken when the request is sent, not when it answers, so refreshes stay
        // about 3 s apart whether or not earlier ones have returned.
        lastLoadTime = System.currentTimeMillis();
        // Fetches only the 20 most recent bars and merges them into the existing data.
        mLoadManager.getTradeList(mChartDataManager.getChartSource(), getNowTimeType(), 20,
                new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject mJSONObject = new JSONObject(response);
                    JSONArray mJSONArray = mJSONObject.getJSONArray("bars");
                    mChartDataManager.mergeData(mJSONArray);
                } catch (Exception e) {
                    Log.e("trade parse error", e + "");
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Refresh errors are only logged. The state stays ED, so the next refresh is tried
                // 3 s later.
                Log.e("error", "fukj" + error.getMessage() + "|" + error.getCause());
            }
        });
    }

    private void logicAll() {
        // The size is re-read on each pass and the loop stops as soon as running turns false. An
        // exception in one column is ignored so the other columns still update.
        for (int i = 0; i < mChartDataManager.getColumnList().size() && mChartDataManager.getRunning(); i++) {
            try {
                mChartDataManager.getColumnList().get(i).update();
            } catch (Exception e) {
            }
        }
    }

    private void loadBitmap() {
        // Scales the loading image to a bgLoadingWidth square so that rotating it about its centre
        // in drawBg stays inside that square.
        loadingBitmap = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ptr_circle),
                (int) mValueHolder.bgLoadingWidth, (int) mValueHolder.bgLoadingWidth, false);
    }

    /**
     * 画表格
     */
    private void drawGrid(float startX, float startY, float endX, float endY, float perDegree) {
        // Draws vertical lines every perDegree from startX while they stay below endX, then closes
        // the right edge at endX. Horizontal lines follow the same rule. perDegree must be
        // positive for both loops to end.
        float nowX = startX;
        float nowY = startY;
        mPaint.setColor(Color.parseColor("#50ffffff"));
        mPaint.setStrokeWidth(0.6f);
        while (nowX < endX) {
            mCanvas.drawLine(nowX, startY, nowX, endY, mPaint);
            nowX += perDegree;
        }
        mCanvas.drawLine(endX, startY, endX, endY, mPaint);
        while (nowY < endY) {
            mCanvas.drawLine(startX, nowY, endX, nowY, mPaint);
            nowY += perDegree;
        }
        mCanvas.drawLine(startX, endY, endX, endY, mPaint);
    }

    /**
     * 画背景
     */
    private void drawBg() {
        mCanvas.drawColor(mValueHolder.backgroundColor);

        // 画表格
        float startX = mValueHolder.leftBorder;
        // The upper grid covers the price area, from y 50 to 20 below priceBottomY, in 42-unit
        // cells. The lower grid reaches down to the bottom axis in 21-unit cells.
        float startY = mValueHolder.getAbsoluteY(50);
        float endX = mValueHolder.screenWidth;
        float endY = mValueHolder.priceBottomY + mValueHolder.getAbsoluteY(20);
        drawGrid(startX, startY, endX, endY, mValueHolder.getAbsoluteX(42));

        startX = mValueHolder.leftBorder;
        startY = mValueHolder.priceBottomY + mValueHolder.getAbsoluteY(20);
        endX = mValueHolder.screenWidth;
        endY = mValueHolder.bottLineY;
        drawGrid(startX, startY, endX, endY, mValueHolder.getAbsoluteX(21));

        // 画标题
        mPaint.setTextSize(mValueHolder.getAbsoluteX(30));
        mPaint.setColor(mValueHolder.bgTextColor);
        mCanvas.drawText("图表-chart.example", mValueHolder.bgTitleStartX - mValueHolder.getAbsoluteX(40),
                mValueHolder.bgTitleStartY, mPaint);

        // 画数据来源
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(mValueHolder.getAbsoluteX(18));
        mCanvas.drawText("数据来源： " + mChartDataManager.getChartSource(), mValueHolder.getAbsoluteX(600),
                mValueHolder.getAbsoluteY(20), mPaint);

        // 画loading圈
        nowDegree += 10;
        if (nowDegree >= 360) {
            nowDegree -= 360;
        }
        switch (mChartDataManager.getDataLoadState()) {
            case ChartDataManager.DATA_LOAD_ING:
                mPaint.setAlpha(150);
                Matrix matrix = new Matrix();
                // Rotates about the bitmap's own centre, then translates so that centre lands on
                // bgLoadingStartX and bgLoadingStartY.
                matrix.postRotate(nowDegree, mValueHolder.bgLoadingWidth / 2f, mValueHolder.bgLoadingWidth / 2f);
                matrix.postTranslate(mValueHolder.bgLoadingStartX - (mValueHolder.bgLoadingWidth / 2f),
                        mValueHolder.bgLoadingStartY - (mValueHolder.bgLoadingWidth / 2f));
                if (loadingBitmap != null) {
                    mCanvas.drawBitmap(loadingBitmap, matrix, mPaint);
                }
                // Restores full opacity so later drawing on the shared Paint is not half
                // transparent.
                mPaint.setAlpha(255);
                break;
            case ChartDataManager.DATA_LOAD_FAILED:
                mPaint.setTextSize(mValueHolder.getAbsoluteX(40));
                mCanvas.drawText("数据加载失败，点击重试", mValueHolder.bgTitleStartX - mValueHolder.getAbsoluteX(0),
                        mValueHolder.bgTitleStartY, mPaint);
                break;
        }
    }

    /**
     * 画左侧的价格标注
     */
    private void drawLeftLine() {
        // 清空左侧部分
        mPaint.setColor(mValueHolder.backgroundColor);
        mPaint.setStyle(Paint.Style.FILL);
        // Fills the strip left of leftBorder down to the bottom axis with the background color.
        // This hides column and line drawing that extends past the price axis.
        Rect leftRect = new Rect(0, 0, (int) mValueHolder.leftBorder, (int) mValueHolder.bottLineY);
        mCanvas.drawRect(leftRect, mPaint);
        mPaint.setColor(Color.parseColor("#50ffffff"));

        float startY = mValueHolder.priceBottomY - mValueHolder.maxPriceColumnHeight - mValueHolder.getAbsoluteY(15);
        float endX = mValueHolder.getAbsoluteX(10);
        mPaint.setTextSize(mValueHolder.getAbsoluteX(10));

        int splitNumber = 6;
        // Six labels span from topValue downward. perValuePositionHeight is pixels per price unit,
        // so step i lies i × maxPriceColumnHeight / 6 below the top. For example, top 110, bottom
        // 50 and height 300 give labels 110, 100 … 60 at offsets 0, 50 … 250. The bottom value
        // itself gets no label.
        float perValue = (mValueHolder.topValue - mValueHolder.bottomValue) / splitNumber;
        float perValuePositionHeight = 0;

        // A flat range (top equals bottom) gives no labels and also avoids dividing by zero below.
        if (perValue == 0) {
            return;
        } else {
            perValuePositionHeight = mValueHolder.maxPriceColumnHeight
                    / (mValueHolder.topValue - mValueHolder.bottomValue);
        }
        startY = mValueHolder.priceBottomY - mValueHolder.maxPriceColumnHeight;
        float nowValue = 0;
        float nowPositionY = 0;
        for (int i = 0; i < splitNumber; i++) {
            nowValue = mValueHolder.topValue - (perValue * i);
            nowPositionY = startY + (i * perValue * perValuePositionHeight);
            Rect dotRect = new Rect((int) (mValueHolder.leftBorder - 3), (int) (nowPositionY - 1),
                    (int) (mValueHolder.leftBorder + 3), (int) (nowPositionY + 1));
            mCanvas.drawRect(dotRect, mPaint);
            String textString = nowValue + "";
            // Labels are cut to six characters, so 109.99999 prints as 109.99.
            if (textString.length() > 6) {
                textString = textString.substring(0, 6);
            }
            mCanvas.drawText(textString, endX, nowPositionY + mValueHolder.getAbsoluteY(5), mPaint);
        }
        drawDepthLeft();
    }

    private void drawDepthLeft() {
        float endX = mValueHolder.getAbsoluteX(5);
        mPaint.setTextSize(mValueHolder.getAbsoluteX(8));

        int splitNumber = 3;
        // Three depth labels run from maxDepth down to the baseline, and a fixed 0 is added at
        // bottLineY. For example, maxDepth 900 gives labels at 900, 600 and 300. A zero maxDepth
        // returns before any tick is drawn.
        float perValue = mValueHolder.maxDepth / splitNumber;
        float perValuePositionHeight = 0;

        if (perValue == 0) {
            return;
        } else {
            perValuePositionHeight = mValueHolder.maxDepthColumnHeight / mValueHolder.maxDepth;
        }

        float nowValue = 0;
        float nowPositionY = 0;
        float startY = mValueHolder.bottLineY - mValueHolder.maxDepthColumnHeight;
        for (int i = 0; i < splitNumber; i++) {
            nowValue = mValueHolder.maxDepth - (perValue * i);
            nowPositionY = startY + (i * perValue * perValuePositionHeight);
            Rect dotRect = new Rect((int) (mValueHolder.leftBorder - 3), (int) (nowPositionY - 1),
                    (int) (mValueHolder.leftBorder + 3), (int) (nowPositionY + 1));
            mCanvas.drawRect(dotRect, mPaint);
            String textString = nowValue + "";
            mCanvas.drawText(textString, endX, nowPositionY + mValueHolder.getAbsoluteY(5), mPaint);
        }
        nowPositionY = mValueHolder.bottLineY;
        Rect dotRect = new Rect((int) (mValueHolder.leftBorder - 3), (int) (nowPositionY - 1),
                (int) (mValueHolder.leftBorder + 3), (int) (nowPositionY + 1));
        mCanvas.drawRect(dotRect, mPaint);
        String textString = "    0";
        mCanvas.drawText(textString, endX, nowPositionY - mValueHolder.getAbsoluteY(0), mPaint);
    }

    /**
     * 画列表
     */
    private void drawColumns() {
        // Each column draws itself with the shared Paint. A failing column is skipped so the rest
        // of the frame still draws.
        for (int i = 0; i < mChartDataManager.getColumnList().size() && mChartDataManager.getRunning(); i++) {
            try {
                mChartDataManager.getColumnList().get(i).drawSelf(mCanvas, mPaint);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 画macd短线
     */
    private void drawMACD12() {
        // Starts at 1 because each segment joins the previous column to the current one for both
        // EMA12 and EMA26.
        for (int i = 1; i < mChartDataManager.getColumnList().size() && mChartDataManager.getRunning(); i++) {
            try {
                ColumnBean lastBean = mChartDataManager.getColumnList().get(i - 1);
                ColumnBean nowBean = mChartDataManager.getColumnList().get(i);
                mPaint.setColor(mValueHolder.macd12Color);
                float startX = lastBean.getAbsoluteX() * mValueHolder.scaleX;
                float startY = lastBean.getEMA12Y();
                float endX = nowBean.getAbsoluteX() * mValueHolder.scaleX;
                float endY = nowBean.getEMA12Y();
                // A segment is drawn only when the two columns are less than 10 scaled column
                // widths apart, so wide gaps in the bars are not bridged. For example, width 10 at
                // scale 1 allows gaps under 100 px.
                if (Math.abs(endX - startX) < (mValueHolder.maxPriceColumnWidth * mValueHolder.scaleX * 10)) {
                    mCanvas.drawLine(startX, startY, endX, endY, mPaint);
                }
                mPaint.setColor(mValueHolder.macd26Color);
                float macd26StartX = lastBean.getAbsoluteX() * mValueHolder.scaleX;
                float macd26StartY = lastBean.getEMA26Y();
                float macd26EndX = nowBean.getAbsoluteX() * mValueHolder.scaleX;
                float macd26EndY = nowBean.getEMA26Y();
                if (Math.abs(macd26EndX - macd26StartX) < (mValueHolder.maxPriceColumnWidth * mValueHolder.scaleX * 10)) {
                    mCanvas.drawLine(macd26StartX, macd26StartY, macd26EndX, macd26EndY, mPaint);
                }

                RectF nodeRectF = new RectF(startX, startY, startX + 5, startY - 5);
                // testValue 2 adds a white marker and testValue 3 a blue marker at the segment
                // start, each labelled with testMoney in 16 px text. Other values add nothing.
                switch (nowBean.testValue) {
                    case 2:
                        mPaint.setColor(Color.WHITE);
                        mCanvas.drawRect(nodeRectF, mPaint);
                        mPaint.setTextSize(16);
                        mCanvas.drawText(nowBean.testMoney + "", startX + 4, startY, mPaint);
                        break;
                    case 3:
                        mPaint.setColor(Color.BLUE);
                        mCanvas.drawRect(nodeRectF, mPaint);
                        mPaint.setColor(Color.WHITE);
                        mPaint.setTextSize(16);
                        mCanvas.drawText(nowBean.testMoney + "", startX + 4, startY, mPaint);
                        break;
                }

            } catch (Exception e) {
                Log.e("draw macd error", e + "");
            }
        }
    }

    private void drawTypeArea() {
        // Type beans are optional. Nothing is drawn when the manager has none.
        if (mChartDataManager.getTypeBeans() != null) {
            for (int i = 0; i < mChartDataManager.getTypeBeans().size(); i++) {
                mChartDataManager.getTypeBeans().get(i).drawSelf(mCanvas, mPaint);
            }
        }
    }

    /**
     * 画控制区
     */
    private void drawControl() {
        mChartDataManager.getControlBean().drawSelf(mCanvas, mPaint);
    }

    private long getTimeFromPosition(float nowX) {
        // Converts a screen x to a time in seconds. The pixel distance from the scaled right end
        // is divided by the scaled column width to get columns, then multiplied by stepTime. For
        // example, 80 px at 10 px per column and 60 s per bar is 8 × 60, or 480 s before endTime.
        float offsetX = mValueHolder.endX * mValueHolder.scaleX - nowX;
        long offsetTime = (long) ((offsetX / (mValueHolder.maxPriceColumnWidth * mValueHolder.scaleX)) * mValueHolder.stepTime);
        return mValueHolder.endTime - offsetTime;
    }

    /**
     * 画底部横坐标
     */
    private void drawBottomLine() {
        float startX = mValueHolder.leftBorder;
        float endX = mValueHolder.screenWidth;
        float positionY = mValueHolder.bottLineY;
        mPaint.setColor(mValueHolder.bottomLineColor);
        mPaint.setStrokeWidth(0.6f);
        mCanvas.drawLine(startX, positionY, endX, positionY, mPaint);

        mPaint.setTextSize(mValueHolder.getAbsoluteX(15));

        // Skips the labels when endTime is below 1000, so no axis times are drawn before real data
        // has set it.
        if (mValueHolder.endTime < 1000) {
            return;
        }
        // 开始绘制时间
        long lastTime = (mValueHolder.endTime / 60 * 60) / (5 * 60) * (5 * 60);
        float labelSpacing = mValueHolder.getAbsoluteX(80);
        float nowX = mValueHolder.endX * mValueHolder.scaleX;
        // perTime is the seconds covered by one 80-unit label gap, and it picks the label unit.
        // For example, 80 px over 10 px columns of 60 s is 480 s, which is at most 1800, so type 0
        // (minutes) is used. Spans beyond 600 days (type 4) draw no labels.
        float perTime = (labelSpacing / (mValueHolder.maxPriceColumnWidth * mValueHolder.scaleX)) * mValueHolder.stepTime;
        int perType = 0;

        if (perTime <= 30 * 60) {
            perType = 0;
        } else if (perTime <= 60 * 20 * 60) {
            perType = 1;
        } else if (perTime <= 20 * 24 * 3600) {
            perType = 2;
        } else if (perTime <= 600 * 24 * 3600) {
            perType = 3;
        } else {
            perType = 4;
        }
        int nowNum = 0;
        // Every fifth label, counting from the rightmost (0, 5, 10…), also shows the next larger
        // unit, for example hour with minute.
        int step = 5;
        // Labels are placed from the right end leftward, one labelSpacing apart, and stop at
        // leftBorder.
        while (nowX > startX) {
            long nowTime = getTimeFromPosition(nowX);
            Calendar c = Calendar.getInstance();
            // Chart times are in seconds, so they are multiplied by 1000 for Calendar, which reads
            // them in the device's default time zone.
            c.setTimeInMillis(nowTime * 1000);
            switch (perType) {
                case 0:
                    int minute = c.get(Calendar.MINUTE);
                    if (nowNum % step == 0) {
                        int hour = c.get(Calendar.HOUR_OF_DAY);
                        drawBottomTime(nowX, hour + "时" + minute + "分");
                    } else {
                        drawBottomTime(nowX, minute + "分");
                    }
                    break;
                case 1:
                    int hour = c.get(Calendar.HOUR_OF_DAY);
                    if (nowNum % step == 0) {
                        int day = c.get(Calendar.DAY_OF_MONTH);
                        drawBottomTime(nowX, day + "日" + hour + "时");
                    } else {
                        drawBottomTime(nowX, hour + "时");
                    }
                    break;
                case 2:
                    int day = c.get(Calendar.DAY_OF_MONTH);
                    if (nowNum % step == 0) {
                        // Calendar months count from 0, so 1 is added for display.
                        int month = c.get(Calendar.MONTH) + 1;
                        drawBottomTime(nowX, month + "月" + day + "日");
                    } else {
                        drawBottomTime(nowX, day + "日");
                    }
                    break;
                case 3:
                    int month = c.get(Calendar.MONTH) + 1;
                    if (nowNum % step == 0) {
                        int year = c.get(Calendar.YEAR);
                        drawBottomTime(nowX, year + "年" + month + "月");
                    } else {
                        drawBottomTime(nowX, month + "月");
                    }
                    break;
                case 4:
                    break;
            }

            nowX -= labelSpacing;
            nowNum++;
        }
    }

    public void drawBottomTime(float nowX, String time) {
        float positionY = mValueHolder.bottLineY;
        float startX = nowX - 2;
        float endX = nowX + 2;
        float startY = positionY - 3;
        float endY = positionY + 3;
        mCanvas.drawRect(startX, startY, endX, endY, mPaint);
        // Centres the text using a fixed 20 px per character and integer halving. For example, a
        // 5-character label starts 2 × 20 = 40 px left of the tick.
        float textStartX = nowX - (time.length() / 2) * 20;
        mCanvas.drawText(time, textStartX, mValueHolder.bottLineY + mValueHolder.getAbsoluteY(20), mPaint);
    }

    /**
     * Maps the chart's time type to the interval string sent with trade-list requests.
     * Three-minute charts also request minute bars, and any other type defaults to minute.
     */
    public String getNowTimeType() {
        String type = "minute";
        switch (mChartDataManager.getChartTimeType()) {
            case ChartDataManager.CHART_TIME_TYPE_MINUTE:
                type = "minute";
                break;
            case ChartDataManager.CHART_TIME_TYPE_THREE_MINUTE:
                type = "minute";
                break;
            case ChartDataManager.CHART_TIME_TYPE_HOUR:
                type = "hour";
                break;
            case ChartDataManager.CHART_TIME_TYPE_DAY:
                type = "day";
                break;
        }
        return type;
    }

    /**
     * Sleeps on this thread. An interrupt only ends the sleep early and is otherwise ignored.
     */
    public void toSleep(int time) {

        try {
            sleep(time);
        } catch (Exception e) {
        }
    }

}
