/*
 * Implements a ListView whose rows the user reorders by long-press and drag, backed by a
 * MarketListAdapter. onInterceptTouchEvent records the raw and local Y of every touch. The
 * adapter's long-click callback uses the raw Y to find the pressed row, snapshots it, swaps its
 * bean for replaceBean and calls startDrag, which shows the snapshot in its own window. While
 * draging is set, move events go to onDrag, which scrolls at the list edges or shifts replaceBean
 * to the row under the finger. stopDrag then drops the dragged bean into replaceBean's slot and
 * schedules a save of the stock list.
 */
package com.midaza.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.midaza.data.ItemBean.MarketBean;
import com.midaza.ui.adapters.MarketListAdapter;
import com.midaza.util.Util;

public class MarketListView extends ListView {

    /**
     * Implemented in setAdapter and handed to the adapter, so a row long-press starts a drag.
     */
    public interface ItemLongClickListener {
        public void onItemLongClick(int position);
    }

    private MarketListAdapter mMarketListAdapter;
    private boolean childInited = false;
    private boolean draging = false;
    private int itemHeight = 0;
    private int itemWidth = 0;
    /**
     * The snapshot is 1.2 times the row size, and half of the scaled row height is subtracted from
     * the finger Y to center it.
     */
    private static final float snapshotScale = 1.200f;

    private ImageView dragImageView;
    /**
     * Bean taken out of the adapter when the drag starts and put back at moveIndex in stopDrag.
     */
    private MarketBean draggedBean;
    /**
     * Row view whose drawing cache becomes the snapshot; stopDrag destroys that cache.
     */
    private ViewGroup draggedLayout;
    /**
     * One bean per view, created in init and reused by every drag to fill the slot under the
     * finger.
     */
    private MarketBean replaceBean;
    /**
     * Adapter position where replaceBean currently sits, which is where the dragged bean lands on
     * release.
     */
    private int moveIndex;
    /**
     * Set in startDrag and reused by onDrag to move the floating image and by stopDrag to remove
     * it.
     */
    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;

    /**
     * Raw screen Y of the last intercepted touch, which the long-click callback reads; yInParent
     * holds the same event's Y relative to this view.
     */
    private int yInGlobal;
    private int yInParent;

    //========================================================
    // initialization of widget
    public MarketListView(Context context) {
        super(context);
        init();
    }

