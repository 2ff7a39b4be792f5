/*
 * Lets the user pick market entries to add to the saved list. It shows every bean from
 * MarketMainFragment.getTotalBeans() except those whose stock code is already saved, grouped by
 * item type under header rows sorted by type. The search box narrows the list by name and type
 * substring, or by getSelling prefix. OK posts the adapter's selected beans as a ListInsertEvent
 * on EventBus, and both OK and back finish with a slide-out animation.
 */
package com.midaza.ui.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.midaza.data.ItemBean.MarketBean;
import com.midaza.data.event.ListInsertEvent;
import com.midaza.data.net.LoadManager;
import com.midaza.ui.adapters.MarketSelectAdapter;
import com.midaza.ui.fragments.MarketMainFragment;
import com.midaza.ui.views.PTRListview;
import com.midaza.util.SharedPreferenceManager;
import com.umeng.analytics.MobclickAgent;
import com.synovo.android.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MarketSelectActivity extends FragmentActivity implements PTRListview.OnRefreshListener, PTRListview.OnLoadListener {

    private PTRListview mPtrListView;
	private MarketSelectAdapter mMarketSelectAdapter;
	private LoadManager mLoadManager; 
	public final static int NEWS_ROW_LENGTH = 10;
	FragmentManager mFragmentManager;
	
	private RelativeLayout backLayout;
	private RelativeLayout okLayout;
	/**
	 * Holds the saved beans keyed by stock code; loadData rebuilds it on each onStart, and setData
	 * reads it to skip entries already chosen.
	 */
	private HashMap<String, MarketBean> selectedHashMap; 
    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;
     
    private ClearEditText mClearEditText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_market_list);
		
		// initData must come before initWidgets, because the adapter is built with mLoadManager.
		initIntent();
		initData(); 
		initWidgets();
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		  
		//根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				filterData(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
	}

	/** 
	 * @Title: filterData 
	 * @Description: 根据输入框中的值来过滤数据并更新ListView 
	 */
	private void filterData(String filterStr){
		// Empty input shows the full list. Otherwise the lowercased input must occur anywhere in
		// the lowercased CN name joined with the item type, or be a prefix of getSelling for that
		// text. Example: "bt" keeps a bean whose name plus type contains "bt".
		ArrayList<MarketBean> filterDateList = new ArrayList<MarketBean>();
		
		if(TextUtils.isEmpty(filterStr)){
			filterDateList = MarketMainFragment.getTotalBeans(); 
		}else{
			filterDateList.clear();
			String s = filterStr.toLowerCase();
			for(MarketBean sortModel : MarketMainFragment.getTotalBeans()){
				String name = sortModel.getCNName() + sortModel.getItemType(); 
				name = name.toLowerCase();
				if(name.indexOf(s.toString()) != -1 || characterParser.getSelling(name).startsWith(s.toString())){
					filterDateList.add(sortModel);
				}
			}
		}
		
		setData(filterDateList);
	}

	
	
	
	private void loadData() {
			ArrayList<MarketBean> allArrayList = MarketMainFragment.getTotalBeans();
			ArrayList<MarketBean> selectedArrayList = SharedPreferenceManager.getStockList(getApplicationContext(), false);
			selectedHashMap = new HashMap<String, MarketBean>();
			
			for(int i = 0; i < selectedArrayList.size(); i++) {
				MarketBean nowBean = selectedArrayList.get(i);
				selectedHashMap.put(nowBean.getStockCode(), nowBean);
			}
		  

			setData(allArrayList);
	}
	

	/**
	 * Skips beans whose stock code is already selected and buckets the rest by item type. The type
	 * keys are then sorted in natural String order, and a header bean built from the type string
	 * is put before each bucket. Example: types B with [b1] and A with [a1, a2] give [header A,
	 * a1, a2, header B, b1]; an empty input gives an empty list.
	 */
	private void setData(ArrayList<MarketBean> allArrayList) {
		HashMap<String, ArrayList<MarketBean>> holderHashMap = new HashMap<String, ArrayList<MarketBean>>();
		
		for(int i = 0; i < allArrayList.size(); i++) {
			MarketBean nowBean = allArrayList.get(i);
			
			if(!this.selectedHashMap.containsKey(nowBean.getStockCode())) {
				if(holderHashMap.containsKey(nowBean.getItemType())) {
					holderHashMap.get(nowBean.getItemType()).add(nowBean);
				} else {
					ArrayList<MarketBean> newCoinTypeList = new ArrayList<MarketBean>();
					newCoinTypeList.add(nowBean);
					holderHashMap.put(nowBean.getItemType(), newCoinTypeList);
				}
			}
		}
		
		ArrayList<MarketBean> displayedArrayList = new ArrayList<MarketBean>();
		List<String> coinTypeList = new ArrayList<String>(holderHashMap.keySet());
		Collections.sort(coinTypeList);
		
		for(int i = 0; i < coinTypeList.size(); ++i) {
			String nowCoinTypeString = coinTypeList.get(i);

			ArrayList<MarketBean> nowCoinType = holderHashMap.get(nowCoinTypeString);
			if(nowCoinType.size() > 0){
				nowCoinType.add(0, new MarketBean(nowCoinTypeString));

				displayedArrayList.addAll(nowCoinType);
			}
		}
		mMarketSelectAdapter.mergeItem(3, displayedArrayList);
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		// Reloading on every start rebuilds the list from the saved selection each time the screen
		// becomes visible.
		this.loadData();
	}

	private void initWidgets() {
		this.okLayout = (RelativeLayout)this.findViewById(R.id.market_select_layout_ok);
		this.backLayout = (RelativeLayout)this.findViewById(R.id.market_select_layout_back);
		this.backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MarketSelectActivity.this.finish();
			}
		});
		
		mPtrListView = (PTRListview) this.findViewById(R.id.market_list);
		this.okLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// If the adapter returns null, no event is posted, but the activity still
				// finishes.
				ArrayList<MarketBean> selectedArrayList = MarketSelectActivity.this.mMarketSelectAdapter
						.getSelectedBeans();

				if(selectedArrayList != null) {
					ListInsertEvent event = new ListInsertEvent(selectedArrayList);
					EventBus.getDefault().post(event);
				}

				MarketSelectActivity.this.finish();
				
			}
		});
		mMarketSelectAdapter = new MarketSelectAdapter(this, mLoadManager);
		mPtrListView.setAdapter(mMarketSelectAdapter);
		// Pull-to-refresh and load-more are turned off, which is why onLoad and onRefresh do
		// nothing.
		mPtrListView.setLoadEnable(false);
		mPtrListView.setRefreshEnable(false);
		
	}

	/**
	 * 
	 * @Title: initIntent @Description: 初始化意图
	 */
	private void initIntent() {
		getIntent();
	}

	/**
	 * 
	 * @Title: initData @Description: 初始化数据
	 */
	private void initData() {
		mLoadManager = LoadManager.getInstance(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		//初始化友盟统计
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onLoad() {
	}

	@Override
	public void onRefresh() {

	}
	
	@Override
	public void finish(){
		super.finish();
		this.overridePendingTransition(R.anim.normal,
				R.anim.slide_out_to_bottom);
	}
}
