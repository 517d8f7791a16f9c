/*
 * Binds a list of CouponsEntity to rows that show the discount amount, name, a source label,
 * rules, validity text and a check image. The caller's list is held by reference and replaced
 * through setData, which triggers a rebind of visible rows. getView recycles row views through a
 * ViewHolder stored in each row's tag. The check image reflects each entity's isSelected value at
 * the moment the row is bound.
 */
package com.lanrenia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrenia.config.MyApp;
import com.lanrenia.entity.CouponsEntity;
import com.lanrenia.merchants.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CouponsAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<CouponsEntity> list;
	private Context context;
	int selection = -1;

	public CouponsAdapter(Context context, ArrayList<CouponsEntity> list) {
		// The inflater is created once here and reused for every new row.
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
	}

	public void setData(ArrayList<CouponsEntity> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void setSelction(int selection) {
		this.selection = selection;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so no row is requested before data is set.
		return list != null ? list.size() : 0;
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
			// A null parent means the root of the inflated row ignores its layout params.
			convertView = inflater.inflate(R.layout.layout_valid_coupons_item,
					null);
			holder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			holder.tv_use = (TextView) convertView.findViewById(R.id.tv_use);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_limit = (TextView) convertView
					.findViewById(R.id.tv_limit);
			holder.tv_rules = (TextView) convertView
					.findViewById(R.id.tv_rules);
			holder.img_check = (ImageView) convertView
					.findViewById(R.id.img_check);
			// The holder in the tag lets recycled rows skip the findViewById lookups in the else
			// branch.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CouponsEntity item = list.get(position);
		holder.tv_price.setText(MyApp.getInstance().doubleTrans(
				item.getDiscountAmount()));
		holder.tv_use.setText(item.getName());
		// Source 0 gets one fixed label and any other value gets the other, so an unknown source
		// is shown like a non-zero one.
		if (item.getSource() == 0) {
			holder.tv_type.setText("平台");
		} else {
			holder.tv_type.setText("商家");
		}
		holder.tv_rules.setText(item.getRule());

		// Experience coupons show a fixed permanent-validity text and never look at the end time.
		if (item.isExperience()) {
			holder.tv_time.setText("永久有效");
		} else {
			// The end time is read as milliseconds since the epoch and formatted with year, month
			// and day in the device's default time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
			// With an end time of 0, the time text is left empty.
			if (item.getEndTime() != 0)
				holder.tv_time.setText("有效期至:"
						+ sdf.format(new Date(item.getEndTime())));
			else
				holder.tv_time.setText("");
		}
		// Both cases set a background, so a recycled row drops the previous item's check state.
		if (item.isSelected()) {
			holder.img_check.setBackgroundResource(R.mipmap.img_check_on);
		} else {
			holder.img_check.setBackgroundResource(R.mipmap.img_check_off);
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_price;
		TextView tv_use;
		TextView tv_type;
		TextView tv_time;
		TextView tv_limit;
		TextView tv_rules;
		ImageView img_check;
	}
}
