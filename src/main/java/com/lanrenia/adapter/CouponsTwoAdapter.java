/*
 * Renders a read-only list of coupons supplied at construction, one row per CouponsEntity, showing
 * amount, name, source, usage rule and expiry. Each row picks its rule text and its expiry text
 * from a fixed order of fallbacks. Every branch writes its field, so a recycled row never keeps
 * text from a previous coupon.
 */
package com.lanrenia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrenia.config.MyApp;
import com.lanrenia.entity.CouponsEntity;
import com.lanrenia.merchants.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 优惠券展示适配器（只看不选）：面额、名称、来源、规则、有效期
 */
public class CouponsTwoAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<CouponsEntity> list;

	public CouponsTwoAdapter(Context context, ArrayList<CouponsEntity> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_coupons_two_item, null);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tv_rules = (TextView) convertView.findViewById(R.id.tv_rules);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CouponsEntity item = list.get(position);
		holder.tv_price.setText("￥" + MyApp.doubleTrans(item.getDiscountAmount()));
		holder.tv_name.setText(item.getName());
		// 来源 0 为平台券，其他为商家券
		holder.tv_type.setText(item.getSource() == 0 ? "平台" : "商家");
		// The order of precedence is explicit rule text, then a minimum-spend line, then the
		// no-threshold label; a minimum of 50.0 renders as 满50元可用.
		if (item.getRule() != null && !item.getRule().equals("")) {
			holder.tv_rules.setText(item.getRule());
		} else if (item.getMinAmount() > 0) {
			holder.tv_rules.setText("满" + MyApp.doubleTrans(item.getMinAmount()) + "元可用");
		} else {
			holder.tv_rules.setText("无门槛");
		}
		// Experience coupons are shown as never expiring whatever their endTime is; otherwise
		// endTime is read as epoch milliseconds, and 0 means no expiry is known.
		if (item.isExperience()) {
			holder.tv_time.setText("永久有效");
		} else if (item.getEndTime() != 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
			holder.tv_time.setText("有效期至:" + sdf.format(new Date(item.getEndTime())));
		} else {
			// Cleared rather than left alone, since the row view may be reused for another coupon.
			holder.tv_time.setText("");
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_price;
		TextView tv_name;
		TextView tv_type;
		TextView tv_rules;
		TextView tv_time;
	}
}
