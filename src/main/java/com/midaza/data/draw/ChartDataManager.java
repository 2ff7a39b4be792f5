/*
 * Keeps the raw price rows for a candlestick chart, the columns built from them, and the view
 * state that drawing code reads. Incoming JSON arrays go through mergeData. It parses each row
 * into a DataBean, widens the time range held in the ValueHolder and splices the rows into the
 * stored list by time. It then calls parseData, which groups rows into ColumnBean frames of
 * stepTime and computes EMA, DIF and DEA, and measureData, which finds the visible price, depth
 * and EMA extremes. initDimeons must run before the control bar and time-type buttons exist, and
 * changing the time type, reload and stop each reset the time window and clear both lists.
 */
package com.midaza.data.draw;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 图表数据管理类,用于保存获取的数据以及图表展示所需的状态,draw的时候要尽可能从这里取
 */
public class ChartDataManager {
	/**
	 * Shared with drawing code; most methods here write their results into it (sizes, time range,
	 * stepTime, extremes) rather than returning them.
	 */
	private ValueHolder mValueHolder;// 初始化数值存储持有者

	/**
	 * Rebuilt in full by parseData from allDataBeans; the same list object is cleared and
	 * refilled, so references handed out by getColumnList stay current.
	 */
	private ArrayList<ColumnBean> allColumnBeans;// 纯模型数据柱列表
	/**
	 * mergeData appends or overwrites rows assuming they arrive in ascending time, and parseData
	 * relies on that order when it cuts frames.
	 */
	private ArrayList<DataBean> allDataBeans;// 纯数据类列表,分析的时候将会从这个里面分析
	private ArrayList<TypeBean> typeBeans;
	private ControlBean mControlBean;// 控制图标类数据
	private Context mContext;// 上下文对象;
	public float checkX, checkY;// x,y的坐标
	/**
	 * localEndTime is the end of the range already merged; mergeData compares each incoming batch
	 * against it to decide between append, overlap and drop.
	 */
	private long localStartTime = 0, localEndTime = 0;// 开始时间与结束时间,localStartTime没用

	// 每种时间间隔对应的秒数
	private static final int STEP_TYPE_MINUTE = 60;
	private static final int STEP_TYPE_THREE_MINUTE = 180;
	private static final int STEP_TYPE_HOUR = 3600;
	private static final int STEP_TYPE_DAY = 86400;
	// 当前展示的时间间隔类型
	public static final int CHART_TIME_TYPE_MINUTE = 3;
	public static final int CHART_TIME_TYPE_THREE_MINUTE = 4;
	public static final int CHART_TIME_TYPE_HOUR = 5;
	public static final int CHART_TIME_TYPE_DAY = 6;
	// 在展示时间间隔内的数据加载状态
	public static final int DATA_LOAD_NONE = 3;
	public static final int DATA_LOAD_ING = 4;
	public static final int DATA_LOAD_ED = 5;
	public static final int DATA_LOAD_FAILED = 6;
	public static final int DATA_LOAD_EXIT = 7;
	// 常量参数
	// K线图一次存有最多数量的数据
	private static final int MAX_DATA_AMOUNT = 4000;
	// K线图一次存有最多数量的柱数
	private static final int MAX_FRAME_AMOUNT = 60;

	/**
	 * Only the four CHART_TIME_TYPE_* values map to a step length in setChartTimeType.
	 */
	private int chartTimeType = CHART_TIME_TYPE_MINUTE;// 时间间隔类型,默认为一分钟
	private String chartSource = "OKCOIN";// 数据来源,默认是OKCOIN
	private int dataLoadingState = DATA_LOAD_NONE;// 数据加载状态,默认是未加载

	/**
	 * Set to false by stop; getRunning exposes it to whoever runs the loading loop.
	 */
	private boolean running = true;// 相当于AsyncTask的isCancel，判断线程当前是否结束

	// 用于测试回报的逻辑
	float totalMoney = 5000;
	float totalCoin = 0;
	float money = totalMoney;//当前金钱
	float coinAmount = 0;//币的数量
	float lastBuyPrice = 0;//上一次购买的价格,每次买了之后更新

