/*
 * Serves prepared layouts as ViewPager pages. Each layout is added to the container when its page
 * is instantiated and removed when it is destroyed. The layout itself is the page key and is
 * matched by identity.
 */
package com.midaza.ui.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Pages of the news header carousel: one prepared layout per page.
 */
public class NewsHeaderPagerAdapter extends PagerAdapter {

	private ArrayList<LinearLayout> mLayouts;

	public NewsHeaderPagerAdapter(ArrayList<LinearLayout> layouts) {
		mLayouts = layouts;
	}

	@Override
	public int getCount() {
		return mLayouts.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LinearLayout layout = mLayouts.get(position);
		// A view can have only one parent, so destroyItem must remove the layout before the same
		// position is instantiated again.
		container.addView(layout);
		return layout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
