/*
 * Vertical scroll container that lets the user drag a row of its MarketListLayout to a new
 * position. startDrag shows a bitmap of the row in a separate window over the screen and marks the
 * row under the last intercepted touch. While dragging, every event is intercepted, the floating
 * bitmap follows the finger, the list scrolls at the edges, and a placeholder row stands in the
 * slot under the finger. stopDrag removes the bitmap and puts the real row where the placeholder
 * was, then asks the list to save its order 200 ms later.
 */
package com.midaza.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.midaza.util.Util;
import com.synovo.android.R;

public class MarketListScroll extends ScrollView
{
	private LayoutInflater inflater ;
	private boolean childInited = false ; 
	
	/**
	 * While true, onInterceptTouchEvent claims every event so the scroll view itself does not
	 * scroll.
	 */
	private boolean draging = false ; 
	private ViewGroup draggedLayout ;
	/**
	 * Screen y of the latest intercepted event; yInParent holds the same point in this view's
	 * coordinates and picks the row that startDrag drags.
	 */
	private int yInGlobal ; 
	private int yInParent ; 
	private ImageView dragImageView ; 
	private WindowManager windowManager ;
	private WindowManager.LayoutParams windowParams ; 
	/**
	 * One placeholder row, inflated once and moved between slots on every drag.
	 */
	private MarketItemLayout replaceItemLayout ;
	/**
	 * The floating image is positioned as if 1.2 times the row's size: offsets use a tenth of the
	 * row width and half of 1.2 times the row height.
	 */
	private static final float snapshotScale = 1.20f;
	
	private int itemHeight = 0 ;
	private int itemWidth = 0 ;
	/**
	 * Slot where the dragged row will be dropped; updated as the placeholder moves.
	 */
	private int moveIndex ; 
	
	private MarketListLayout mMarketListLayout ; 
	
	
	public MarketListScroll(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(); 
	}

	public MarketListScroll(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(); 
	}

	public MarketListScroll(Context context)
	{
		super(context);
		init(); 
	}

	
	private void init()
	{
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		// Inflated without a parent so it can later be added to the list at any index.
		replaceItemLayout = (MarketItemLayout) inflater.inflate(R.layout.market_replace_item_layout, null);
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		setMeasuredDimension(width, height);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}
	
	@Override
	public void onFinishInflate()
	{
		super.onFinishInflate(); 
		if(childInited == false)
		{
			initChild(); 
			childInited = true; 
		}
		
	}
	
	
	private void initChild()
	{
		
	}
	

	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		final int action = ev.getAction() ; 
		yInGlobal = (int) ev.getRawY() ; 
		//的到相对自己的y
		yInParent = (int) ev.getY() ;  
		
		// Compares the raw action, so a release is matched only when it comes from the first
		// pointer.
		switch(action)
		{
		case MotionEvent.ACTION_UP:
			if(draging)
			{
				stopDrag(yInParent); 
			}
			break; 
		}
		if(draging)
		{
			return true; 
		}else
		{
			return super.onInterceptTouchEvent(ev) ; 
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction() ;
		
		if (dragImageView != null && draging)
		{
			switch (action)
			{
			case MotionEvent.ACTION_DOWN:
				break ; 
			case MotionEvent.ACTION_MOVE:
				int moveY = (int) ev.getY() ; 
				onDrag(moveY, (int)ev.getRawY()) ; 
				break ; 
			case MotionEvent.ACTION_UP:
				stopDrag((int) ev.getY());
				break ; 
			// Any other action, including cancel, ends the drag.
			default:
				stopDrag((int) ev.getY()) ;
				break;
			}
			return true ; 
		}
		
		return super.onTouchEvent(ev); 
	}
	
	
	
