/*
 * Shows a pull-to-refresh list of articles, filled first from the list cached in shared
 * preferences and then refreshed through LoadManager's main-article request. A one-time task
 * posted from onStart merges the cache, shows the refresh indicator and calls onRefresh. onRefresh
 * fetches and caches the first page. onLoad appends further pages, using the adapter's item count
 * as the offset. Each successful fetch re-evaluates whether paging may continue by checking the
 * item count against NEWS_ROW_LENGTH.
 */
package com.midaza.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.midaza.data.ItemBean.ArticleBean;
import com.midaza.data.net.DataLoader;
import com.midaza.data.net.LoadManager;
import com.midaza.ui.adapters.ArticleListAdapter;
import com.midaza.ui.views.PTRListview;
import com.midaza.util.SharedPreferenceManager;
import com.synovo.android.R;

import java.util.ArrayList;

public class ArticleFragment extends BaseFragment  
implements PTRListview.OnRefreshListener,PTRListview.OnLoadListener{
	/**
	 * Page size for each request and the divisor for the "more pages" test.
	 */
	public final static int NEWS_ROW_LENGTH = 10;
	
	private View mView;
	private LoadManager mLoadManager;
	private ArticleListAdapter mArticleListAdapter;
	private PTRListview mPtrListView;
	/**
	 * Becomes true inside the delayed task, so the cache load and the automatic first refresh
	 * happen once per fragment instance.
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
		mView = inflater.inflate(R.layout.fragment_article, null);
		initWidgets();
		return mView;
	}
	

	private void initWidgets() {
		mPtrListView = (PTRListview)mView.findViewById(R.id.article_list);
		mPtrListView.setLoadEnable(true);
		mPtrListView.setRefreshEnable(true);
		mPtrListView.setonRefreshListener(this);	
		mPtrListView.setOnLoadListener(this);
		mArticleListAdapter = new ArticleListAdapter(getActivity(), mLoadManager);
		mPtrListView.setAdapter(mArticleListAdapter);
		mPtrListView.setOnScrollListener(mArticleListAdapter);
	}
	
	
	private void initListener(){
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onStart(){
		super.onStart();
        if(!localDataLoaded){
    		// Posted 200 ms later on the main thread, because the Handler is created here in
    		// onStart.
    		new Handler().postDelayed(new Runnable() {
    			@Override
    			public void run() {
    		        loadLocalData();
    		        localDataLoaded = true;
    		        // Started explicitly so the user sees a refresh in progress even though no
    		        // pull gesture triggered it.
    		        mPtrListView.onRefreshStart();
    		        onRefresh();
    			}
    		}, 200);
        }
	}
	
	private void loadLocalData(){
		ArrayList<ArticleBean> localBeans = SharedPreferenceManager.getArticleList(getActivity());
        if(localBeans != null && localBeans.size() > 0){
        	// Mode 3 is used for cache and first-page results, and mode 4 for appended pages;
        	// nothing is merged when the cache is null or empty.
        	mArticleListAdapter.mergeItem(3, localBeans);
        }
	}
	
	@Override
	public void onLoad() {
		// With 30 articles shown this requests 10 rows starting at row 30.
		mLoadManager.getMainArticleList(mArticleListAdapter.getItemCount(), NEWS_ROW_LENGTH, new LoadManager.OnActionSuccessListener<DataLoader.ResultHolder>(){
			@Override
			public void onFinish(DataLoader.ResultHolder resultHolder) {
                // Drops the reply if the fragment is no longer attached, since the toast needs the
                // activity as its context.
                if(getActivity() == null){
                	return ;
                }
				Object result = resultHolder.getResult();
				ArrayList<ArticleBean> newsBeans = (ArrayList<ArticleBean>)result;
				Toast.makeText(getActivity(), "加载了" + newsBeans.size() + "篇文章", Toast.LENGTH_SHORT).show();
				mArticleListAdapter.mergeItem(4, newsBeans);
				mPtrListView.onLoadComplete();
				// 10 items keep paging on, while 15 turn it off; an empty list also keeps it on,
				// because 0 % 10 == 0.
				mPtrListView.setLoadEnable(mArticleListAdapter.getItemCount() % NEWS_ROW_LENGTH == 0);
			}
		}, new LoadManager.OnActionErrorListener(){
			@Override
			public void onError(int status) {
				try{
	                Toast.makeText(getActivity(), "加载文章失败，网络错误", Toast.LENGTH_SHORT).show();
					mPtrListView.onLoadComplete();
				} catch(Exception e) {
					
				}
			}
		});
	}

	@Override
    public void onRefresh() {
        mLoadManager.getMainArticleList(0, NEWS_ROW_LENGTH, new LoadManager.OnActionSuccessListener<DataLoader.ResultHolder>(){
            @Override
            public void onFinish(DataLoader.ResultHolder resultHolder) {
                Object result = resultHolder.getResult();
                // When the result is null or the fragment is detached, nothing is cached or
                // merged, but the indicator below is still closed.
                if(result != null && getActivity() != null){
                    ArrayList<ArticleBean> newsBeans = (ArrayList<ArticleBean>)result;
                    // Saved first, so loadLocalData can show this page on the next start.
                    SharedPreferenceManager.saveArticleList(getActivity(), newsBeans);
                    Toast.makeText(getActivity(), "加载了" + newsBeans.size() + "篇文章", Toast.LENGTH_SHORT).show();
                    mArticleListAdapter.mergeItem(3, newsBeans);
                    mPtrListView.setLoadEnable(mArticleListAdapter.getItemCount() % NEWS_ROW_LENGTH == 0);
                }
                // Runs on every success callback, with or without data, so the pull indicator
                // closes.
                mPtrListView.onRefreshComplete();
            }
        }, new LoadManager.OnActionErrorListener(){
            @Override
            public void onError(int status) {
                try{
                    Toast.makeText(getActivity(), "加载文章失败，网络错误", Toast.LENGTH_SHORT).show();
                    mPtrListView.onRefreshComplete();
                } catch(Exception e) {
                    
                }
            }
        });

    }
}
