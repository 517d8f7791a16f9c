/*
 * Lists exchange requests in three columns: request date, points amount and status. The list is
 * given at construction or later through setData. Status 0 is drawn in red as pending, and any
 * other value in gray as processed.
 */
package com.lanrenia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrenia.config.MyApp;
import com.lanrenia.entity.WithdrawalListEntity;
import com.lanrenia.merchants.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 兑换记录适配器：申请时间、兑换积分、状态（与表头三列对应）
 */
public class WithdrawalAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<WithdrawalListEntity> list;

	public WithdrawalAdapter(Context context, ArrayList<WithdrawalListEntity> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Swaps in a new list and redraws; null leaves zero rows.
	 */
	public void setData(ArrayList<WithdrawalListEntity> list) {
		this.list = list;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_withdrawal_item, null);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		WithdrawalListEntity item = list.get(position);
		// createTime is epoch milliseconds, shown as a date only in the default time zone.
		holder.tv_time.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(item.getCreateTime())));
		// Rounded half-up to two decimals and then trimmed, so 300.0 shows as "300" and 12.345 as
		// "12.35".
		holder.tv_money.setText(MyApp.doubleTrans(MyApp.getInstance().setFormat(item.getMoney())));
		// 0 申请中，其他为已处理
		if (item.getStatus() == 0) {
			holder.tv_status.setText("申请中");
			// Colour is set in both branches because reused rows keep the last colour they were
			// given.
			holder.tv_status.setTextColor(context.getResources().getColor(R.color.color_red));
		} else {
			holder.tv_status.setText("已处理");
			holder.tv_status.setTextColor(context.getResources().getColor(R.color.str_color_gray_h));
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_time;
		TextView tv_money;
		TextView tv_status;
	}
}