	/**
	 * Expects the list to be this view's only child, and expects startDrag to follow an
	 * intercepted event, since the row is chosen from its yInParent.
	 */
	public void startDrag(Bitmap bm, int y)
	{
		draging = true ; 
		// A drag still showing is torn down first, so only one overlay exists.
		if(dragImageView != null)
		{
			windowManager.removeView(dragImageView);
			dragImageView = null ; 
			draggedLayout.setBackgroundColor(0);
		}
		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP;
		// itemWidth and itemHeight come from the latest getChildIndexFromPosition call and start
		// at 0. With width 1000 and height 200, the image sits 100 px left of the edge and its top
		// 120 px above y.
		windowParams.x = -(int) (itemWidth * (snapshotScale - 1) / 2) ;
		windowParams.y = y - (int) (itemHeight * snapshotScale / 2);;

		windowParams.width = LayoutParams.WRAP_CONTENT;
		windowParams.height = LayoutParams.WRAP_CONTENT;

		// The overlay takes no focus or touches, so events keep coming to this view.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.windowAnimations = 0;

		ImageView iv = new ImageView(getContext());
		iv.setImageBitmap(bm);
		windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(iv, windowParams);
		dragImageView = iv;
		// The row under the finger at the last intercepted event is the one dragged.
		mMarketListLayout = (MarketListLayout) getChildAt(0);
		moveIndex = getChildIndexFromPosition(yInParent);
		draggedLayout = (ViewGroup) mMarketListLayout.getChildAt(moveIndex);
	}
	
	
	private void onDrag(int y, int rawY) {
		
		if(y < 0)
		{
			// A finger above the top scrolls up by a sixth of the overshoot, so -60 gives -10;
			// below the bottom it scrolls down by half.
			int delta = y / 6 ; 
			smoothScrollBy(0, delta);
		}else if(y > getHeight())
		{
			int delta = (y - getHeight()) / 2 ;
			smoothScrollBy(0, delta);
		}
		this.postInvalidate() ;
		if (dragImageView != null)
		{
			windowParams.alpha = 0.8f ; 
			// Moves the image to keep its middle at the finger's screen y.
			windowParams.y = rawY - (int) (itemHeight * snapshotScale / 2) ;
			windowManager.updateViewLayout(dragImageView, windowParams);
		}
		
		try{
		// The dragged row leaves the list on the first move; later calls find it already gone, and
		// any exception is ignored.
		mMarketListLayout.removeView(draggedLayout); 
		}catch(Exception e)
		{
			
		}
		// Indexes outside the list's current children leave the placeholder and moveIndex where
		// they are.
		int shouldIndex = this.getChildIndexFromPosition(y) ;
		if(shouldIndex != -1)
		{
			// The placeholder, and so the drop, goes only into slots that already exist.
			if(shouldIndex >= 0 && shouldIndex < mMarketListLayout.getChildCount())
			{
				moveIndex = shouldIndex ; 
				insertLayoutAt(replaceItemLayout, shouldIndex);
			}
		}
	}
	
	private void insertLayoutAt(ViewGroup layout, int index)
	{
		try{
			// Taking the view out first lets the same view move between slots, because addView
			// rejects a view that still has a parent.
			mMarketListLayout.removeView(layout) ;
		}catch(Exception e)
		{
			
		}
		mMarketListLayout.addView(layout, index); 
	}
	private void stopDrag(int y) {
		if (dragImageView != null) {
			windowManager.removeView(dragImageView);
			dragImageView = null ; 
			draggedLayout.setBackgroundColor(0);
		}
		draggedLayout.destroyDrawingCache(); 
		
		// Replaces the placeholder with the real row at the last chosen slot.
		if(moveIndex != -1)
		{
		
			try{
				mMarketListLayout.removeView(replaceItemLayout);
			}catch(Exception e)
			{
				
			}
			insertLayoutAt(draggedLayout, moveIndex);
		}
		
		// The save is posted 200 ms later on this thread's looper, after the row is back in place.
		new Handler().postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				mMarketListLayout.saveStockList(); 
				
			}
			
		}, 200) ; 
		draging = false ;
		
		
	}
	private int getChildIndexFromPosition(int y) {
		// Fallback sizes, used only when the list is empty.
		itemHeight = (int) Util.dipToPx(70, getResources());
		itemWidth = Util.getScreenWidth(getResources()) ; 
		
		if(mMarketListLayout.getChildCount() != 0)
		{
			itemHeight = mMarketListLayout.getChildAt(0).getHeight() ; 
			itemWidth = mMarketListLayout.getChildAt(0).getWidth();
			
		}
		
		// row under y, counting the rows scrolled out of view
		int targetIndex = (getScrollY() + y) / itemHeight ;
		
		
		
		// With scrollY 300, y 150 and rows 200 px tall, the index is 450 / 200 = 2.
		return targetIndex ; 
		
		
	}
	
	
	
}
