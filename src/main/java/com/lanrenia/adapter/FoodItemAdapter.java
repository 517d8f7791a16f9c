/*
 * Shows the dishes of one order, one row per OrderItemsEntity, with dish name, quantity and unit
 * price, from a list fixed at construction.
 */
package com.lanrenia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrenia.config.MyApp;
import com.lanrenia.entity.OrderDetailEntity;
import com.lanrenia.merchants.R;

import java.util.ArrayList;

/**
 * 订单所点菜品适配器：菜名、数量、单价
 */
public class FoodItemAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<OrderDetailEntity.OrderItemsEntity> list;

	public FoodItemAdapter(Context context, ArrayList<OrderDetailEntity.OrderItemsEntity> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_food_item, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderDetailEntity.OrderItemsEntity item = list.get(position);
		holder.tv_name.setText(item.getCuisineName());
		// Quantity is a double; doubleTrans turns 2.0 into "x2" and keeps a fractional amount such
		// as 1.5 as "x1.5".
		holder.tv_num.setText("x" + MyApp.doubleTrans(item.getNum()));
		// setFormat rounds the price half-up to two decimals before the trailing ".0" is trimmed,
		// so 18.0 shows as "￥18" and 9.995 as "￥10".
		holder.tv_price.setText("￥" + MyApp.doubleTrans(MyApp.getInstance().setFormat(item.getPrice())));
		return convertView;
	}

	class ViewHolder {
		TextView tv_name;
		TextView tv_num;
		TextView tv_price;
	}
}