	/**
	 * Description:构造函数
	 */
	public ChartDataManager(Context context, ValueHolder valueHolder) {
		mValueHolder = valueHolder;

		allColumnBeans = new ArrayList<ColumnBean>();// 只会new一次，后面清空
		allDataBeans = new ArrayList<DataBean>();
		mContext = context;

		// Sets stepTime in the ValueHolder now, so parseData has a frame width before any time
		// type is picked.
		setChartTimeType(ChartDataManager.CHART_TIME_TYPE_MINUTE);

	}

	public ValueHolder getValueHolder() {
		return mValueHolder;
	}

	// 根据屏幕尺寸计算各部件的实际尺寸
	public void initDimeons(int width, int height) {
		mValueHolder.screenHeight = height;
		mValueHolder.screenWidth = width;

		mValueHolder.maxPriceColumnWidth = mValueHolder.getAbsoluteX(10);
		mValueHolder.maxPriceColumnHeight = mValueHolder.getAbsoluteY(200);
		mValueHolder.priceBottomY = mValueHolder.getAbsoluteY(300);
		mValueHolder.scaleX = 1;
		mValueHolder.bgTitleStartX = mValueHolder.getAbsoluteX(300);
		mValueHolder.bgTitleStartY = mValueHolder.getAbsoluteY(250);
		mValueHolder.bgLoadingStartX = mValueHolder.getAbsoluteX(400);
		mValueHolder.bgLoadingStartY = mValueHolder.getAbsoluteY(250);
		mValueHolder.bgLoadingWidth = mValueHolder.getAbsoluteX(100);
		mValueHolder.depthBottomY = mValueHolder.getAbsoluteY(400);
		mValueHolder.maxDepthColumnHeight = mValueHolder.getAbsoluteY(80);
		mValueHolder.bottLineY = mValueHolder.getAbsoluteY(420);
		mValueHolder.endX = mValueHolder.getAbsoluteX(780);
		mValueHolder.leftBorder = mValueHolder.getAbsoluteX(50);
		mValueHolder.showTextPositionX = mValueHolder.getAbsoluteX(100);
		mValueHolder.showTextPositionY = mValueHolder.getAbsoluteY(80);
		// 尺寸初始化完成后再初始化控件
		initWidgets();
	}

	/**
	 * Builds the control bar and four time-type buttons laid out 100 units apart; each button's
	 * listener passes its own type constant to changeTimeType.
	 */
	private void initWidgets() {
		// 初始化控制栏和时间选择栏
		mControlBean = new ControlBean(this, mValueHolder.getAbsoluteX(10),
				mValueHolder.getAbsoluteY(0), mValueHolder.getAbsoluteX(100),
				mValueHolder.getAbsoluteY(42));
		typeBeans = new ArrayList<TypeBean>();
		TypeBean typeBean1 = new TypeBean(this,
				mValueHolder.getAbsoluteX(140), mValueHolder.getAbsoluteY(0),
				mValueHolder.getAbsoluteX(90), mValueHolder.getAbsoluteY(40),
				CHART_TIME_TYPE_MINUTE,
				new TypeBean.TimeTypeSelectListener() {

					@Override
					public void onSelect(int type) {
						changeTimeType(type);
					}
				});
		TypeBean typeBean2 = new TypeBean(this,
				mValueHolder.getAbsoluteX(240), mValueHolder.getAbsoluteY(0),
				mValueHolder.getAbsoluteX(90), mValueHolder.getAbsoluteY(40),
				CHART_TIME_TYPE_THREE_MINUTE,
				new TypeBean.TimeTypeSelectListener() {

					@Override
					public void onSelect(int type) {
						changeTimeType(type);
					}
				});
		TypeBean typeBean3 = new TypeBean(this,
				mValueHolder.getAbsoluteX(340), mValueHolder.getAbsoluteY(0),
				mValueHolder.getAbsoluteX(90), mValueHolder.getAbsoluteY(40),
				CHART_TIME_TYPE_HOUR,
				new TypeBean.TimeTypeSelectListener() {

					@Override
					public void onSelect(int type) {
						changeTimeType(type);
					}
				});
		TypeBean typeBean4 = new TypeBean(this,
				mValueHolder.getAbsoluteX(440), mValueHolder.getAbsoluteY(0),
				mValueHolder.getAbsoluteX(90), mValueHolder.getAbsoluteY(40),
				CHART_TIME_TYPE_DAY,
				new TypeBean.TimeTypeSelectListener() {

					@Override
					public void onSelect(int type) {
						changeTimeType(type);
					}
				});
		typeBeans.add(typeBean1);
		typeBeans.add(typeBean2);
		typeBeans.add(typeBean3);
		typeBeans.add(typeBean4);
	}
	
