/*
 * Fills a column of MarketItemLayout rows with market beans and refreshes them as new quotes
 * arrive. loadData reads the saved stock list, sizes the row count to match, and binds listeners.
 * setListData then takes one of two paths. If loadData found no saved beans, it fills rows by
 * position. Otherwise it merges a map of fresh quotes, keyed by stock code, into the beans the
 * rows already hold. The first row's bean is sent to the select listener once, on whichever of
 * these paths runs first.
 */
package com.midaza.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.midaza.data.ItemBean.MarketBean;
import com.midaza.ui.fragments.MarketMainFragment;
import com.midaza.util.SharedPreferenceManager;
import com.synovo.android.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Vertical list whose MarketItemLayout rows come from inflation. Beans are written into existing
 * rows; loadInitialData inflates rows only when the saved list has more beans than rows.
 */
public class MarketListLayout extends LinearLayout
{
	private LayoutInflater inflater ;
	private boolean childInited = false ;
	/**
	 * Set once the first row has been reported to the select listener, so later refreshes do not
	 * select it again.
	 */
	private boolean firstDataDisplayed = false ;
	/**
	 * True only after loadInitialData filled rows from a non-empty saved list; it decides which
	 * path setListData takes.
	 */
	private boolean dataFilled = false ;
	
	private MarketListView.ItemLongClickListener mItemLongClickListener ;
	
	public MarketListLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle) ;
		init() ; 
	}

	public MarketListLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs) ;
		init(); 
	}

	public MarketListLayout(Context context)
	{
		super(context) ;
		init(); 
	}
	
	private MarketMainFragment.ItemSelectListener mItemSelectListener ;
	
	private void init()
	{
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	}
	
	@Override
	public void onFinishInflate()
	{
		super.onFinishInflate(); 
		
		//not init data here
	}
	
	private void loadInitialData()
	{
		ArrayList<MarketBean> stockList = SharedPreferenceManager.getStockList(getContext(), false);
		
		// With no saved beans the existing rows are left as they are, and setListData will fill
		// them by position.
		if(stockList.size() == 0)
		{
			dataFilled = false ; 
			
			return ; 
		}
		if(getChildCount() > stockList.size())
		{
			// Surplus rows go from the top: with 5 rows and 3 saved beans, row 0 is removed twice,
			// leaving the last 3.
			while(getChildCount() > stockList.size())
			{
				this.removeViewAt(0); 
			}
		}else if(getChildCount() < stockList.size())
		{
			while(stockList.size() > getChildCount())
			{
				Log.d("loadInitialData", "loadInitialData ! "); 
				// Passing this as root with attach false gives the new row this layout's layout
				// params before addView.
				this.addView(inflater.inflate(R.layout.market_replace_item_layout, this, false));
			}
		}
			
		for(int i = 0 ; i < this.getChildCount(); i++)
		{
			// Every child must be a MarketItemLayout for these casts.
			MarketItemLayout nowItemLayout = (MarketItemLayout)this.getChildAt(i);
			MarketBean nowBean = stockList.get(i); 
			nowItemLayout.setMarketBean(nowBean);
		}
		
		dataFilled  = true ; 
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);	
		int height = MeasureSpec.getSize(heightMeasureSpec);
				
		setMeasuredDimension(width, height);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		if(childInited == false)
		{
			childInited = true; 
		}
		
	}
	
	public void loadData()
	{
		loadInitialData(); 
		bindChild();
	}
	
	private void bindChild()
	{
		for(int i = 0 ; i < this.getChildCount() ; i ++)
		{
			MarketItemLayout nowChild = (MarketItemLayout) this.getChildAt(i);
			// No right-action listener is passed here, so the rows' scroll views get null; the
			// index is the row's current position.
			nowChild.setListeners(mItemSelectListener, mItemLongClickListener, null, i);
		}
		
	}
	
	public void setItemSelectListener(MarketMainFragment.ItemSelectListener listener)
	{
		mItemSelectListener = listener ; 
	}
	
	
	public void setItemLongClickListener(MarketListView.ItemLongClickListener listener)
	{
		mItemLongClickListener = listener ; 
	}
	
	
	
	private void updateData(HashMap<String, MarketBean> resultHashMap)
	{
		
		
		for(int i = 0 ; i < this.getChildCount(); i ++)
		{
			MarketItemLayout nowItemLayout = (MarketItemLayout) this.getChildAt(i);
			MarketBean tempBean = nowItemLayout.getMarketBean();
			// mItemSelectListener must be set before the first refresh.
			if(i == 0 && firstDataDisplayed == false) 
			{
				mItemSelectListener.onSelect(tempBean);
				firstDataDisplayed = true ; 
			}
			// Rows whose stock code is missing from the map keep their bean as is.
			MarketBean updateBean = resultHashMap.get(tempBean.getStockCode());
			if(updateBean != null)
				tempBean.updateData(updateBean);
			
			// Only rows whose bean reports a change are redrawn.
			if(tempBean.getDataChanged() )
			{
				nowItemLayout.updateData();
			}
		}
	}
	
	public void setListData(ArrayList<MarketBean> listData, HashMap<String, MarketBean> resultHashMap)
	{
		// Beans beyond the number of existing rows are dropped, since addCell only writes into
		// rows already present.
		if(dataFilled == false)
		{
			for(int i = 0 ; i < listData.size() ; i++)
			{
				MarketBean nowBean = listData.get(i);
				addCell(nowBean, i) ;
			}
		}else
		{
			updateData(resultHashMap); 
		}
		
		// Rebinding after each update keeps each row's index equal to its current position.
		bindChild(); 
	}
	
	private void addCell(MarketBean bean, int index)
	{
		if(index == 0 && firstDataDisplayed == false) 
		{
			mItemSelectListener.onSelect(bean);
			firstDataDisplayed = true ; 
		}
		
		if(this.getChildCount() > index)
		{
			MarketItemLayout nowItemLayout = (MarketItemLayout) this.getChildAt(index); 
			nowItemLayout.setMarketBean(bean) ; 
		}
	}
	
	
	public void saveStockList()
	{
	}
	private void removeCell(int index)
	{
		this.removeViewAt(index); 
		this.removeViewAt(index);
	}
}
