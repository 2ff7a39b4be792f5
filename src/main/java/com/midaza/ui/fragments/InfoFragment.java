/*
 * Hosts three child fragments (NewsFragment, ArticleFragment, AnalyseFragment) in a swipeable
 * pager, with three header layouts acting as tab buttons. initWidgets wires each header to move
 * the pager to its page. It then builds the child fragments and passes them to a pager adapter
 * backed by the child fragment manager. Page changes come back through onPageSelected, which marks
 * only the matching header as selected. onDetach clears the child manager by reflection, so a
 * reattached instance starts with a fresh one.
 */
package com.midaza.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.midaza.ui.adapters.SFragmentPagerAdapter;
import com.midaza.ui.views.SViewPager;
import com.synovo.android.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class InfoFragment extends BaseFragment 
implements  ViewPager.OnPageChangeListener{
	private SViewPager mPager;
	private SFragmentPagerAdapter mAdapter;
	/**
	 * Pages are stored in index order, 0 NewsFragment, 1 ArticleFragment, 2 AnalyseFragment; the
	 * header clicks and onPageSelected both depend on this order.
	 */
	private ArrayList<android.support.v4.app.Fragment> pagerItemList = null;
	@SuppressWarnings("unused")
	private ArticleFragment articleFragment;
	@SuppressWarnings("unused")
	private AnalyseFragment analyseFragment;
	private NewsFragment newsFragment;
	private View mView;
	private RelativeLayout newsIndexLayout;
	private RelativeLayout articleIndexLayout;
	private RelativeLayout analyseLayout;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.e("###", "info onCreateView!");
		mView = inflater.inflate(R.layout.fragment_info, null);  
		initWidgets();
		return mView;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("###", "info onCreate!");
    }
    
    /**
     * Queues one pop per back-stack entry. Because pops run later, the count does not shrink
     * inside the loop. It then removes every pager fragment in a single transaction.
     */
    private void removeChildFrag() {
        FragmentTransaction t = getChildFragmentManager().beginTransaction();
        FragmentManager fm = getChildFragmentManager();
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            fm.popBackStack();
        }
        for(Fragment tmp : pagerItemList) {
           t.remove(tmp);
        }
        t.commit();
    }
	
	@Override
    public void onDestroyView() {
		Log.e("###", "#main info onDestroyView!");
        super.onDestroyView();
    }
	
	 @Override
    public void onPause() {
        Log.e("###", "info onPause!");
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.e("###", "info onResume!");
        super.onResume();
    }

    @Override
    public void onDestroy() {
        Log.e("###", "info onDestroy!");
        super.onDestroy();
    }
	
	private void initWidgets(){
		newsIndexLayout = (RelativeLayout)mView.findViewById(R.id.info_layout_index_left);
		articleIndexLayout = (RelativeLayout)mView.findViewById(R.id.info_layout_index_middle);
		analyseLayout = (RelativeLayout)mView.findViewById(R.id.info_layout_index_right);
        // The listeners read mPager only when clicked, by which time it has been assigned further
        // down in this method.
        newsIndexLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				mPager.setCurrentItem(0);
			}
        	
        });
        articleIndexLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				mPager.setCurrentItem(1);
			}
        	
        });
        analyseLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				mPager.setCurrentItem(2);
			}
        	
        });
        
        // The first header starts selected because the pager opens on page 0; onPageSelected keeps
        // the headers in step after that.
        newsIndexLayout.setSelected(true);
        
        mPager = (SViewPager) mView.findViewById(R.id.info_pager);  
        pagerItemList = new ArrayList<android.support.v4.app.Fragment>();
        newsFragment = new NewsFragment();  
        articleFragment = new ArticleFragment(); 
        analyseFragment = new AnalyseFragment(); 
        pagerItemList.add(newsFragment);  
        pagerItemList.add(articleFragment);
        pagerItemList.add(analyseFragment);
        // Using the child fragment manager nests the pages inside this fragment, so they follow
        // its lifecycle rather than the activity's.
        mAdapter = new SFragmentPagerAdapter(getChildFragmentManager(), pagerItemList);  
        mPager.setAdapter(mAdapter);  
        mPager.setOnPageChangeListener(this);
        mPager.setPageMargin(10);  
        mPager.setPageMarginDrawable(R.color.pageDivider);  
        // A limit of 3 covers both other pages, so all three stay created while swiping, and each
        // keeps its loaded list and its one-time startup flag.
        mPager.setOffscreenPageLimit(3);
        mPager.setOnPageChangeListener(this);
	}
	
	private void initListener(){
		
	}
	
	public ViewPager getViewPage(){
		return mPager;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.e("##", "#main info onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Positions 0 to 2 select exactly one header; any other position leaves the headers as
		// they were.
		switch(position){
		case 0:
			newsIndexLayout.setSelected(true);
			analyseLayout.setSelected(false);
			articleIndexLayout.setSelected(false);
			break;
		case 1:
			articleIndexLayout.setSelected(true);
			analyseLayout.setSelected(false);
			newsIndexLayout.setSelected(false);
			break;
		case 2:
			analyseLayout.setSelected(true);
			articleIndexLayout.setSelected(false);
			newsIndexLayout.setSelected(false);
			break;
		}
		
	}
	
	@Override
	public void onDetach() {
		Log.e("###", "info onDetach!");
	    super.onDetach();

	    try {
	        // Clears the private child manager field so a later attach creates a new manager;
	        // reflection failures are rethrown as RuntimeException.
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
