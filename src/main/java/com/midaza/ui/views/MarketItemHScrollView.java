/*
 * Makes a horizontally scrolling row snap between two positions: closed at scroll offset 0, and
 * open at rightWidth, which uncovers a panel on the right. onInterceptTouchEvent records where a
 * press starts. onTouchEvent feeds each event to a VelocityTracker, and when a gesture ends it
 * compares the finger position with that start and passes the direction and capped velocity to
 * determineScroll, which picks openRight or closeRight. Both animate the scroll and tell the
 * RightActionListener. A static isScrolling flag, shared by every instance, is kept current by
 * onScrollChanged and the touch handlers.
 */
package com.midaza.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;

import com.midaza.util.Util;

@SuppressLint("NewApi")
public class MarketItemHScrollView extends HorizontalScrollView { 

	
	/**
	 * Static, so one flag serves all rows. It is true after a scroll step of 2 px or more, and
	 * false once a gesture ends or the offset stays unchanged for 1000 ms.
	 */
	private static boolean isScrolling = false ;
	private boolean rightOpened = false ; 
	private int rightWidth = 0 ; 
	/**
	 * Margin past either end that a release must cross to change state; see determineScroll.
	 */
	private int slopWidth = 0 ; 
	private boolean childInited = false ; 
	private float lastMotionX = 0 ; 
	private OnLongClickListener mOnLongClickListener ; 
	private int lastScrollX = 0; 
	/**
	 * Velocity cap in pixels per second, passed to computeCurrentVelocity.
	 */
	private int maxSpeed = 500;
	
	WidthLayout folderLayout;
	private OnClickListener mOnClickListener;
	private MarketItemLayout.RightActionListener mRightActionListener ; 
	
	private VelocityTracker mVelocityTracker;
	
	public MarketItemHScrollView(Context context) {
		super(context);
		
	}

