/*
 * Shows a scrolling market list beside a detail panel for one selected market, with a small price
 * chart. onStart posts a delayed task that starts a LoadThread. While the run flag is set, that
 * thread sends a message to loadHandler whenever more than LOAD_DATA_STEP_TIME has passed, and the
 * handler calls onRefresh on the handler's thread. onRefresh fetches the market list through
 * LoadManager, fills or updates the adapter, refreshes the selected market's panel and stores the
 * list in the static localBeans. Picking a row in the adapter fills the panel and requests chart
 * data for that market.
 */
package com.midaza.ui.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphView.GraphViewData;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.GraphViewSeries.GraphViewSeriesStyle;
import com.jjoe64.graphview.GraphViewStyle;
import com.jjoe64.graphview.LineGraphView;
import com.midaza.data.ItemBean.MarketBean;
import com.midaza.data.net.DataLoader.ResultHolder;
import com.midaza.data.net.LoadManager;
import com.midaza.data.net.LoadManager.OnActionErrorListener;
import com.midaza.data.net.LoadManager.OnActionSuccessListener;
import com.midaza.ui.activities.ChartActivity;
import com.midaza.ui.adapters.MarketListAdapter;
import com.midaza.ui.views.AutoResizeTextView;
import com.midaza.ui.views.MarketItemHScrollView;
import com.midaza.ui.views.MarketListView;
import com.midaza.util.SharedPreferenceManager;
import com.midaza.util.Util;
import com.synovo.android.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class MarketMainFragment extends BaseFragment {
	/**
	 * Minimum gap in milliseconds between two refresh messages; LoadThread compares elapsed time
	 * against it.
	 */
	private static final int LOAD_DATA_STEP_TIME = 3000;
	
	private View mView;
	private GraphView mGraphView;
	
	private MarketListView mMarketListView;
	private MarketListAdapter mMarketListAdapter;
	private LoadManager mLoadManager;
	
	private TextView nameTV;
	private TextView coinTypeTV;
	private TextView priceTV;
	private LinearLayout chartLayout;
	private TextView depthTV;
	private AutoResizeTextView lowTV;
	private AutoResizeTextView highTV;
	private AutoResizeTextView buyTV;
	private AutoResizeTextView sellTV;
	private TextView diffTV;
	private ImageView indexIV;
	
	private MarketBean selectedBean;
	
	private GraphViewStyle mGraphViewStyle;
	/**
	 * Static, so it outlives this fragment and is shared by all instances; it stays null until the
	 * first successful refresh, and it is also passed back into getMarketList.
	 */
	private static ArrayList<MarketBean> localBeans;
	
	/**
	 * Loop condition for LoadThread; the start task sets it true before starting the thread, and
	 * onStop clears it.
	 */
	private boolean run=false;
	private LoadThread mLoadThread;
	/**
	 * The delayed start posted by onStart, taken back by onStop if it has not run yet.
	 */
	private Runnable startLoadRunnable;
	/**
	 * Makes the stored stock list merge only on the first start of this instance, not on every
	 * return from onStop.
	 */
	private boolean localDataLoaded = false;
	/**
	 * Time of the last refresh message. Because it keeps its value across stops, a restart within
	 * 3000 ms of the last send waits out the rest of that gap.
	 */
	private long lastLoadTime = 0;
	/**
	 * The anonymous Handler binds to the looper of the thread that constructs the fragment, so
	 * onRefresh and the delayed start task both run there and not on LoadThread.
	 */
	Handler loadHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			onRefresh();
		};
	};
	/**
	 * Checks every 30 ms instead of sleeping the whole step, so clearing run ends the loop within
	 * about 30 ms. Example: lastLoadTime 10000, now 13031, difference 3031 > 3000, so one message
	 * is sent and lastLoadTime becomes 13031.
	 */
	public class LoadThread extends Thread{
		public void run() {
			while(run){
				if(System.currentTimeMillis()-lastLoadTime>LOAD_DATA_STEP_TIME){
					Message msg = new Message();
					loadHandler.sendMessage(msg);
					lastLoadTime = System.currentTimeMillis();
				}
				try {
					// Any interruption is swallowed; only the run flag stops the loop.
					sleep(30);
				} catch (Exception e) {
				}
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mLoadManager = LoadManager.getInstance(getActivity());
		
		mView = inflater.inflate(R.layout.market_main_fragment, null);
		
		// Must run before the views and adapter are used by selection or refresh code.
		initWidgets();
		initListener();
		
		return mView;
	}
	
	/**
	 * Called by the adapter with the market the user picked.
	 */
	public static interface ItemSelectListener{
		void onSelect(MarketBean marketBean);
	}
	/**
	 * Returns the list from the most recent successful refresh, or null before one has finished.
	 */
	public static ArrayList<MarketBean> getTotalBeans(){
		return localBeans;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// A new task on each start, kept in the field so onStop can cancel it if the 500 ms delay
		// has not passed.
		startLoadRunnable = new Runnable() {
			@Override
			public void run() {
				// 延迟初始化
				mLoadThread = new LoadThread();
				// Set before start so the new thread's loop does not exit at once.
				run = true;
				mLoadThread.start();
				Log.e("onStart", "localDataLoaded:"+localDataLoaded);
				if(!localDataLoaded){
					loadInitialData();
					localDataLoaded = true;
				}
			}
		};
		loadHandler.postDelayed(startLoadRunnable, 500);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Stops the polling loop, or its start if still pending. The next onStart creates a fresh
		// thread.
		loadHandler.removeCallbacks(startLoadRunnable);
		run = false;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	private void initWidgets() {
		// Placeholder graph; setChartData swaps in a new LineGraphView every time data arrives.
		mGraphView = new LineGraphView(getActivity(), "");
		mMarketListView = (MarketListView)mView.findViewById(R.id.market_list);
		mMarketListAdapter = new MarketListAdapter(getActivity(), mLoadManager, 
				new ItemSelectListener() {
					@Override
					public void onSelect(
							com.midaza.data.ItemBean.MarketBean marketBean) {
						// A null pick is ignored and the previous selection stays.
						if(marketBean!=null){
							selectedBean = marketBean;
							selectMarket(selectedBean);
						}
					}
				});
		
		mMarketListView.setAdapter(mMarketListAdapter);
		
		mMarketListView.setOnScrollListener(mMarketListAdapter);
		
		//Market detail view
		nameTV = (TextView)mView.findViewById(R.id.market_main_text_stock_code);
		coinTypeTV = (TextView)mView.findViewById(R.id.market_main_text_coin_type);
		priceTV = (TextView)mView.findViewById(R.id.market_main_text_price);
		chartLayout = (LinearLayout)mView.findViewById(R.id.market_main_layout_chart);
		depthTV = (TextView)mView.findViewById(R.id.market_main_text_depth);
		lowTV = (AutoResizeTextView)mView.findViewById(R.id.market_main_text_low);
		highTV = (AutoResizeTextView)mView.findViewById(R.id.market_main_text_high);
		buyTV = (AutoResizeTextView)mView.findViewById(R.id.market_main_text_buy);
		sellTV = (AutoResizeTextView)mView.findViewById(R.id.market_main_text_sell);
		diffTV = (TextView)mView.findViewById(R.id.market_main_text_diff);
		indexIV = (ImageView)mView.findViewById(R.id.market_main_img_index);
		
		chartLayout.removeAllViews();
		chartLayout.addView(mGraphView);
		
		// Labels and grid are fully transparent and text size is 0, so the chart draws only the
		// line.
		mGraphViewStyle = new GraphViewStyle();
		mGraphViewStyle.setVerticalLabelsColor(Color.parseColor("#00ffffff"));
		mGraphViewStyle.setGridColor(Color.parseColor("#00ffffff"));
		mGraphViewStyle.setVerticalLabelsWidth(1);
		mGraphViewStyle.setTextSize(0);
		mGraphView.setGraphViewStyle(mGraphViewStyle);
		
	}
	
	private void initListener() {
		
	}
	
	private void loadInitialData() {
		// Merged with the same first argument, 3, that onRefresh uses for the first live list.
		ArrayList<MarketBean> localArrayList = SharedPreferenceManager.getStockList(getActivity(),false);
		mMarketListAdapter.mergeItem(3, localArrayList);
	}
	
	/**
	 * Fills the panel and reloads the chart; updateMarket refreshes only the text.
	 */
	private void selectMarket(MarketBean bean) {
		if(bean!=null){
			setWidgetData(bean);
			loadChartData();
		}
	}
	
	private void setWidgetData(MarketBean bean) {
		nameTV.setText(bean.getCNName());
		coinTypeTV.setText(bean.getItemType());
		priceTV.setText(Util.getPriceString(bean,7));
		String depthString = Util.getClipped(bean.getVol(),9, 7);
		depthTV.setText(depthString);
		// Each price gets the tail that Util derives from the market's price currency as a prefix.
		String lowString = Util.getMarketTail(bean.getPriceCurrentcy())+bean.getLow();
		String highString = Util.getMarketTail(bean.getPriceCurrentcy())+bean.getHigh();
		String buyString = Util.getMarketTail(bean.getPriceCurrentcy())+bean.getBuy();
		String sellString = Util.getMarketTail(bean.getPriceCurrentcy())+bean.getSell();
		lowTV.setText(lowString);
		highTV.setText(highString);
		buyTV.setText(buyString);
		sellTV.setText(sellString);
		BigDecimal diffBigDecimal = bean.getDiff();
		if(diffBigDecimal ==null){
			diffBigDecimal = BigDecimal.ZERO;
		}
		// The change is truncated toward zero to 4 decimals, turned into a float string and
		// clipped by Util. Example: 12.34567 becomes 12.3456 before clipping.
		String diffString = Util.getClipped(diffBigDecimal.setScale(4, BigDecimal.ROUND_DOWN).floatValue()+"", 6, 4);
		
		// The sign picks icon and colour; a null diff was replaced by zero above, so it shows the
		// middle icon.
		if(diffBigDecimal.compareTo(BigDecimal.ZERO)>0){
			indexIV.setBackgroundResource(R.drawable.price_up);
			diffTV.setTextColor(getActivity().getResources().getColor(R.color.market_increase_text_color));
		}else if(diffBigDecimal.compareTo(BigDecimal.ZERO)<0){
			indexIV.setBackgroundResource(R.drawable.price_down);
			diffTV.setTextColor(getActivity().getResources().getColor(R.color.market_decrease_text_color));
		}else{
			indexIV.setBackgroundResource(R.drawable.price_middle);
			diffTV.setTextColor(getActivity().getResources().getColor(R.color.market_text_color));
		}
		diffTV.setText(Util.getMarketTail(bean.getPriceCurrentcy())+diffString);
	}
	
	/**
	 * Used by refresh so live prices update without reloading the chart.
	 */
	private void updateMarket(MarketBean bean) {
		if(bean!=null){
			setWidgetData(bean);
		}
	}
	
	private void loadChartData() {
		// A single point at the origin clears the old market's chart while the request is in
		// flight.
		GraphViewData[] graphData = {new GraphViewData(0, 0)};
		setChartData(graphData);
		// Asks for 24 points at hour resolution for the selected stock code. Results arriving
		// after the fragment has lost its activity are dropped, and errors are ignored, so the
		// placeholder stays.
		mLoadManager.getChartData(selectedBean.getStockCode(), "hour", 24, new OnActionSuccessListener<ResultHolder>() {
			@Override
			public void onFinish(ResultHolder t) {
				if(getActivity()!=null){
					GraphViewData[] chartData = (GraphViewData[])t.getResult();
					if(chartData!=null){
						setChartData(chartData);
					}	
				}
			}
		}, new OnActionErrorListener() {
			
			@Override
			public void onError(int errorCode) {
				
			}
		});
	}
	
	/**
	 * Builds a fresh graph view each call, applies the shared style and replaces whatever
	 * chartLayout held. Tapping it opens ChartActivity with the selected stock code, or shows a
	 * toast when nothing is selected yet.
	 */
	private void setChartData(GraphViewData[] graphData) {
		GraphViewSeriesStyle graphViewSeriesStyle = 
				new GraphViewSeriesStyle(Color.argb(255, 255,255,255), 4);
		GraphViewSeries viewSeries = new GraphViewSeries("", 
				graphViewSeriesStyle,
				graphData);
		mGraphView = new LineGraphView(getActivity(), "");
		mGraphView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(selectedBean!=null){
					Intent jumbIntent = new Intent();
					jumbIntent.setClass(getActivity(), ChartActivity.class);
					jumbIntent.putExtra("stockCode", selectedBean.getStockCode());
					getActivity().startActivity(jumbIntent);
				}else{
					Toast.makeText(getActivity(), "数据还未加载完成", Toast.LENGTH_LONG).show();
				}
			}
		});
		mGraphView.setGraphViewStyle(mGraphViewStyle);
		chartLayout.removeAllViews();
		chartLayout.addView(mGraphView);
		mGraphView.addSeries(viewSeries);
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void onRefresh() {
		// Skips this cycle while the adapter is busy, a row scrolls horizontally or the list is
		// dragged. The next attempt comes with the next message, about 3000 ms later.
		if(mMarketListAdapter.isBusy()||MarketItemHScrollView.isScrolling()||mMarketListView.isDragging()){
			return;
		}
		
		mMarketListAdapter.setLoading(true);
		mLoadManager.getMarketList(localBeans, new OnActionSuccessListener<ResultHolder>() {
			@Override
			public void onFinish(ResultHolder t) {

				Object result = t.getResult();
				if(result!=null&&getActivity()!=null){
					// Checked again because the user may have started scrolling while the request
					// ran; the result is then discarded.
					if(mMarketListAdapter.isBusy()||MarketItemHScrollView.isScrolling()||mMarketListView.isDragging()){
						return;
					}
					ArrayList<MarketBean> resultBeans = (ArrayList<MarketBean>)result;
					@SuppressWarnings("unchecked")
					HashMap<String, MarketBean> resultHashMap = (HashMap<String, MarketBean>)t.getExtra("resultMap");
					
					// Swaps in the fresh bean with the same stock code so the panel follows live
					// prices.
					if(selectedBean!=null&&resultHashMap.containsKey(selectedBean.getStockCode())){
						selectedBean = resultHashMap.get(selectedBean.getStockCode());
						updateMarket(selectedBean);
					}
					mMarketListAdapter.setLoading(false);
					// On first display, builds the list from these codes in this fixed order. Each
					// code takes the first bean with an equal stock code, and codes missing from
					// the result are skipped. Example: if BSBTCUSD is absent, 15 beans are merged,
					// then the list is saved.
					if(!mMarketListAdapter.firstDataDisplayed){
						ArrayList<String> resultBeansInit = new ArrayList<String>();
						resultBeansInit.add("OKSPBTCCNY");
						resultBeansInit.add("HBSPBTCCNY");
						resultBeansInit.add("BCBTCCNY");
						resultBeansInit.add("BEBTCUSD");
						resultBeansInit.add("BSBTCUSD");
						
						resultBeansInit.add("OKSPLTCCNY");
						resultBeansInit.add("HBSPLTCCNY");
						resultBeansInit.add("BCSPLTCCNY");
						resultBeansInit.add("BELTCUSD");
						resultBeansInit.add("BELTCBTC");
						
						resultBeansInit.add("B3SPDOGCNY");
						resultBeansInit.add("BRDOGECNY");
						resultBeansInit.add("B3SPBTSXCNY");
						resultBeansInit.add("B3SPBTSXBTC");
						resultBeansInit.add("51STSFSBTC");
						resultBeansInit.add("M7STASICMINER");
						
						ArrayList<MarketBean> initialArrayList = new ArrayList<MarketBean>();
						for(int j=0;j<resultBeansInit.size();j++){
							String stockCode = resultBeansInit.get(j);
							for(int i=0;i<resultBeans.size();i++){
								MarketBean nowBean = resultBeans.get(i);
								if(nowBean.getStockCode().equals(stockCode)){
									initialArrayList.add(nowBean);
									break;
								}
							}
						}
						
						
						mMarketListAdapter.mergeItem(3, initialArrayList);
						mMarketListAdapter.saveStockList();
					}else{
						// Later refreshes update existing rows from the map keyed by stock code.
						mMarketListAdapter.updateData(resultHashMap);
					}
					
					// Stored last, so the next request receives this list.
					localBeans = resultBeans;
				}
				
			}
		}, new OnActionErrorListener() {
			
			@Override
			public void onError(int errorCode) {
				
			}
		});		
	}
	/**
	 * Case-insensitive substring test against a fixed set of fragments. Example: "OKSPBTCCNY"
	 * lowercases to "okspbtccny", which contains "ok", so it returns true.
	 */
	private boolean firstConatin(String str){
		boolean result = false;
		if(str.toLowerCase().contains("ok")||str.toLowerCase().contains("beltc")
				||str.toLowerCase().contains("bebtc")||str.toLowerCase().contains("hbsp")
				||str.toLowerCase().contains("bsbtc")||str.toLowerCase().contains("bsltc")
				||str.toLowerCase().contains("bcbtc")||str.toLowerCase().contains("bcspltc")
				||str.toLowerCase().contains("51")||str.toLowerCase().contains("chbtc")
				||str.toLowerCase().contains("chltc")){
			result = true;
		}
		return result;
	}
}