	/**
	 * Description:更改时间状态为type
	 * @param type
	 */
	private void changeTimeType(int type) {
		// Picking the type already shown does nothing, so the loaded data for it is kept.
		if (type != chartTimeType) {
			dataLoadingState = DATA_LOAD_NONE;
			setChartTimeType(type);

			// 数据清空
			mValueHolder.startTime = 2396512697000l;
			// startTime is set high and endTime to 0 so that refreshEndTime, which only widens the
			// range, takes both bounds from the first new rows.
			mValueHolder.endTime = 0;
			mValueHolder.scaleX = 1;
			mValueHolder.endX = mValueHolder.getAbsoluteX(780);
			// With localEndTime at 0, the next mergeData treats every incoming row as newer and
			// appends the whole batch.
			localEndTime = 0;
			localStartTime = 0;
			setChartMotionType(CHART_MOTION_TYPE_MOVE);
			getAllDataBeans().clear();
			getColumnList().clear();
		}
	}

	/**
	 * Same reset as changeTimeType, but run even when the type is unchanged, so the current
	 * interval starts loading from empty.
	 */
	public void reload() {
		// 和 changeTimeType 几乎一样的逻辑
		dataLoadingState = DATA_LOAD_NONE;
		setChartTimeType(chartTimeType);

		// 数据清空
		mValueHolder.startTime = 2396512697000l;
		mValueHolder.endTime = 0;
		mValueHolder.scaleX = 1;
		mValueHolder.endX = mValueHolder.getAbsoluteX(780);
		localEndTime = 0;
		localStartTime = 0;
		setChartMotionType(CHART_MOTION_TYPE_MOVE);
		getAllDataBeans().clear();
		getColumnList().clear();
	}

	/**
	 * Description:获取当前数据加载状态
	 * 
	 * @return
	 */
	public int getDataLoadState() {
		return dataLoadingState;
	}

	/**
	 * Description:设置当前数据状态
	 * 
	 * @param state
	 */
	public void setDataLoadState(int state) {
		dataLoadingState = state;
	}

	/**
	 * Description:停止线程第一步,清空数据并标记为不再运行
	 */
	public void stop() {
		// 清空数据
		mValueHolder.startTime = 2396512697000l;
		// Unlike reload, stop leaves scaleX, endX and the loading state as they are, and marks the
		// manager as not running only after the lists are cleared.
		mValueHolder.endTime = 0;
		localEndTime = 0;
		localStartTime = 0;
		setChartMotionType(CHART_MOTION_TYPE_MOVE);
		getAllDataBeans().clear();
		getColumnList().clear();
		setRunning(false);
	}

	public ChartThread.onDataRefreshListener onDataRefreshListener;

	/**
	 * Description:设置刷新监听动作
	 * 
	 * @param onDataRefreshListener
	 */
	public void setOnDataRefreshListener(
			ChartThread.onDataRefreshListener onDataRefreshListener) {
		this.onDataRefreshListener = onDataRefreshListener;
	}

	/**
	 * Description:获取图表管理类是否已经启动状态
	 * 
	 * @return
	 */
	public boolean getRunning() {
		return running;
	}

	/**
	 * Description:设置图表管理类是否已经启动
	 * 
	 * @param running
	 */
	public void setRunning(boolean running) {
		this.running = running;
	}

	/**
	 * Description:获取控制器对象
	 * 
	 * @return
	 */
	public ControlBean getControlBean() {
		return mControlBean;
	}

	/**
	 * Description:获取横行的动作选择栏的bean
	 * 
	 * @return
	 */
	public ArrayList<TypeBean> getTypeBeans() {
		return typeBeans;
	}

	/**
	 * Description:获取当前手指点下时候的x坐标
	 * 
	 * @return
	 */
	public float getCheckX() {
		return checkX;
	}

