/*
 * Shows a pull-to-refresh news list that first fills from a cached copy and then fetches the first
 * page from the network. The fragment is both the refresh and the load-more listener of its
 * PTRListview. onRefresh requests from offset 0, caches the result and merges it into the adapter,
 * while onLoad requests the next page starting at the adapter's current item count. After a
 * successful fetch, further loading stays enabled only while the item count is a whole multiple of
 * the page size.
 */
package com.midaza.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.midaza.data.ItemBean.NewsBean;
import com.midaza.data.net.DataLoader;
import com.midaza.data.net.LoadManager;
import com.midaza.ui.adapters.NewsListAdapter;
import com.midaza.ui.views.PTRListview;
import com.midaza.util.SharedPreferenceManager;
import com.synovo.android.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class NewsFragment extends BaseFragment implements PTRListview.OnRefreshListener, PTRListview.OnLoadListener {
	private View mView;
	private LoadManager mLoadManager;
	private NewsListAdapter mNewsListAdapter;
	private PTRListview mPtrListView;
	
	/**
	 * Page size for every news request and the divisor that decides whether another page may be
	 * requested.
	 */
	public static final int NEWS_ROW_LENGTH = 10; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onPause() {
		Log.e("###", "NewsFragment onPause!");
		// Every pause pops the top back-stack entry of the fragment manager that holds this
		// fragment.
		getFragmentManager().popBackStack();
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		Log.e("#", "#main s fragement onDestroy!");
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLoadManager = LoadManager.getInstance(getActivity());
		initListener();
		mView = inflater.inflate(R.layout.fragment_news, null);
		
		initWidgets();
		return mView;
	}

	private void initWidgets() {
		mPtrListView = (PTRListview) mView.findViewById(R.id.news_list);
		mPtrListView.setLoadEnable(true);
		mPtrListView.setRefreshEnable(true);
		mPtrListView.setonRefreshListener(this);
		mPtrListView.setOnLoadListener(this);
		mNewsListAdapter = new NewsListAdapter(getActivity(), mLoadManager, getChildFragmentManager());
		mPtrListView.setAdapter(mNewsListAdapter);
		mPtrListView.setOnScrollListener(mNewsListAdapter);
	}
	
	/**
	 * Keeps the cache-then-refresh startup from repeating on later onStart calls of the same
	 * instance.
	 */
	private boolean localDataLoaded = false;
	
	@Override
	public void onStart() {
		super.onStart();
		if(!localDataLoaded) {
			// Deferred by 100 ms; the flag is set only when the runnable runs, so a second onStart
			// inside that window posts it again.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					loadLocalData();
					localDataLoaded = true;
					// Shows the refresh header before triggering the same network refresh a pull
					// would.
					mPtrListView.onRefreshStart();
					onRefresh();
				}
			}, 100);
		}
	}
	
	private void loadLocalData() {
		ArrayList<NewsBean> localBeans = SharedPreferenceManager.getNewsList(getActivity());
		if(localBeans != null && localBeans.size() > 0) {
			mNewsListAdapter.mergeItem(3, localBeans);
		}
	}
	
	private void initListener() {
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onLoad() {
		// The adapter's item count is the start position, so with 20 items shown the request
		// starts at 20.
		mLoadManager.getNewsList(mNewsListAdapter.getItemCount(), NEWS_ROW_LENGTH, new LoadManager.OnActionSuccessListener<DataLoader.ResultHolder>() {

			@Override
			public void onFinish(DataLoader.ResultHolder resultHolder) {
				if(getActivity() != null) {
					ArrayList<NewsBean> newsBeans = (ArrayList<NewsBean>) resultHolder.getResult();
					mNewsListAdapter.mergeItem(4, newsBeans);
					Toast.makeText(getActivity(), "加载了" + newsBeans.size() + "篇新闻", Toast.LENGTH_SHORT).show();
					mPtrListView.onLoadComplete();
					// With 20 items loading stays enabled, and with 23 it is disabled because a
					// partial page is treated as the end; 0 items also keeps it enabled.
					mPtrListView.setLoadEnable(mNewsListAdapter.getItemCount() % NEWS_ROW_LENGTH == 0);
				}
			}
		}, new LoadManager.OnActionErrorListener() {
			
			@Override
			public void onError(int code) {
				// Exceptions from the toast or list call are swallowed, so this callback ends
				// quietly.
				try {
					Toast.makeText(getActivity(), "新闻加载失败，网络错误", Toast.LENGTH_SHORT).show();
					mPtrListView.onLoadComplete();
				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		mLoadManager.getNewsList(0, NEWS_ROW_LENGTH, new LoadManager.OnActionSuccessListener<DataLoader.ResultHolder> () {

			@Override
			public void onFinish(DataLoader.ResultHolder resultHolder) {
				Object result = resultHolder.getResult();
				if(result != null && getActivity() != null) {
					ArrayList<NewsBean> newsBeans = (ArrayList<NewsBean>) result;
					// Only refreshed first-page results are passed to the cache; pages from onLoad
					// are not.
					SharedPreferenceManager.saveNewsList(getActivity(), newsBeans);
					mNewsListAdapter.mergeItem(3, newsBeans);
					Toast.makeText(getActivity(), "加载了" + newsBeans.size() + "篇新闻", Toast.LENGTH_SHORT).show();
					mPtrListView.setLoadEnable(mNewsListAdapter.getItemCount() % NEWS_ROW_LENGTH == 0);
				}
				// Runs even when the result is null or the fragment has no activity, so the
				// refresh header closes on every success callback.
				mPtrListView.onRefreshComplete();
			}
		}, new LoadManager.OnActionErrorListener() {
			
			@Override
			public void onError(int code) {
				
				try {
					Toast.makeText(getActivity(), "加载新闻失败，网络错误", Toast.LENGTH_SHORT).show();
					mPtrListView.onRefreshComplete();
				} catch (Exception e) {
				}
			}
		});
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// 通过反射清空子FragmentManager的引用
		try {
			// Same reflective clearing of the base class's private child manager field as in
			// MiningFragment; a missing field or refused access is rethrown unchecked.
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
}
