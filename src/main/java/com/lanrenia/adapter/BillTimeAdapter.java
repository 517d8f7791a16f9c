/*
 * Backs a horizontal list of unsettled time periods. Each row shows a shortened start-to-end
 * range, the order count and the total amount. The page hands in data through setData and marks
 * the chosen row through setPosition, and both trigger a redraw. getView colours the row whose
 * index matches the stored position red and every other row gray.
 */
package com.lanrenia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrenia.config.MyApp;
import com.lanrenia.entity.UnClearSumEntity;
import com.lanrenia.merchants.R;

import java.util.ArrayList;

/**
 * 收银结算顶部的未结算时间段（Gallery）适配器，选中的时间段高亮
 */
public class BillTimeAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<UnClearSumEntity> list;
	/**
	 * -1 matches no row index, so no period is highlighted until setPosition is called.
	 */
	private int position = -1;// 选中的时间段

	public BillTimeAdapter(Context context) {
		this.context = context;
	}

	public void setData(ArrayList<UnClearSumEntity> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/** 标记选中的时间段 */
	public void setPosition(int position) {
		this.position = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_bill_time_item, null);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UnClearSumEntity item = list.get(position);
		holder.tv_date.setText(shortDate(item.getStartDate()) + "至" + shortDate(item.getEndDate()));
		// The total is first rounded to two decimals, then doubleTrans drops a trailing ".0", so
		// 120.0 shows as "120" and 35.456 as "35.46".
		holder.tv_amount.setText(item.getNum() + "单 ￥" + MyApp.doubleTrans(MyApp.getInstance().setFormat(item.getTotalAmount())));
		// Both branches set the colour because a recycled row keeps the colour of the item it last
		// showed.
		int color = context.getResources().getColor(position == this.position ? R.color.color_red : R.color.str_color_gray_h);
		holder.tv_date.setTextColor(color);
		holder.tv_amount.setTextColor(color);
		return convertView;
	}

	/** yyyy-MM-dd 只显示月日 */
	private String shortDate(String date) {
		if (date == null) {
			return "";
		}
		date = date.trim();
		// Keeps characters 5 to 9, which is the MM-dd part of a yyyy-MM-dd value; anything shorter
		// than ten characters is shown unchanged.
		return date.length() >= 10 ? date.substring(5, 10) : date;
	}

	class ViewHolder {
		TextView tv_date;
		TextView tv_amount;
	}
}