	/**
	 * Description:获得当前手指点下时候的y坐标
	 * 
	 * @return
	 */
	public float getCheckY() {
		return checkY;
	}

	/**
	 * Description:设置checkX的状态
	 * 
	 * @param x
	 */
	public void setCheckX(float x) {
		checkX = x;
	}

	/**
	 * Description:设置checkY的状态
	 * 
	 * @param y
	 */
	public void setCheckY(float y) {
		checkY = y;
	}

	public ArrayList<ColumnBean> getColumnList() {
		// The lock covers only returning the reference; reads and changes by callers happen
		// outside it, matching the mergeData note that merging does no locking.
		synchronized (allColumnBeans) {
			return allColumnBeans;
		}
	}

	public ArrayList<DataBean> getAllDataBeans() {
		synchronized (allDataBeans) {
			return allDataBeans;
		}
	}

	/**
	 * Description:融合一段新得到的数据到已经得到的数据中,并尝试着进行数据的转柱子,
	 * 这里只做处理,不做锁
	 * 
	 * @param getArray
	 */
	public void mergeData(JSONArray getArray) {

		// 开始判断数据，临时创建好数据放在getBean
		DataBean[] getBean = new DataBean[getArray.length()];
		// refreshEndTime runs on every parsed row, so the ValueHolder range covers this batch
		// before parseData uses startTime as the origin of frame 0.
		try {
			for (int i = 0; i < getArray.length(); i++) {
				JSONArray uniqueDataArray = getArray.getJSONArray(i);
				getBean[i] = new DataBean(uniqueDataArray);
				// 测量获取到的时间
				refreshEndTime(getBean[i]);
			}
		} catch (Exception e) {
			Log.e("merge error", "" + e);
			e.printStackTrace();
		}

		// 根据时间判断进来的bean和当前的allDataBean有什么关系,如果进来的时间还比localEnd早，则不录数据
		if (getBean.length > 0) {
			// The batch's first and last rows are taken as its start and end, which assumes the
			// rows come in ascending time.
			long getDataEndTime = getBean[getArray.length() - 1].time;
			long getDataStartTime = getBean[0].time;

			// A batch whose last time is not after localEndTime is dropped whole. Example: stored
			// rows end at 1120; a batch 1060..1180 goes to the overlap branch, a batch 1200..1320
			// is appended directly.
			if (getDataEndTime > localEndTime) {
				// 如果进来的数据最早的时间也大于localEnd，直接存了

				if (getDataStartTime > localEndTime) {
					for (int i = 0; i < getBean.length; i++) {
						getAllDataBeans().add(getBean[i]);
					}
				} else {
					// 当前情况，得到的数据和现有的数据有重合

					int firstInReplace = -1;
					// 从尾部往前找重叠的开始点，遇到比新数据开始时间早的就停止
					for (int i = getAllDataBeans().size() - 1; i >= 0
							&& getAllDataBeans().get(i).time >= getDataStartTime; i--) {
						firstInReplace = i;
					}
					// Example: stored times 1000, 1060, 1120 and batch 1060, 1120, 1180; the tail
					// scan stops at 1000, so firstInReplace is 1, batch rows 0 and 1 overwrite
					// indexes 1 and 2, and row 2 is appended. If no stored row is at or after the
					// batch start, it stays -1 and nothing is stored.
					if (firstInReplace > -1) {
						for (int i = 0; i < getBean.length; i++) {
							if (firstInReplace + i >= getAllDataBeans().size()) {
								// 超出现有数据范围的直接追加
								Log.e("merge", "add column");
								getAllDataBeans().add(getBean[i]);
							} else {
								getAllDataBeans().set(firstInReplace + i,
										getBean[i]);
							}
						}
					}
				}
			}
		}

		// 在这个阶段同步localStartTime和localEndTime
		localStartTime = mValueHolder.startTime;
		localEndTime = mValueHolder.endTime;

		// parseData must come first: it rebuilds the columns and their MACD values that
		// measureData then scans.
		parseData();
		measureData();
	}