    public MarketListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MarketListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        this.replaceBean = new MarketBean(2);
    }

    public boolean isDragging() {
        return this.draging;
    }

    //========================================================
    // over rided functions
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(parentWidth, parentHeight);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    //========================================================
    // create adapter
    @Override
    public void setAdapter(ListAdapter a) {
        super.setAdapter(a);
        // The cast needs a MarketListAdapter, and any other ListAdapter throws ClassCastException.
        mMarketListAdapter = (MarketListAdapter) a;
        mMarketListAdapter
                .setItemLongClickListener(new ItemLongClickListener() {
                    @Override
                    public void onItemLongClick(int position) {
                        // The position argument is unused; the pressed row comes from yInGlobal,
                        // the raw Y saved by the last onInterceptTouchEvent, which gives an
                        // adapter position or -1.
                        int dragIndex = getChildIndexFromPosition(yInGlobal);
                        if (-1 != dragIndex) {
                            moveIndex = dragIndex;
                            draggedBean = mMarketListAdapter.getBeanAt(dragIndex);
                            // getChildAt takes a child index, so the first visible position is
                            // subtracted; adapter position 7 with first visible 4 is child 3.
                            draggedLayout = (ViewGroup) getChildAt(dragIndex
                                    - getFirstVisiblePosition());
                            if (null != draggedBean && null != draggedLayout) {
                                // Turning on the drawing cache lets getDrawingCache return the
                                // row's bitmap, which is scaled by snapshotScale.
                                draggedLayout.setDrawingCacheEnabled(true);
                                // Create a scaled copy of the drawing cache
                                Bitmap bm = Bitmap
                                        .createScaledBitmap(
                                                draggedLayout.getDrawingCache(),
                                                (int) (draggedLayout.getDrawingCache()
                                                        .getWidth() * snapshotScale),
                                                (int) (draggedLayout.getDrawingCache()
                                                        .getHeight() * snapshotScale),
                                                false);
                                // The dragged bean leaves the adapter and replaceBean takes its
                                // index, so the list keeps its length during the drag; a failing
                                // delete is ignored and the insert still runs.
                                try {
                                    mMarketListAdapter.delete(draggedBean);
                                } catch (Exception e) {
                                }
                                mMarketListAdapter
                                        .insert(replaceBean, dragIndex);
                                mMarketListAdapter.notifyDataSetChanged();
                                startDrag(bm, yInGlobal);
                            }
                        }

                    }

                });
    }

    //========================================================
    // init the sub views by code
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        if (!childInited) {
            initChild();
            childInited = true;
        }
    }

    private void initChild() {
    }

    //========================================================
    // drag and drop function

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        final int action = ev.getAction();
        // Both Y values are stored before the switch, so a long-press callback after this event
        // reads the current finger position.
        yInGlobal = (int) ev.getRawY();
        yInParent = (int) ev.getY();
        switch (action) {
            case MotionEvent.ACTION_UP:
                if (draging) {
                    stopDrag(yInParent);
                }
                break;
            default:
                break;
        }
        // While dragging, returning true takes the gesture, so later events reach this view's
        // onTouchEvent and not its children.
        return draging ? true : super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;
        int action = ev.getAction();
        int y = (int) ev.getY();
        // With no active drag or no floating image, touches get normal ListView handling.
        if (dragImageView == null || !draging) {
            result = super.onTouchEvent(ev);
        } else {
            switch (action) {
                case MotionEvent.ACTION_UP:
                    stopDrag(y);
                    break;
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    // onDrag receives the local Y to test the list edges and the raw Y to hit-test
                    // rows and place the image.
                    int moveY = (int) ev.getY();
                    onDrag(moveY, (int) ev.getRawY());
                    break;
                // Any action other than DOWN, MOVE and UP, such as ACTION_CANCEL, ends the drag as
                // a release would.
                default:
                    stopDrag(y);
                    break;
            }
            result = true;
        }
        return result;
    }

    public void startDrag(Bitmap bm, int y) {
        draging = true;
        // An image left over from an earlier drag is removed first, so only one snapshot window
        // exists.
        if (dragImageView != null) {
            windowManager.removeView(dragImageView);
            dragImageView = null;
        }
        windowParams = new WindowManager.LayoutParams(); // 重新定义WindowManager.LayoutParams()
        windowParams.gravity = Gravity.TOP;
        windowParams.x = -(int) (itemWidth * (snapshotScale - 1.0f) / 2.0f);
        // Centers the scaled snapshot on y: with itemHeight 140 and y 800, 140 * 1.2 / 2 = 84, so
        // the window top is at 716.
        windowParams.y = y - (int) (itemHeight * snapshotScale / 2.0f);
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // FLAG_NOT_TOUCHABLE lets touches pass through the image to the list, and
        // FLAG_LAYOUT_IN_SCREEN measures y from the screen top, matching raw coordinates.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.windowAnimations = 0;

        ImageView imageView = new ImageView(getContext());
        imageView.setImageBitmap(bm);
        windowManager = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);
        windowManager.addView(imageView, windowParams);
        dragImageView = imageView;
    }

    private void onDrag(int y, int rawY) {
        // The finger is above the list, so it scrolls toward the row before the first visible one;
        // with first visible 5 it scrolls to 4, and at 0 nothing scrolls.
        if (y < 0) {
            int i = y / 6;
            int firstIndex = getFirstVisiblePosition();
            int shouldIndex = firstIndex - 1;
            if (shouldIndex >= 0) {
                smoothScrollToPosition(shouldIndex);
            }
        } else if (y > getHeight()) {
            int i = (y - getHeight()) / 2;
            int lastIndex = getLastVisiblePosition();
            int shouldIndex = lastIndex + 1;
            if (shouldIndex < mMarketListAdapter.getCount()) {
                smoothScrollToPosition(shouldIndex);
            }
        } else {
            int shouldIndex = getChildIndexFromPosition(rawY);
            // The adapter is only rewritten when the finger enters a row other than moveIndex; a
            // drag started at 3 moves replaceBean once, to 5, when the finger reaches row 5.
            if (-1 != shouldIndex && 0 <= shouldIndex
                    && mMarketListAdapter.getCount() > shouldIndex
                    && moveIndex != shouldIndex) {
                moveIndex = shouldIndex;
                insertLayoutAt(replaceBean, shouldIndex);
            }
        }
        postInvalidate();
        if (dragImageView != null) {
            // Each move sets the image to 80% opacity and recenters it on the raw Y with the same
            // offset as startDrag.
            windowParams.alpha = 0.8f;
            windowParams.y = rawY - (int) (itemHeight * snapshotScale / 2.0f);
            windowManager.updateViewLayout(dragImageView, windowParams);
        }
    }

    /**
     * Moves nowBean by deleting and reinserting it; if delete throws, the insert and refresh are
     * skipped and the exception is dropped.
     */
    private void insertLayoutAt(MarketBean nowBean, int index) {
        try {
            mMarketListAdapter.delete(nowBean);
            mMarketListAdapter.insert(nowBean, index);
            mMarketListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }

    }

    private void stopDrag(int y) {
        if (dragImageView != null) {
            windowManager.removeView(dragImageView);
            dragImageView = null;
            // A color value of 0 is fully transparent.
            draggedLayout.setBackgroundColor(0);
        }
        draggedLayout.destroyDrawingCache();
        // replaceBean sits at moveIndex, so removing it and inserting draggedBean there leaves the
        // row where the finger was released.
        if (moveIndex != -1) {
            try {
                mMarketListAdapter.delete(replaceBean);
            } catch (Exception e) {
            }
            insertLayoutAt(draggedBean, moveIndex);
        }
        // The save runs 200 ms later on a Handler bound to the current thread's Looper; draging is
        // already false by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mMarketListAdapter.saveStockList();
            }
        }, 200);
        draging = false;
    }

    /**
     * Callers pass a raw screen Y, which is matched against each
     * child's global visible rect. The method returns the adapter position, or -1 when no visible
     * row contains that Y.
     */
    private int getChildIndexFromPosition(int rawY) {
        // Side effect: itemHeight, used to center the snapshot, starts at 70 dp in pixels and is
        // replaced by the first child's visible height, which is smaller when that row is partly
        // scrolled off.
        itemHeight = (int) Util.dipToPx(70, getResources());
        if (getChildCount() != 0) {
            int firstVisibleIndex = getFirstVisiblePosition();
            for (int i = 0; i < getChildCount(); i++) {
                ViewGroup nowVisibleViewGroup = (ViewGroup) getChildAt(i);
                Rect nowVisibleRect = new Rect();
                nowVisibleViewGroup.getGlobalVisibleRect(nowVisibleRect);
                if (i == 0) {
                    itemHeight = nowVisibleRect.bottom - nowVisibleRect.top;
                }
                // Both edges are inclusive, and children are checked top to bottom, so a Y on an
                // edge shared by two rows matches the upper one.
                if (nowVisibleRect.top <= rawY
                        && nowVisibleRect.bottom >= rawY) {
                    return firstVisibleIndex + i;
                }
            }
        }
        return -1;
    }

}
