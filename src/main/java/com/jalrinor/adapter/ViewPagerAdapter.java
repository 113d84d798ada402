/*
 * Pages the tutorial by inflating one image view per resource id, adding it to the pager and
 * removing it when the pager drops it.
 */
package com.jalrinor.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalrinor.R;

/**
 * The first-time tutorial: one page per picture.
 */
public class ViewPagerAdapter extends PagerAdapter {

	private final Context context;
	private final int[] pages;

	public ViewPagerAdapter(Context context, int[] pages) {
		this.context = context;
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so a page and its key are one
		// object.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = LayoutInflater.from(context).inflate(R.layout.viewpager_item, container, false);
		((ImageView) page.findViewById(R.id.tutorial_image)).setImageResource(pages[position]);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The key is the view added in instantiateItem.
		container.removeView((View) object);
	}
}
