/*
 * Binds SrProfitEntity items to earning rows showing date, service score, sale price, earning and
 * pre-earning. The caller's list is held by reference and replaced through setData, which rebinds
 * visible rows. getView recycles rows with a ViewHolder stored in the tag, fills the cells common
 * to every AdminType first, and then lets AdminType choose between a two-color
 * service-plus-recommend display and a plain recommend-only display for the two earning cells.
 */
package com.lanrenia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrenia.config.MyApp;
import com.lanrenia.entity.SrProfitEntity;
import com.lanrenia.merchants.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class EarningsAdapter extends BaseAdapter {
	private ArrayList<SrProfitEntity> earningList;
	Context context;
	private int AdminType;

	public EarningsAdapter(Context context,
			ArrayList<SrProfitEntity> earningList, int AdminType) {
		this.earningList = earningList;
		this.context = context;
		this.AdminType = AdminType;
	}

	public void setData(ArrayList<SrProfitEntity> earningList) {
		this.earningList = earningList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so no row is requested before data is set.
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
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_earning_item, null);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_saleprice = (TextView) convertView
					.findViewById(R.id.tv_saleprice);
			holder.tv_score = (TextView) convertView
					.findViewById(R.id.tv_score);
			holder.tv_preEarning = (TextView) convertView
					.findViewById(R.id.tv_preEarning);
			holder.tv_earning = (TextView) convertView
					.findViewById(R.id.tv_earning);
			// The holder in the tag lets recycled rows skip the findViewById lookups in the else
			// branch.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The position must lie inside the current list; getCount keeps it so because the list is
		// replaced only through setData.
		SrProfitEntity item = earningList.get(position);
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
		// The time is read as milliseconds since the epoch and shown as month-day in the device's
		// default time zone.
		holder.tv_time.setText(sdf.format(new Date(item.getComsumptionTime())));
		// 服务分
		holder.tv_score.setText(MyApp.getInstance().doubleTrans(
				item.getServiceScore()));

		holder.tv_saleprice.setText(MyApp.getInstance().doubleTrans(
				MyApp.getInstance().setFormat(item.getTotalAmount())));

		// AdminType 1, 2 and 5 show each earning as a service+recommend pair; 3 and 4 show only
		// the recommend charge; other values set neither earning cell here.
		if (AdminType == 2 || AdminType == 1 || AdminType == 5) {
			String ServiceCount = MyApp.getInstance().doubleTrans(
					MyApp.getInstance().setFormat(
							item.getManagerServiceCharge()));

			String RecommendCount = MyApp.getInstance().doubleTrans(
					MyApp.getInstance().setFormat(item.getRecommendCharge()));

			// The span offsets depend on this exact layout of first part, one plus sign, second
			// part; changing the separator length would shift the red span.
			SpannableString spanString = new SpannableString(ServiceCount
					+ "+" + RecommendCount);
			ForegroundColorSpan serviceSpan = new ForegroundColorSpan(Color.BLUE);
			// With parts "12.5" and "3" the text is "12.5+3": blue covers characters 0 to 3, the
			// plus at 4 keeps the default color, and red covers character 5 because the end index
			// 6 is exclusive.
			spanString.setSpan(serviceSpan, 0, ServiceCount.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			ForegroundColorSpan recommendSpan = new ForegroundColorSpan(Color.RED);
			spanString.setSpan(recommendSpan, ServiceCount.length() + 1,
					ServiceCount.length() + RecommendCount.length() + 1,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			holder.tv_earning.setText(spanString);

			// The pre figures repeat the same blue-plus-red layout, using the pre service and pre
			// recommend charges.
			String PreServiceCount = MyApp.getInstance().doubleTrans(
					MyApp.getInstance().setFormat(
							item.getPreManagerServiceCharge()));
			String PreRecommendCount = MyApp.getInstance().doubleTrans(
					MyApp.getInstance().setFormat(item.getPreRecommendCharge()));

			SpannableString preSpanString = new SpannableString(PreServiceCount
					+ "+" + PreRecommendCount);
			ForegroundColorSpan preServiceSpan = new ForegroundColorSpan(Color.BLUE);
			preSpanString.setSpan(preServiceSpan, 0, PreServiceCount.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			ForegroundColorSpan preRecommendSpan = new ForegroundColorSpan(Color.RED);
			preSpanString.setSpan(preRecommendSpan, PreServiceCount.length() + 1,
					PreServiceCount.length() + PreRecommendCount.length() + 1,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			holder.tv_preEarning.setText(preSpanString);

		} else if (AdminType == 4 || AdminType == 3) {
			holder.tv_earning.setText(MyApp.getInstance().doubleTrans(
					MyApp.getInstance().setFormat(item.getRecommendCharge())));
			holder.tv_preEarning.setText(MyApp.getInstance().doubleTrans(
					MyApp.getInstance().setFormat(
							item.getPreRecommendCharge())));
			// Here the whole cell takes one color resource, while the branch above colors only the
			// span ranges and leaves the plus sign in the TextView's own color.
			holder.tv_earning.setTextColor(context.getResources().getColor(
					R.color.color_blue));
			holder.tv_preEarning.setTextColor(context.getResources().getColor(
					R.color.color_blue));
		}

		return convertView;
	}

	class ViewHolder {
		TextView tv_time;
		TextView tv_saleprice;
		TextView tv_score;
		TextView tv_preEarning;

		TextView tv_earning;
	}
}
