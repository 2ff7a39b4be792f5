/*
 * Lists one author's articles in a pull-to-refresh list that can also load further pages. The
 * author's uid and name come from the launching intent, and onStart calls loadData, which shows
 * the refresh indicator and runs onRefresh to fetch the first page. onRefresh and onLoad both
 * request pages through LoadManager and merge the results into ArticleListAdapter. After each
 * merge the item count decides whether another page may be loaded.
 */
package com.midaza.ui.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.midaza.data.ItemBean.ArticleBean;
import com.midaza.data.net.DataLoader;
import com.midaza.data.net.LoadManager;
import com.midaza.ui.adapters.ArticleListAdapter;
import com.midaza.ui.views.PTRListview;
import com.umeng.analytics.MobclickAgent;
import com.synovo.android.R;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class AuthorArticleActivity extends FragmentActivity implements PTRListview.OnRefreshListener,PTRListview.OnLoadListener{

    private ActionBar actionBar;
    private PTRListview mPtrListView;
    private ArticleListAdapter mArticleListAdapter;
    private RelativeLayout backLayout;
    private LoadManager mLoadManager;
    FragmentManager mFragmentManager;
    private String authorName = "";
    /**
     * Stays empty unless the intent supplies uid; getStringExtra can set it to null, which
     * loadData checks.
     */
    private String authoUid = "";
    /**
     * Page size for every request; only a count that is a whole number of pages lets the list load
     * more.
     */
    public static final int NEWS_ROW_LENGTH = 10;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_author_article_list);
        initIntent();
        // initData must run before initWidgets, which hands mLoadManager to the adapter.
        initData();
        initWidgets();
    }
    @Override
    public void onStart(){
        super.onStart();
        loadData();
    }
    private void initWidgets(){
        backLayout = (RelativeLayout)findViewById(R.id.actionbar_author_article_layout_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        mPtrListView = (PTRListview)findViewById(R.id.author_article_list);
        mPtrListView.setLoadEnable(true);
        mPtrListView.setRefreshEnable(true);
        mPtrListView.setonRefreshListener(this);
        mPtrListView.setOnLoadListener(this);
        mArticleListAdapter = new ArticleListAdapter(this, mLoadManager);
        mPtrListView.setAdapter(mArticleListAdapter);
        // The adapter doubles as the list's scroll listener.
        mPtrListView.setOnScrollListener(mArticleListAdapter);
    }

    private void initIntent(){
        Intent intent = getIntent();
        if(intent != null){
            authorName = intent.getStringExtra("name");
            authoUid = intent.getStringExtra("uid");
        }
    }

    private void initData(){
        mLoadManager = LoadManager.getInstance(this);
    }

    private void loadData(){
        // Only a uid longer than one character is accepted; otherwise a toast reports incomplete
        // data and nothing is requested.
        if(authoUid != null && authoUid.length() > 1){
            // onRefresh is called directly here rather than by the list, so the indicator is
            // started first.
            mPtrListView.onRefreshStart();
            this.onRefresh();
        }else{
            Toast.makeText(this, "数据不完整，加载失败，请返回重试", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoad() {
        // The current item count is passed as the start position, with a page size of
        // NEWS_ROW_LENGTH.
        mLoadManager.getAuthorArticleList(authoUid, mArticleListAdapter.getItemCount(), NEWS_ROW_LENGTH, new LoadManager.OnActionSuccessListener<DataLoader.ResultHolder>() {

            @Override
            public void onFinish(DataLoader.ResultHolder resultHolder) {
                Object result = resultHolder.getResult();
                ArrayList<ArticleBean> newsBeans = (ArrayList<ArticleBean>)result;
                mArticleListAdapter.mergeItem(4, newsBeans);
                mPtrListView.onLoadComplete();
                // Loading more stays enabled only while the count is a multiple of 10: 20 items
                // keep it on, 17 turn it off because the last page came back short, and 0 also
                // keeps it on.
                mPtrListView.setLoadEnable(mArticleListAdapter.getItemCount() % NEWS_ROW_LENGTH == 0);

            }
        }, new LoadManager.OnActionErrorListener() {
            @Override public void onError(int code) {
                // On error the list is left unchanged and only the load indicator is ended.
                mPtrListView.onLoadComplete();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Always restarts from position 0; a null result leaves the list as it was but still ends
        // the refresh indicator.
        mLoadManager.getAuthorArticleList(authoUid, 0, NEWS_ROW_LENGTH,new LoadManager.OnActionSuccessListener<DataLoader.ResultHolder>(){

            @Override
            public void onFinish(DataLoader.ResultHolder resultHolder) {
                Object result = resultHolder.getResult();
                if(result!=null){
                    ArrayList<ArticleBean> newsBeans = (ArrayList<ArticleBean>)result;
                    mArticleListAdapter.mergeItem(3, newsBeans);
                    mPtrListView.setLoadEnable(mArticleListAdapter.getItemCount() % NEWS_ROW_LENGTH == 0);
                }

                mPtrListView.onRefreshComplete();
            }
        }, new LoadManager.OnActionErrorListener(){

            @Override
            public void onError(int code) {
                mPtrListView.onRefreshComplete();
            }});
    }

    public String formate(String content){
        Document doc = Jsoup.parse(content);
        Elements pElements = doc.select("p");
        for(int i=0;i<pElements.size();i++){
            Element nowElement = pElements.get(i);
            if(!nowElement.hasText()){

            }
        }
        return content;
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
}
