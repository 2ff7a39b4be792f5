/*
 * Hosts a MarketMainFragment in its content area and offers an add button that opens the market
 * selection screen. onCreateView inflates the layout, wires the button, then attaches the child
 * fragment only if the child manager does not already hold one. The button reads a static list
 * exposed by MarketMainFragment and opens MarketSelectActivity only when that list has entries;
 * otherwise it shows a toast asking the user to try again later. onDetach clears the child manager
 * by reflection.
 */
package com.midaza.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.midaza.data.ItemBean.MarketBean;
import com.midaza.data.net.LoadManager;
import com.midaza.ui.activities.MarketSelectActivity;
import com.synovo.android.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class MarketFragment extends BaseFragment {
	private View mView;
	private LoadManager mLoadManager;
	private RelativeLayout addLayout;
	@SuppressWarnings("unused")
	private FragmentManager mFragmentManager;
	private MarketMainFragment mainFragment;
	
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
		mView = inflater.inflate(R.layout.fragment_market, null);
		initWidgets();
		initFragment();
		return mView;
	}
	

	private void initWidgets() {
		addLayout = (RelativeLayout)mView.findViewById(R.id.market_layout_index_add);
	    addLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The list is read at click time, so a tap before it has been filled, whether null
				// or empty, gets the toast instead of the new screen.
				ArrayList<MarketBean> totalBeans = MarketMainFragment.getTotalBeans();
				if(totalBeans != null && totalBeans.size() > 0){
				    Intent jumbIntent = new Intent();
					jumbIntent.setClass(getActivity(), MarketSelectActivity.class);
					getActivity().startActivity(jumbIntent);
					// Called right after startActivity so the new screen slides in from the bottom
					// while this one plays R.anim.normal.
					getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.normal);
				}else{
			    	Toast.makeText(getActivity(), "数据尚未加载完成，请稍后重试", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	
	private void initFragment(){
        // Runs after inflate, because market_layout_content lives inside mView.
        // A child kept by the child manager (restored state, or a view rebuilt from the back
        // stack) goes back into the new container by itself, so only a missing one is added.
        mFragmentManager = getChildFragmentManager();
        mainFragment = (MarketMainFragment)mFragmentManager.findFragmentById(R.id.market_layout_content);
        if(mainFragment == null){
            mainFragment = new MarketMainFragment();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.market_layout_content, mainFragment);
            fragmentTransaction.commit();
        }
	}
	
	@Override
	public void onDetach() {
	    super.onDetach();

	    try {
	        // Nulls the support Fragment's private child manager after detach, so
	        // getChildFragmentManager builds a fresh one on the next attach; reflection failures
	        // surface as RuntimeException.
	        Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
	        childFragmentManager.setAccessible(true);
	        childFragmentManager.set(this, null);

	    } catch (NoSuchFieldException e) {
	        throw new RuntimeException(e);
	    } catch (IllegalAccessException e) {
	        throw new RuntimeException(e);
	    }
	}
	
	private void initListener(){
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
