/*
 * Supplies the navigation drawer's rows from two parallel arrays given to the constructor, so that
 * position i shows title[i] beside icon[i]. Rows are inflated once and reused as they scroll.
 */
package com.jalrinor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrinor.R;

/**
 * The drawer's rows: an icon and a title each.
 */
public class MenuListAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * The row count comes from this array, so icon must have at least as many entries or getView
	 * fails.
	 */
	private final String[] title;
	private final int[] icon;

	public MenuListAdapter(Context context, String[] title, int[] icon) {
		this.context = context;
		this.title = title;
		this.icon = icon;
	}

	@Override
	public int getCount() {
		return title.length;
	}

	@Override
	public Object getItem(int position) {
		return title[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// A recycled row already holds both views; only the text and picture are set again.
		if (row == null)
			row = LayoutInflater.from(context).inflate(R.layout.drawer_list_item, parent, false);
		((TextView) row.findViewById(R.id.title)).setText(title[position]);
		((ImageView) row.findViewById(R.id.icon)).setImageResource(icon[position]);
		return row;
	}
}