	/**
	 * description:解析数据
	 */
	public void parseData() {

		// 只有现有数据超过一定的数量才开始清理当前数据
		while (getAllDataBeans().size() > MAX_DATA_AMOUNT) {
			// 第一个always最老的数据
			getAllDataBeans().remove(0);
		}

		// Before this, the oldest rows are removed until at most MAX_DATA_AMOUNT remain.
		ArrayList<ColumnBean> getColumns = new ArrayList<ColumnBean>();// 带解析的数据全部放在此
		int frameIndex = 0;
		ArrayList<DataBean> nowFrameBean = new ArrayList<DataBean>();// 当前帧的数据
		// Frame k takes beans with startTime + stepTime * k <= time < startTime + stepTime * (k + 1).
		// With startTime 1000 and stepTime 60, frame 0 takes times 1000 to 1059. A bean at 1090
		// closes frame 0 and starts frame 1; after a gap the next bean starts the frame it falls
		// in. The last frame gets its column even if it is not yet full.
		for (int i = 0; i < getAllDataBeans().size(); i++) {
			if (getAllDataBeans().get(i).time < mValueHolder.startTime
					+ mValueHolder.stepTime * (frameIndex + 1)) {
				nowFrameBean.add(getAllDataBeans().get(i));
			} else {
				// 大于本帧内容:
				// 首先解析这个frame的数据
				ColumnBean packColumnBean = packDataToColumn(nowFrameBean);
				if (packColumnBean != null) {
					getColumns.add(packColumnBean);
				}

				nowFrameBean.clear();
				// 然后这个数据开始它所在的帧
				nowFrameBean.add(getAllDataBeans().get(i));
				// After a gap, integer division places the row in its own frame: with startTime
				// 1000 and stepTime 60, a row at 1250 gives 250 / 60 = 4, so frame 4 covers 1240
				// to 1299.
				frameIndex = (int) ((getAllDataBeans().get(i).time - mValueHolder.startTime) / mValueHolder.stepTime);
			}
		}
		// 最后一帧的数据
		ColumnBean lastColumnBean = packDataToColumn(nowFrameBean);
		if (lastColumnBean != null) {
			getColumns.add(lastColumnBean);
		}

		// Columns are built in a local list and only then swapped into the shared one, so it is
		// empty only between these two calls.
		getColumnList().clear();
		getColumnList().addAll(getColumns);
		// Reads the columns just stored, so it must run after the refill.
		createMACD();
	}

	/**
	 * Description:根据每个柱的收盘价计算EMA12、EMA26、DIF和DEA
	 */
	private void createMACD() {
		final int SHORT_COUNT = 12;
		final int LONG_COUNT = 26;
		// SHORT_ALPHA is 2/13, about 0.154, and LONG_ALPHA is 2/27, about 0.074.
		final float SHORT_ALPHA = 2 / (1 + (float) (SHORT_COUNT));
		final float LONG_ALPHA = 2 / (1 + (float) (LONG_COUNT));
		// The first column seeds both EMAs with its own close, so its EMA12 and EMA26 equal the
		// close and its DIF and DEA are 0.
		float EMA12Last = 0, // 上一个EMA12;
				EMA12Today = 0, // 当前EMA12值
				EMA26Last = 0, // 上一个EMA26
				EMA26Today = 0, // 当前EMA26
				DEALast = 0, // 上一个DEA
				DIF = 0, // 当前DIF
				closeIndexToday = 0;

		for (int i = 0; i < getColumnList().size(); i++) {

			// 遍历当前帧数组成员
			ColumnBean nowBean = getColumnList().get(i);
			closeIndexToday = nowBean.getClose();
			// 有上一帧时从上一帧取值,第一帧以收盘价为起点
			if (i > 0) {
				ColumnBean lastBean = getColumnList().get(i - 1);

				EMA12Last = lastBean.getEMA12();
				EMA26Last = lastBean.getEMA26();
				DEALast = lastBean.getDEA();
			} else {
				EMA12Last = EMA26Last = closeIndexToday;
				DEALast = 0;

			}
			// 计算当前EMA12和EMA26
			EMA12Today = EMA12Last + (closeIndexToday - EMA12Last) * SHORT_ALPHA;
			EMA26Today = EMA26Last + (closeIndexToday - EMA26Last) * LONG_ALPHA;
			// DEA below weights the previous DEA by 0.8 and the new DIF by 0.2; continuing the
			// example from a previous DEA of 0, it gives about 0.21.
			nowBean.setEMA12(EMA12Today);
			nowBean.setEMA26(EMA26Today);

			// 计算DIF
			nowBean.setDIF(DIF = EMA12Today - EMA26Today);

			// 计算DEA
			nowBean.setDEA(DEALast * 8 / 10 + DIF * 2 / 10);
		}
	}

