/*
 * Turns a string array into a popup list with one text row per entry; the array index is both the
 * item id and the position.
 */
package com.lanrenia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrenia.merchants.R;

/**
 * 弹出选择框的文字列表适配器
 */
public class PopWindowArrayAdapter extends BaseAdapter {
	private Context context;
	private String[] items;

	public PopWindowArrayAdapter(Context context, String[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items != null ? items.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv_name;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_pop_window_item, null);
		}
		// Looked up on every bind instead of being cached in a holder; each row has one view, so a
		// recycled row needs a single findViewById call.
		tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		tv_name.setText(items[position]);
		return convertView;
	}
}
