/*
 * Shows a column of cuisine category names with one row marked as checked. checkPosition starts at
 * 0, so the first row is highlighted until setCheckPosition picks another; both setters call
 * notifyDataSetChanged so visible rows rebind. getView gives the checked row a white background,
 * red text and a visible line image, and every other row the normal background, gray text and a
 * hidden line.
 */
package com.lanrenia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrenia.entity.CuisineCategoryEntity;
import com.lanrenia.merchants.R;

import java.util.ArrayList;

public class CuisineAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<CuisineCategoryEntity> CuisineCategorys;
	/**
	 * Not checked against the list size; a value outside 0 to count-1 simply leaves every row
	 * unhighlighted.
	 */
	private int checkPosition = 0;
	private Context context;

	public CuisineAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public void setData(ArrayList<CuisineCategoryEntity> CuisineCategorys) {
		this.CuisineCategorys = CuisineCategorys;
		notifyDataSetChanged();
	}

	public void setCheckPosition(int checkPosition) {
		this.checkPosition = checkPosition;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return CuisineCategorys != null ? CuisineCategorys.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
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
			convertView = inflater.inflate(R.layout.layout_cuisine_item,
					null);
			holder.line = (ImageView)convertView.findViewById(R.id.line);
			holder.tv_cuisine = (TextView) convertView.findViewById(R.id.tv_cuisine);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_cuisine.setText(CuisineCategorys.get(position).getName());
		// Both branches set background, text color and line visibility, so a recycled row never
		// keeps a highlight from its earlier position.
		if (checkPosition==position){
			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.white_background));
			holder.tv_cuisine.setTextColor(context.getResources().getColor(
					R.color.color_red));
			holder.line.setVisibility(View.VISIBLE);
		}else{
			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.color_background));
			holder.tv_cuisine.setTextColor(context.getResources().getColor(
					R.color.str_color_gray_h));
			// INVISIBLE keeps the line's space in the layout, so row content does not shift when
			// the highlight moves.
			holder.line.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	class ViewHolder {
		TextView tv_cuisine;
		ImageView  line;
	}
}
