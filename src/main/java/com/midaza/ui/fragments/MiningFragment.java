/*
 * Shows BTC and LTC mining statistics on one screen. Both coins are fetched in parallel through
 * the shared LoadManager each time the view is created or the refresh area is tapped. refreshData
 * resets the shared flags and counter, starts a rotating animation, and fires two requests whose
 * callbacks fill the matching half of the layout through loadMineBean. Each callback bumps
 * loadAmount, and setLoading stops the animation and shows a summary toast once both requests have
 * reported. The fetched beans are kept so that tapping a coin's calculator area can hand them to
 * MineCalActivity, but only while that coin's flag is set.
 */
package com.midaza.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.midaza.data.ItemBean.MineBean;
import com.midaza.data.net.DataLoader;
import com.midaza.data.net.LoadManager;
import com.midaza.ui.activities.MineCalActivity;
import com.synovo.android.R;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MiningFragment extends BaseFragment {
	private View mView;
	private LoadManager mLoadManager;
	private FragmentManager mFragmentManager;
	
	/**
	 * Last successfully fetched beans; they stay from an earlier refresh until a new success
	 * replaces them, and they are what enterCal passes on.
	 */
	private MineBean btcBean;
	private MineBean ltcBean;
	/**
	 * Set only by a successful callback and cleared at the start of every refresh, so enterCal
	 * refuses to open a calculator while that coin's request is pending.
	 */
	private boolean btcLoaded = false;
	private boolean ltcLoaded = false;
	/**
	 * Counts how many of the two requests have reported back in the current refresh; setLoading
	 * acts only when it equals 2.
	 */
	private int loadAmount = 0;
	
	private RelativeLayout refreshLayout;
	private RelativeLayout btcCalLayout;
	private RelativeLayout ltcCalLayout;
	private Animation circleAnimation;
	
	private TextView btcUpdateTimeTextView;
	private TextView btcTotalAmountTextView;
	private TextView btcBlockAmountTextView;
	private TextView btcCalAbilityTextView;
	private TextView btcBlockTimeTextView;
	private TextView btcDifficilityTextView;
	private TextView btcNextDiffBlockTextView;
	private TextView btcNextDiffTimeTextView;
	private TextView btcNextDiffPercentTextView;
	
	private TextView ltcUpdateTimeTextView;
	private TextView ltcTotalAmountTextView;
	private TextView ltcBlockAmountTextView;
	private TextView ltcCalAbilityTextView;
	private TextView ltcBlockTimeTextView;
	private TextView ltcDifficilityTextView;
	private TextView ltcNextDiffBlockTextView;
	private TextView ltcNextDiffTimeTextView;
	private TextView ltcNextDiffPercentTextView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Order matters: the load manager must exist and the widgets must be looked up before
		// refreshData, because it uses mLoadManager and touches refreshLayout and the text views.
		mLoadManager = LoadManager.getInstance(getActivity());
		initListener();
		mView = inflater.inflate(R.layout.fragment_mining, null);
		initWidgets();
		initFragment();
		refreshData();
		return mView;
	}
	
	/**
	 * 初始化控件
	 */
	private void initWidgets() {
		circleAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.circle_anim);
		
		refreshLayout = (RelativeLayout)mView.findViewById(R.id.mining_layout_refresh);
		// Tapping the refresh area restarts both requests even if earlier ones are still running;
		// all their callbacks hit the same counter.
		refreshLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				refreshData();
			}
		});
		btcCalLayout = (RelativeLayout)mView.findViewById(R.id.mining_layout_cal_BTC);
		ltcCalLayout = (RelativeLayout)mView.findViewById(R.id.mining_layout_cal_LTC);
		btcCalLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				enterCal(MineBean.COIN_TYPE_BTC);
			}
		});
		ltcCalLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				enterCal(MineBean.COIN_TYPE_LTC);
			}
		});
		
		btcUpdateTimeTextView = (TextView)mView.findViewById(R.id.mining_text_btc_update_time);
		btcTotalAmountTextView = (TextView)mView.findViewById(R.id.mining_text_btc_total_amount);
		btcBlockAmountTextView = (TextView)mView.findViewById(R.id.mining_text_btc_block_amount);
		btcCalAbilityTextView = (TextView)mView.findViewById(R.id.mining_text_btc_cal_ability);
		btcBlockTimeTextView = (TextView)mView.findViewById(R.id.mining_text_btc_block_time);
		btcDifficilityTextView = (TextView)mView.findViewById(R.id.mining_text_btc_difficulty);
		btcNextDiffBlockTextView = (TextView)mView.findViewById(R.id.mining_text_btc_next_diff_block);
		btcNextDiffBlockTextView = (TextView)mView.findViewById(R.id.mining_text_btc_next_diff_block);
		btcNextDiffTimeTextView = (TextView)mView.findViewById(R.id.mining_text_btc_next_diff_time);
		btcNextDiffPercentTextView = (TextView)mView.findViewById(R.id.mining_text_btc_next_diff_percent);
		
		ltcUpdateTimeTextView = (TextView)mView.findViewById(R.id.mining_text_ltc_update_time);
		ltcTotalAmountTextView = (TextView)mView.findViewById(R.id.mining_text_ltc_total_amount);
		ltcBlockAmountTextView = (TextView)mView.findViewById(R.id.mining_text_ltc_block_amount);
		ltcCalAbilityTextView = (TextView)mView.findViewById(R.id.mining_text_ltc_cal_ability);
		ltcBlockTimeTextView = (TextView)mView.findViewById(R.id.mining_text_ltc_block_time);
		ltcDifficilityTextView = (TextView)mView.findViewById(R.id.mining_text_ltc_difficulty);
		ltcNextDiffBlockTextView = (TextView)mView.findViewById(R.id.mining_text_ltc_next_diff_block);
		ltcNextDiffBlockTextView = (TextView)mView.findViewById(R.id.mining_text_ltc_next_diff_block);
		ltcNextDiffTimeTextView = (TextView)mView.findViewById(R.id.mining_text_ltc_next_diff_time);
		ltcNextDiffPercentTextView = (TextView)mView.findViewById(R.id.mining_text_ltc_next_diff_percent);
		
		// Placeholder until a successful callback overwrites it with the update time.
		btcUpdateTimeTextView.setText("Loading...");
		ltcUpdateTimeTextView.setText("Loading...");
	}
	
	/**
	 * 初始化fragment管理器
	 */
	private void initFragment() {
		// Obtains the child manager and commits an empty transaction; nothing is added to it in
		// this class.
		mFragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.commit();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// 通过反射清空子FragmentManager的引用
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * 将数据显示在屏幕上
	 * @param nowBean
	 */
	private void loadMineBean(MineBean nowBean) {
		// Routes on the bean's own type; a type matching neither constant leaves the screen
		// untouched.
		switch(nowBean.getType()) {
		case MineBean.COIN_TYPE_BTC:
			// Reads btcBean rather than nowBean, so it relies on the caller storing the bean in
			// the field first, as refreshData's callbacks do.
			Log.e("load btc", "btc" + btcBean.getPrice());
			
			Date curDate =  new Date(System.currentTimeMillis());
			// The timestamp is the device clock at display time, not a time taken from the data; a
			// callback at 14:07 on 5 March shows 03.05 14:07 after the label.
			SimpleDateFormat formatter = new SimpleDateFormat("MM.dd HH:mm ");
			String showDateString = "数据更新时间：" + formatter.format(curDate);
			
			btcUpdateTimeTextView.setText(showDateString);
			// The empty-string prefix turns the getter's value into text; if a getter returned an
			// int, setText would treat it as a resource id instead.
			btcTotalAmountTextView.setText(""+ nowBean.getMarketCap());
			btcBlockAmountTextView.setText("" + nowBean.getBlockAmount());
			btcCalAbilityTextView.setText("" + nowBean.getHashRate() +
					nowBean.getHashRateUnit());
			btcBlockTimeTextView.setText(nowBean.getPerBlockSpeed());
			btcDifficilityTextView.setText("" + nowBean.getDifficulty());
			//TODO 这里我也没想好时间是显示时间还是按什么算的，等后面改吧
			btcNextDiffBlockTextView.setText("("+ nowBean.getNextDifficulty()+")");
			btcNextDiffPercentTextView.setText(nowBean.getDiffGrowPercent());
			break;
		case MineBean.COIN_TYPE_LTC:
			Log.e("load ltc", "ltc" + ltcBean.getPrice());
			
			Date curDate2 =  new Date(System.currentTimeMillis());
			SimpleDateFormat formatter2 = new SimpleDateFormat("MM.dd HH:mm ");
			String showDateString2 = "数据更新时间:" + formatter2.format(curDate2);
			
			ltcUpdateTimeTextView.setText(showDateString2);
			ltcTotalAmountTextView.setText(""+ nowBean.getMarketCap());
			ltcBlockAmountTextView.setText("" + nowBean.getBlockAmount());
			ltcCalAbilityTextView.setText("" + nowBean.getHashRate() +
					nowBean.getHashRateUnit());
			ltcBlockTimeTextView.setText(nowBean.getPerBlockSpeed());
			ltcDifficilityTextView.setText("" + nowBean.getDifficulty());
			//TODO 这里我也没想好时间是显示时间还是按什么算的，等后面改吧
			ltcNextDiffBlockTextView.setText("("+ nowBean.getNextDifficulty()+")");
			ltcNextDiffPercentTextView.setText(nowBean.getDiffGrowPercent());
			break;
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * 请求数据
	 */
	private void refreshData() {
		// Reset before issuing the requests so results from the previous round do not count toward
		// this one.
		btcLoaded = false;
		ltcLoaded = false;
		loadAmount = 0;
		startLoading();
		mLoadManager.getMineData(MineBean.COIN_TYPE_BTC, new LoadManager.OnActionSuccessListener<DataLoader.ResultHolder>() {

			@Override
			public void onFinish(DataLoader.ResultHolder t) {
				Log.e("mine get result", "" + t.getResultString());
				// A null result, or a fragment no longer attached to an activity, leaves the flag,
				// counter and screen unchanged for this response.
				if(t.getResult() != null && getActivity() != null) {
					btcBean = (MineBean)t.getResult();
					loadMineBean(btcBean);
					btcLoaded = true;
					loadAmount ++;
					setLoading();
				}
			}
			
		}, new LoadManager.OnActionErrorListener() {
			
			@Override 
			public void onError(int code) {
				Log.e("mine data get error", "" + code);
				// Failures still count toward the total so the animation can stop once the other
				// request finishes; only the setLoading call is skipped without an activity.
				loadAmount ++;
				if(getActivity() != null) {
					setLoading();
				}
			}
		});
		
		mLoadManager.getMineData(MineBean.COIN_TYPE_LTC, new LoadManager.OnActionSuccessListener<DataLoader.ResultHolder>() {

			@Override
			public void onFinish(DataLoader.ResultHolder t) {
				// Same pattern as the BTC request, writing to the LTC bean and flag.
				if(t.getResult() != null && getActivity() != null) {
					ltcBean = (MineBean)t.getResult();
					loadMineBean(ltcBean);
					loadAmount ++;
					ltcLoaded = true;
					setLoading();
				}
			}
			
		}, new LoadManager.OnActionErrorListener() {
			
			@Override 
			public void onError(int code) {
				Log.e("mine data get error", "" + code);
				loadAmount ++;
				if(getActivity() != null) {
					setLoading();
				}
			}
		});
	}
	
	private void startLoading() {
		// Any exception from the view animation is swallowed, so it never interrupts the refresh.
		try {
			refreshLayout.startAnimation(circleAnimation);
		} catch (Exception e) {
		}
	}
	
	private void stopLoading() {
		try {
			refreshLayout.clearAnimation();
		} catch (Exception e) {
		}
	}
	
	/**
	 * 进入比特币计算器页面
	 * @param type 3为BTC，4为LTC
	 */
	private void enterCal(int type) {
		switch(type) {
		case MineBean.COIN_TYPE_BTC:
			if(btcLoaded) {
				Intent jumbIntent = new Intent();
				jumbIntent.setClass(getActivity(), MineCalActivity.class);
				// The bean is sent under the key "mine"; putExtra accepts it only because MineBean
				// is Parcelable or Serializable.
				jumbIntent.putExtra("mine", btcBean);
				getActivity().startActivity(jumbIntent);
			} else {
				Toast.makeText(getActivity(), "BTC数据加载失败", Toast.LENGTH_SHORT).show();
			}
			break;
		case MineBean.COIN_TYPE_LTC:
			if(ltcLoaded) {
				Intent jumbIntent = new Intent();
				jumbIntent.setClass(getActivity(), MineCalActivity.class);
				jumbIntent.putExtra("mine", ltcBean);
				getActivity().startActivity(jumbIntent);
			} else {
				Toast.makeText(getActivity(), "LTC数据加载失败", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
	private void setLoading() {
		// Only a count of 2 does anything. If BTC succeeds (count 1, nothing happens) and LTC then
		// fails (count 2), the animation stops and, since only btcLoaded is true, the BTC-only
		// toast appears. If both fail, the animation stops with no toast.
		switch (loadAmount) {
		case 2:
			stopLoading();
			if (btcLoaded && ltcLoaded) {
				Toast.makeText(getActivity(), "数据加载完成", Toast.LENGTH_SHORT).show();
			} else {
				if(btcLoaded) {
					Toast.makeText(getActivity(), "BTC加载成功", Toast.LENGTH_SHORT).show();
				} else if(ltcLoaded) {
					Toast.makeText(getActivity(), "LTC数据加载成功", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}
	
	private void initListener() {
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
