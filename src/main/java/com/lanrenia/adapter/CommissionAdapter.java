/*
 * Feeds a list view with one row per TcProfitEntity, showing its date, manager name and three
 * formatted amounts. The adapter keeps only a reference to the caller's list; setData swaps that
 * reference and notifyDataSetChanged makes the view ask getCount and getView again. getView
 * recycles rows through a ViewHolder kept in each row's tag, and the AdminType fixed at
 * construction decides which entity values fill the sale-price, service and income cells and how
 * they are colored.
 */
package com.lanrenia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrenia.config.MyApp;
import com.lanrenia.entity.TcProfitEntity;
import com.lanrenia.merchants.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CommissionAdapter extends BaseAdapter {
	private ArrayList<TcProfitEntity> earningList;
	Context context;
	/**
	 * Set once in the constructor and never changed, so every row of one adapter uses the same
	 * branch in getView.
	 */
	private int AdminType;

	public CommissionAdapter(Context context,
			ArrayList<TcProfitEntity> earningList, int AdminType) {
		this.earningList = earningList;
		this.context = context;
		this.AdminType = AdminType;
	}

	public void setData(ArrayList<TcProfitEntity> earningList) {
		this.earningList = earningList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be built before data arrives and no
		// row is requested until setData supplies one.
		return earningList != null ? earningList.size() : 0;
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
			// Inflating with a null parent ignores the layout params of the row's root view, so
			// the root falls back to default sizing.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_commission_item, null);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_saleprice = (TextView) convertView
					.findViewById(R.id.tv_saleprice);
			holder.tv_manager = (TextView) convertView
					.findViewById(R.id.tv_manager);
			holder.tv_service = (TextView) convertView
					.findViewById(R.id.tv_service);
			holder.tv_income = (TextView) convertView
					.findViewById(R.id.tv_income);
			// The else branch below relies on every recycled view having been created here with
			// its holder in the tag.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TcProfitEntity item = earningList.get(position);
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
		// The consumption time is read as milliseconds since the epoch and shown as month-day in
		// the device's default time zone; for example, 0 shows as 01-01 in UTC.
		holder.tv_time.setText(sdf.format(new Date(item.getComsumptionTime())));
		holder.tv_manager.setText(item.getManagerName());
		// Only AdminType 2 shows the service score and colors the income by tc type; every other
		// value puts the pre-profit and profit into the sale-price and service cells instead.
		if (AdminType == 2) {
			holder.tv_service.setText(MyApp.getInstance().doubleTrans(
					item.getServiceScore()));

			holder.tv_saleprice.setText(MyApp.getInstance().doubleTrans(
					MyApp.getInstance().setFormat(item.getTotalAmount())));
			// Both branches set a color, so a recycled row never keeps the previous item's income
			// color.
			if (item.getTcType() == 1) {
				holder.tv_income.setTextColor(context.getResources().getColor(
						R.color.color_blue));
			} else {
				holder.tv_income.setTextColor(context.getResources().getColor(
						R.color.color_red));
			}
			holder.tv_income.setText(MyApp.getInstance().doubleTrans(
					MyApp.getInstance().setFormat(item.getTcAmount())));
		} else {
			holder.tv_saleprice.setText(MyApp.getInstance().doubleTrans(
					MyApp.getInstance().setFormat(item.getPreProfit())));
			holder.tv_service.setText(MyApp.getInstance().doubleTrans(
					MyApp.getInstance().setFormat(item.getProfit())));
			holder.tv_income.setText(MyApp.getInstance().doubleTrans(
					MyApp.getInstance().setFormat(item.getTcAmount())));
			// All three colors are set on every bind for the same reason as above.
			holder.tv_saleprice.setTextColor(context.getResources().getColor(
					R.color.color_blue));
			holder.tv_service.setTextColor(context.getResources().getColor(
					R.color.color_blue));
			holder.tv_income.setTextColor(context.getResources().getColor(
					R.color.color_blue));
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_time;
		TextView tv_saleprice;
		TextView tv_manager;
		TextView tv_service;

		TextView tv_income;
	}
}