	/**
	 * Simulates trading over the columns. From index 6 on, it compares each column's EMA12 minus
	 * EMA26 with the average of that difference over the last three columns; when the current gap
	 * is larger in size and positive it buys a third of the starting money. Any column whose close
	 * is more than 5% above the last buy price sells up to totalCoin coins first. It reads column
	 * 0, so the column list must not be empty.
	 */
	private void trade() {

		ColumnBean firstBean = getColumnList().get(0);

		// The number of coins the starting money buys at the first close; sell caps each sale at
		// this times count.
		totalCoin = totalMoney / firstBean.getClose();

		for (int i = 6; i < getColumnList().size(); i++) {

			float ema12Sum = 0;
			float ema26Sum = 0;

			for (int j = 0; j < 3; j++) {
				ema12Sum += getColumnList().get(i - j).getEMA12();
				ema26Sum += getColumnList().get(i - j).getEMA26();
			}

			float diffAvg = (ema12Sum - ema26Sum) / 3;// 最近三帧DIF的平均值

			ColumnBean nowBean = getColumnList().get(i);
			nowBean.testValue = 0;

			float nowdiff = nowBean.getEMA12() - nowBean.getEMA26();

			if (lastBuyPrice != 0 && nowBean.getClose() / lastBuyPrice > 1.05f) {
				// 涨幅超过5%时全部卖出
				sell(nowBean, 1f);
			}

			if (Math.abs(nowdiff) > Math.abs(diffAvg)) {
				// 首先判断是否下降
				if (nowdiff < 0) {
					// 下降时不买入
				} else if (nowdiff > 0) {
					// 上升时买入三分之一
					buy(nowBean, 1f / 3f);
				}

			}

		}

		ColumnBean lastBean = getColumnList().get(getColumnList().size() - 1);
		Log.e("after catogre", money + "|" + coinAmount + "|"
				+ (money + coinAmount * lastBean.getClose()));

	}

	/**
	 * Example: coinAmount 3, totalCoin 10, count 1 sells min(3, 10) = 3 coins at the close.
	 * testValue 2 marks a sale column and testMoney records the portfolio value at its close.
	 */
	private void sell(ColumnBean nowBean, float count) {

		float changeAmount = Math.min(coinAmount, totalCoin * count);
		coinAmount -= changeAmount;
		money += nowBean.getClose() * changeAmount;
		if (changeAmount > 0) {
			nowBean.testValue = 2;
			nowBean.testMoney = money + nowBean.getClose() * coinAmount;
		}
	}

	/**
	 * Example: totalMoney 5000 and count 1/3 spend up to 1666.67, but never more than the money
	 * left. testValue 3 marks a buy, and lastBuyPrice feeds the 5% sell test in trade.
	 */
	private void buy(ColumnBean nowBean, float count) {

		float moneyBuy = Math.min(money, totalMoney * count);
		money -= moneyBuy;
		coinAmount += moneyBuy / nowBean.getClose();
		if (moneyBuy > 0) {
			nowBean.testValue = 3;
			nowBean.testMoney = money + nowBean.getClose() * coinAmount;
			lastBuyPrice = nowBean.getClose();
		}
	}

	/**
	 * Description:每次转入一个DataBean的时候,更新整体数据的开始时间和结束时间
	 * 
	 * @param nowBean
	 */
	public void refreshEndTime(DataBean nowBean) {
		// Only widens the range, so it spans every row seen since the last reset, including rows
		// that parseData later removes.
		if (nowBean.time > mValueHolder.endTime) {
			mValueHolder.endTime = nowBean.time;
		}
		if (nowBean.time < mValueHolder.startTime) {
			mValueHolder.startTime = nowBean.time;
		}
	}

