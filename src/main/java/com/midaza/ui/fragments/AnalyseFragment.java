/*
 * Shows a pull-to-refresh list of analysis items, filled first from the copy cached in shared
 * preferences and then refreshed from the network through LoadManager. onStart posts a one-time
 * task that merges the cache into the adapter, starts the refresh indicator and calls onRefresh.
 * onRefresh fetches the first NEWS_ROW_LENGTH rows and saves them as the new cache. onLoad fetches
 * the next page, using the adapter's current count as the offset. After each successful fetch,
 * paging stays enabled only while the item count is a whole multiple of the page size.
 */
package com.midaza.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.midaza.data.ItemBean.AnalyseBean;
import com.midaza.data.net.DataLoader;
import com.midaza.data.net.LoadManager;
import com.midaza.ui.adapters.AnalyseListAdapter;
import com.midaza.ui.views.PTRListview;
import com.midaza.util.SharedPreferenceManager;
import com.synovo.android.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class AnalyseFragment extends BaseFragment  
implements PTRListview.OnRefreshListener,PTRListview.OnLoadListener{
	/**
	 * Rows asked for per request, and also the divisor that decides whether another page may
	 * exist.
	 */
	public final static int NEWS_ROW_LENGTH = 10;
	
	private View mView;
	private LoadManager mLoadManager;
	private AnalyseListAdapter mAnalyseListAdapter;
	private PTRListview mPtrListView;
	/**
	 * Set by the delayed startup task, so later onStart calls, such as after returning from
	 * another screen, neither reload the cache nor start another automatic refresh.
	 */
	private boolean localDataLoaded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
    @Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLoadManager = LoadManager.getInstance(getActivity());
		initListener();
		mView = inflater.inflate(R.layout.fragment_analyse, null);
		initWidgets();
		return mView;
	}
	

	private void initWidgets() {
		mPtrListView = (PTRListview)mView.findViewById(R.id.analyse_list);
		mPtrListView.setLoadEnable(true);
		mPtrListView.setRefreshEnable(true);
		mPtrListView.setonRefreshListener(this);	
		mPtrListView.setOnLoadListener(this);
		// The adapter gets this fragment's child fragment manager and is also registered below as
		// the list's scroll listener.
		mAnalyseListAdapter = new AnalyseListAdapter(getActivity(), mLoadManager,getChildFragmentManager());
		mPtrListView.setAdapter(mAnalyseListAdapter);
		mPtrListView.setOnScrollListener(mAnalyseListAdapter);
	}
	
	@Override
	public void onStart(){
		super.onStart();
        if(!localDataLoaded){
    		// The Handler is created in onStart on the main thread, so the task runs there about
    		// 100 ms later instead of inline.
    		new Handler().postDelayed(new Runnable() {
    			@Override
    			public void run() {
    		        loadLocalData();
    		        localDataLoaded = true;
    		        // The indicator is started by hand because this refresh comes from code, not
    		        // from a pull gesture.
    		        mPtrListView.onRefreshStart();
    		        onRefresh();
    			}
    		}, 100);
        }
	}
	
	private void loadLocalData(){
		ArrayList<AnalyseBean> localBeans = SharedPreferenceManager.getAnalyseList(getActivity());
        if(localBeans != null && localBeans.size() > 0){
        	// Cached rows and refreshed first pages both merge with mode 3, and load-more pages
        	// with mode 4; a null or empty cache skips the merge.
        	mAnalyseListAdapter.mergeItem(3, localBeans);
        }
	}
	
	private void initListener(){
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onLoad() {
		// The offset is the adapter's item count: with 20 items shown this asks for 10 rows
		// starting at row 20.
		mLoadManager.getAnalyseList(mAnalyseListAdapter.getItemCount(), NEWS_ROW_LENGTH, new LoadManager.OnActionSuccessListener<DataLoader.ResultHolder>(){
			@Override
			public void onFinish(DataLoader.ResultHolder resultHolder) {
				// The reply can arrive after the fragment has left its activity; with no activity
				// there is no context for the toast, so the result is dropped.
				if(getActivity() == null){
					return;
				}
				Object result = resultHolder.getResult();
				ArrayList<AnalyseBean> newsBeans = (ArrayList<AnalyseBean>)result;
				mAnalyseListAdapter.mergeItem(4, newsBeans);
				Toast.makeText(getActivity(), "加载了" + newsBeans.size() + "篇新闻", Toast.LENGTH_SHORT).show();
				mPtrListView.onLoadComplete();
				// Paging stays on only for whole pages: 20 items keep it on, while 23 means the
				// last page came back short and turns it off.
				mPtrListView.setLoadEnable(mAnalyseListAdapter.getItemCount() % NEWS_ROW_LENGTH == 0);
			}
		}, new LoadManager.OnActionErrorListener(){
			@Override
			public void onError(int status) {
				try{
					Toast.makeText(getActivity(), "新闻加载失败，网络错误", Toast.LENGTH_SHORT).show();
					mPtrListView.onLoadComplete();
				} catch(Exception e) {
					
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		mLoadManager.getAnalyseList(0, NEWS_ROW_LENGTH, new LoadManager.OnActionSuccessListener<DataLoader.ResultHolder>(){
			@Override
			public void onFinish(DataLoader.ResultHolder resultHolder) {
				Object result = resultHolder.getResult();
			    // A null result or a detached fragment skips the cache write and the merge, but
			    // the refresh indicator below is still closed.
			    if(result != null && getActivity() != null){
					ArrayList<AnalyseBean> newsBeans = (ArrayList<AnalyseBean>)result;
				    // The cache is written before the merge, so the next cold start's
				    // loadLocalData shows this first page.
				    SharedPreferenceManager.saveAnalyseList(getActivity(), newsBeans);
					mAnalyseListAdapter.mergeItem(3, newsBeans);
					Toast.makeText(getActivity(), "加载了" + newsBeans.size() + "篇新闻", Toast.LENGTH_SHORT).show();
					mPtrListView.setLoadEnable(mAnalyseListAdapter.getItemCount() % NEWS_ROW_LENGTH == 0);
			    }
				mPtrListView.onRefreshComplete();
			}
		}, new LoadManager.OnActionErrorListener(){
			@Override
			public void onError(int status) {
				try{
					Toast.makeText(getActivity(), "加载新闻失败，网络错误", Toast.LENGTH_SHORT).show();
					mPtrListView.onRefreshComplete();
				} catch(Exception e) {
					
				}
			}
		});

	}
	
	@Override
	public void onDetach() {
	    super.onDetach();

	    try {
	        // Clears the support Fragment's private child manager after detach, so a later
	        // getChildFragmentManager call builds a new manager instead of reusing the one tied to
	        // the old activity; a missing field or blocked access is rethrown as a
	        // RuntimeException.
	        Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
	        childFragmentManager.setAccessible(true);
	        childFragmentManager.set(this, null);

	    } catch (NoSuchFieldException e) {
	        throw new RuntimeException(e);
	    } catch (IllegalAccessException e) {
	        throw new RuntimeException(e);
	    }
	}
}
