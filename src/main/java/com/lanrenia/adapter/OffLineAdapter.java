/*
 * Lists the offline payment parts of an order, one row per OffPayInfoEntity, with the method name
 * and the amount paid. The list is fixed at construction, and no method replaces it.
 */
package com.lanrenia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrenia.config.MyApp;
import com.lanrenia.entity.OffPayInfoEntity;
import com.lanrenia.merchants.R;

import java.util.ArrayList;

/**
 * 线下支付明细适配器：支付方式、金额
 */
public class OffLineAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<OffPayInfoEntity> list;

	public OffLineAdapter(Context context, ArrayList<OffPayInfoEntity> list) {
		this.context = context;
		this.list = list;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_off_line_item, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OffPayInfoEntity item = list.get(position);
		holder.tv_name.setText(item.getMethodName());
		// The amount is not rounded by setFormat first, so 12.5 shows as "￥12.5" and 20.0 as
		// "￥20", while longer fractions print in full.
		holder.tv_price.setText("￥" + MyApp.doubleTrans(item.getAmount()));
		return convertView;
	}

	class ViewHolder {
		TextView tv_name;
		TextView tv_price;
	}
}