	public MarketItemHScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}

	public MarketItemHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);	
		int height = MeasureSpec.getSize(heightMeasureSpec);
				
		setMeasuredDimension(width, height);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		height = this.getMeasuredHeight();
		width = this.getMeasuredWidth(); 
		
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
	/**
	 * Keeps the listener instead of registering it with the view, so a click is reported only by
	 * the tap check in onTouchEvent.
	 */
	@Override
	public void setOnClickListener(OnClickListener onClickListener)
	{
		mOnClickListener = onClickListener; 
	}
	

	/**
	 * Stored here rather than passed to the view's own long-click handling.
	 */
	@Override
	public void setOnLongClickListener(OnLongClickListener onLongClickListener)
	{
		mOnLongClickListener = onLongClickListener; 
	}
	private void initChild()
	{
		// The open offset is 145 run through Util.dipToPx; openRight and sharplyOpenRight scroll
		// to it.
		rightWidth = (int) Util.dipToPx(145, getResources()); 
		slopWidth = 40 ;
		
		
		invalidate(); 
		
	}
	
	
	@SuppressLint("Recycle")
	private void initVelocityTrackerIfNotExists() {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
	}
	
	@SuppressLint("Recycle")
	private void initOrResetVelocityTracker() {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		} else {
			mVelocityTracker.clear();
		}
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		final int action = ev.getAction();
        final float x = ev.getX();
        
        
        switch (action & MotionEvent.ACTION_MASK) {     
        
        case MotionEvent.ACTION_DOWN:
        	// Start of the gesture; onTouchEvent compares each release position with it to get the
        	// swipe direction and to detect a tap.
        	lastMotionX = x; 
        	break; 
       
        }   
		return super.onInterceptTouchEvent(ev); 
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		
		initVelocityTrackerIfNotExists();
		// The event is recorded before the switch so the velocity read on release includes it.
		mVelocityTracker.addMovement(ev);
		boolean open = true ; 
		boolean toSuper = true; 
		final int action = ev.getAction();
        final float x = ev.getX();
        
        
        
        switch (action & MotionEvent.ACTION_MASK) {     
        
        case MotionEvent.ACTION_DOWN:
        	// A new gesture starts with an empty tracker; an existing one is cleared.
        	initOrResetVelocityTracker();

            break;
        case MotionEvent.ACTION_MOVE:
        	break ;
        case MotionEvent.ACTION_UP:
        	isScrolling = false;
        	// Releases do not reach HorizontalScrollView, so its own fling does not compete with
        	// the snap that determineScroll starts.
        	toSuper = false; 
        	// A release where the gesture started is a tap on the row.
        	if(mOnClickListener != null && Math.abs(x - lastMotionX) < ViewConfiguration.get(getContext()).getScaledTouchSlop())
        		mOnClickListener.onClick(this);
        	// A finger ending right of where it started means a swipe to close, otherwise to open;
        	// equal positions count as open.
        	if(x > lastMotionX)
        		open = false; 
        	else
        		open = true; 
			VelocityTracker velocityTracker = mVelocityTracker;
			// Units of 1000 give pixels per second, and the result is clamped to plus or minus
			// 500.
			velocityTracker.computeCurrentVelocity(1000, maxSpeed);
        	determineScroll(open, velocityTracker.getXVelocity());
        	isScrolling = false;
        	// The gesture is over, so the pooled tracker goes back until the next touch.
        	mVelocityTracker.recycle();
        	mVelocityTracker = null;
        	break ;
        // Another finger lifted: the row snaps as on release, but the tracker is kept because the
        // remaining pointer still reports movement.
        case MotionEvent.ACTION_POINTER_UP:
        	isScrolling = false;
        	toSuper = false;
        	if(x > lastMotionX)
        		open = false; 
        	else
        		open = true; 
			VelocityTracker velocityTrackerPointer = mVelocityTracker;
			velocityTrackerPointer.computeCurrentVelocity(1000, maxSpeed);
        	determineScroll(open, velocityTrackerPointer.getXVelocity());
        	break; 
        // A cancelled gesture still snaps to one state, so the row is not left part way.
        case MotionEvent.ACTION_CANCEL:
        	isScrolling = false;
        	toSuper = false;
        	if(x > lastMotionX)
        		open = false; 
        	else
        		open = true; 
			VelocityTracker velocityTrackerCancel = mVelocityTracker;
			velocityTrackerCancel.computeCurrentVelocity(1000, maxSpeed);
        	determineScroll(open, velocityTrackerCancel.getXVelocity());
        	mVelocityTracker.recycle();
        	mVelocityTracker = null;
        	break; 
        // Any other action, such as a second finger going down, also resolves the snap at once.
        default:
        	if(x > lastMotionX)
        		open = false; 
        	else
        		open = true; 
        	isScrolling = false;
			VelocityTracker velocityTrackerDefault = mVelocityTracker;
			velocityTrackerDefault.computeCurrentVelocity(1000, maxSpeed);
			determineScroll(open, velocityTrackerDefault.getXVelocity());
        	break;
        	
        }
        
        // Only presses and moves reach the superclass, which drags the content; returning true
        // keeps the rest of the gesture coming to this view.
        if(toSuper)
        	super.onTouchEvent(ev) ;
        
        return true ;
	}
	
	/**
	 * Lets other code check whether any row is mid-scroll.
	 */
	public static boolean isScrolling()
	{
		return isScrolling ; 
	}
	public void setRightActionListener(MarketItemLayout.RightActionListener rightActionListener)
	{
		mRightActionListener = rightActionListener ;
	}
	

	public boolean getRightOpen()
	{
		return rightOpened; 
	}
	
	/**
	 * Jumps without animation and leaves rightOpened and the listener untouched.
	 */
	public void sharplyCloseRight()
	{
		this.scrollTo(0, 0); 
		
	}
	public void sharplyOpenRight()
	{
		this.scrollTo(rightWidth, 0); 
		
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		
		// After 1000 ms, compares the offset with lastScrollX, which by then holds the offset from
		// the latest scroll change; if no change came since, the flag is cleared.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(getScrollX() == lastScrollX)
					isScrolling = false; 
				else
					isScrolling = true ; 
			}
		}, 1000) ;
		
		///每次滑动不停止不断进入这里
		lastScrollX = getScrollX();
		
		
		// A step under 2 px counts as not scrolling.
		if(Math.abs(oldl - l) < 2)
			isScrolling = false; 
		else
			isScrolling = true ; 
	}
	
	public void openRight()
	{
		this.smoothScrollTo(rightWidth, 0); 
		// Set as soon as the animation starts, not when it ends.
		rightOpened = true ; 
		if(mRightActionListener != null)
			mRightActionListener.onOpen(); 
	}
	
	public void closeRight()
	{
		this.smoothScrollTo(0, 0); 
		rightOpened = false ; 
		if(mRightActionListener != null)
			mRightActionListener.onClose(); 
	}
	
	private void determineScroll(boolean open, float xSpeed) {
		// open: the finger moved leftwards (towards revealing the right panel)
		int willX = getScrollX() - (int) xSpeed / 20 ;
		if(open)
 
		{ 
			// Opening needs willX past 40. With the example 120 the row opens, while a slow
			// release at 30 closes it.
			if(willX > slopWidth)
				openRight() ; 
			else
        		closeRight() ; 
        }else{  
        	// Closing needs willX below rightWidth minus 40; otherwise the row opens.
        	if(willX < rightWidth - slopWidth)
        		closeRight(); 
        	else 
        		openRight() ; 
        		 
        }
			
    }
}