	/**
	 * description:测量每个column的高度,并且进行标绘
	 */
	public void measureData() {
		// 100000 and 0 act as "nothing found": a ValueHolder value is overwritten below only when
		// some visible column moved the matching bound.
		float measureTop = 0;
		float measureBottom = 100000;

		float measureTopDepth = 0;

		int biggestIndex = -1;
		int smallestIndex = -1;

		float measureTopMACD12 = 0.0f;
		float measureTopMACD26 = 0.0f;
		float measureBottomMACD12 = 100000;
		float measureBottomMACD26 = 100000;

		for (int i = 0; i < getColumnList().size(); i++) {
			// 每次标绘之前,首先清除标点表
			ColumnBean nowBean = getColumnList().get(i);
			nowBean.setShowHighPoint(false);
			nowBean.setShowLowPoint(false);

			// Only on-screen columns count, so the vertical scale follows what is shown rather
			// than all loaded data.
			if (thisColumnVisible(nowBean)) {

				if (nowBean.getHigh() > measureTop) {
					biggestIndex = i;
					measureTop = nowBean.getHigh();
				}
				if (nowBean.getLow() < measureBottom) {
					smallestIndex = i;
					measureBottom = nowBean.getLow();
				}

				if (nowBean.getDepth() > measureTopDepth) {
					measureTopDepth = nowBean.getDepth();
				}

				if (nowBean.getEMA12() > measureTopMACD12) {
					measureTopMACD12 = nowBean.getEMA12();
				}
				if (nowBean.getEMA12() < measureBottomMACD12) {
					measureBottomMACD12 = nowBean.getEMA12();
				}

				if (nowBean.getEMA26() > measureTopMACD26) {
					measureTopMACD26 = nowBean.getEMA26();
				}
				if (nowBean.getEMA26() < measureBottomMACD26) {
					measureBottomMACD26 = nowBean.getEMA26();
				}

			}
		}
		// When no column is visible, the ValueHolder keeps its previous extremes instead of being
		// set to 0 or 100000. The EMA bounds are written only inside the matching price branch.
		if (measureTop != 0) {
			mValueHolder.topValue = measureTop;

			if (measureTopMACD12 != 0) {
				mValueHolder.topMACD12 = measureTopMACD12;
			}

			if (measureTopMACD26 != 0) {
				mValueHolder.topMACD26 = measureTopMACD26;
			}

		}
		if (measureBottom != 100000) {
			mValueHolder.bottomValue = measureBottom;

			if (measureBottomMACD12 != 100000) {
				mValueHolder.bottomMACD12 = measureBottomMACD12;
			}

			if (measureBottomMACD26 != 100000) {
				mValueHolder.bottomMACD26 = measureBottomMACD26;
			}

		}
		if (measureTopDepth != 0) {
			mValueHolder.maxDepth = measureTopDepth;
		}

		// 标绘最高点和最低点,最后一个柱子不标
		if (biggestIndex != -1 && biggestIndex < getColumnList().size() - 1) {
			getColumnList().get(biggestIndex).setShowHighPoint(true);
		}

		if (smallestIndex != -1 && smallestIndex < getColumnList().size() - 1) {
			getColumnList().get(smallestIndex).setShowLowPoint(true);
		}

	}

	/**
	 * Description:判断该柱是否在可见范围内
	 */
	public boolean thisColumnVisible(ColumnBean nowBean) {
		if (nowBean == null) {
			return false;
		}

		// Example: screenWidth 800, maxPriceColumnWidth 10 and scaleX 2 make a column visible when
		// realX is below 780 and greater than leftBorder.
		if (nowBean.getRealX() + mValueHolder.maxPriceColumnWidth
				* mValueHolder.scaleX < mValueHolder.screenWidth
				&& nowBean.getRealX() > mValueHolder.leftBorder) {
			return true;
		}
		return false;
	}

	/**
	 * Description:设置chart的时间间隔
	 */
	public void setChartTimeType(int type) {
		// An unknown type leaves stepTime unchanged, but it is still stored in chartTimeType
		// below.
		switch (type) {
		case CHART_TIME_TYPE_MINUTE:
			mValueHolder.stepTime = STEP_TYPE_MINUTE;
			break;
		case CHART_TIME_TYPE_THREE_MINUTE:
			mValueHolder.stepTime = STEP_TYPE_THREE_MINUTE;
			break;
		case CHART_TIME_TYPE_HOUR:
			mValueHolder.stepTime = STEP_TYPE_HOUR;
			break;
		case CHART_TIME_TYPE_DAY:
			mValueHolder.stepTime = STEP_TYPE_DAY;
			break;
		default:
			break;
		}

		chartTimeType = type;
	}

