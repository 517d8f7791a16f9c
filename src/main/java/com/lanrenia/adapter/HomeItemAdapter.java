/*
 * Fills the home-screen grid from three parallel arrays. The names array decides how many cells
 * exist, and images and hints are matched to names by index. Shorter image or hint arrays are
 * tolerated: the icon is not set and the hint line is hidden.
 */
package com.lanrenia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrenia.merchants.R;

/**
 * 首页功能格子适配器：每格一个图标、名称和提示文字
 */
public class HomeItemAdapter extends BaseAdapter {
	private Context context;
	private String[] names;
	private int[] images;
	private String[] hints;

	public HomeItemAdapter(Context context, String[] names, int[] images, String[] hints) {
		this.context = context;
		this.names = names;
		this.images = images;
		this.hints = hints;
	}

	@Override
	public int getCount() {
		// Only names sets the count; images and hints may be shorter or null.
		return names != null ? names.length : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the name string, which callers can use to identify the tapped cell.
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_home_item, null);
			holder.img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_hint = (TextView) convertView.findViewById(R.id.tv_hint);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_name.setText(names[position]);
		// The bounds check keeps a shorter images array from throwing; with four names and three
		// images, cell 3 gets no icon call.
		if (images != null && position < images.length) {
			holder.img_icon.setImageResource(images[position]);
		}
		// 提示数组与名称数组长度可能不同，缺少或为空的提示不占位置
		String hint = (hints != null && position < hints.length) ? hints[position] : null;
		if (hint != null && !hint.equals("")) {
			holder.tv_hint.setText(hint);
			// Visibility is set in both branches because a recycled cell may still carry the state
			// of the cell it showed before.
			holder.tv_hint.setVisibility(View.VISIBLE);
		} else {
			holder.tv_hint.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView img_icon;
		TextView tv_name;
		TextView tv_hint;
	}
}