	/**
	 * 用于获取时间间隔类型
	 * 
	 * @return
	 */
	public int getChartTimeType() {
		return chartTimeType;
	}

	/**
	 * Description:设置股票品种
	 * 
	 * @param stockCode
	 */
	public void setChartSource(String stockCode) {
		chartSource = stockCode;
	}

	/**
	 * Description:获取当前股票code
	 * 
	 * @return
	 */
	public String getChartSource() {
		return chartSource;
	}

	/**
	 * 移动状态为缩进
	 */
	public static final int CHART_MOTION_TYPE_MOVE = 3;
	/**
	 * 移动状态为伸展
	 */
	public static final int CHART_MOTION_SHOW = 4;

	/**
	 * Set back to CHART_MOTION_TYPE_MOVE whenever the data is cleared.
	 */
	private int chartMotionType = CHART_MOTION_TYPE_MOVE;// 动作:默认为前后移动

	/**
	 * Description:设置图表的动作类型
	 * 
	 * @param type
	 */
	public void setChartMotionType(int type) {
		chartMotionType = type;
	}

	/**
	 * Description:获取动作
	 * 
	 * @return
	 */
	public int getChartMotionType() {
		return chartMotionType;
	}

	// 将一帧整体的bean转换成一整个柱形bean
	// 如果当前帧内没有任何数据,就返回null
	private ColumnBean packDataToColumn(ArrayList<DataBean> dataBeans) {
		// The column takes its time and open from the first row, its close from the last row, the
		// extreme high and low, and the summed depth. Example: rows (open 10, high 12, low 9,
		// close 11) and (open 11, high 11.5, low 8, close 10.5) give open 10, high 12, low 8,
		// close 10.5, and the rising flag is true because 10 < 10.5.
		if (dataBeans.size() > 0) {
			DataBean firstBean = dataBeans.get(0);

			long measureTime = firstBean.time;
			float measureHigh = firstBean.high;
			float measureLow = firstBean.low;
			float measureOpen = firstBean.open;
			float measureClose = dataBeans.get(dataBeans.size() - 1).close;
			long measureDepth = 0;
			for (int i = 0; i < dataBeans.size(); i++) {
				DataBean nowBean = dataBeans.get(i);
				if (nowBean.high > measureHigh) {
					measureHigh = nowBean.high;
				}
				if (nowBean.low < measureLow) {
					measureLow = nowBean.low;
				}
				measureDepth += nowBean.depth;

			}

			ColumnBean nowBean = new ColumnBean(this, measureTime, measureHigh,
					measureLow, measureOpen, measureClose, measureDepth,
					measureOpen < measureClose);

			return nowBean;

		} else {
			return null;
		}

	}

	/**
	 * Description:单条K线原始数据
	 */
	public class DataBean {
		private long time;// 时间戳
		private float high;// 最高价格
		private float low;// 最低价格
		private float open;// 开始价格
		private float close;// 结束价格
		private long depth;// 总成交额度

		/**
		 * Reads a row by position: time, open, high, low, close, then amount, rounded to the
		 * nearest whole number. If a field fails to parse, the fields read before it keep their
		 * values and the rest stay 0, since the exception is swallowed.
		 */
		public DataBean(JSONArray contentArray) {
			time = 0;
			high = 0;
			low = 0;
			open = 0;
			close = 0;
			depth = 0;

			try {
				time = Long.parseLong(contentArray.get(0).toString());
				open = Float.parseFloat(contentArray.get(1).toString());
				high = Float.parseFloat(contentArray.get(2).toString());
				low = Float.parseFloat(contentArray.get(3).toString());
				close = Float.parseFloat(contentArray.get(4).toString());
				depth = Math.round(Double.parseDouble(contentArray.get(5).toString()));
			} catch (Exception e) {

			}
		}
	}

}
