/*
 * Lists customers with a round avatar, a display name and a phone number. A tap on a row's order
 * button goes to the OnClick callback with that row's index, and the caller maps the index back to
 * the list it last passed in. Images load through the shared ImageLoader from
 * MyApp.initImageLoader, using display options built for this adapter.
 */
package com.lanrenia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lanrenia.config.MyApp;
import com.lanrenia.entity.CustomerListEntity.CustomerEntity;
import com.lanrenia.merchants.R;

import java.util.ArrayList;

/**
 * 我的客户适配器：头像、姓名、电话，行内按钮为该客户快速下单
 */
public class CustomerAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<CustomerEntity> list;
	/**
	 * Must be non-null whenever an order button is tapped, since the click handler calls it
	 * directly.
	 */
	private OnClick listener;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public CustomerAdapter(Context context, ArrayList<CustomerEntity> list, OnClick listener) {
		this.context = context;
		this.list = list;
		this.listener = listener;
		imageLoader = MyApp.initImageLoader(context);
		// The default head image stands in while loading, for an empty URL and on failure. Results
		// are cached in memory and on disk, and RGB_565 uses 2 bytes per pixel against 4 for
		// ARGB_8888. The very large corner radius draws the avatar as a circle.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.default_head)
				.showImageForEmptyUri(R.mipmap.default_head)
				.showImageOnFail(R.mipmap.default_head)
				.cacheInMemory()
				.displayer(new RoundedBitmapDisplayer(500)) // 圆形头像
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public void setData(ArrayList<CustomerEntity> list) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_customer_item, null);
			holder.img_logo = (ImageView) convertView.findViewById(R.id.img_logo);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
			holder.tv_order = (TextView) convertView.findViewById(R.id.tv_order);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CustomerEntity item = list.get(position);
		// 没有真实姓名时显示用户名
		if (item.getRealname() != null && !item.getRealname().equals("")) {
			holder.tv_title.setText(item.getRealname());
		} else {
			holder.tv_title.setText(item.getName());
		}
		holder.tv_phone.setText(item.getPhone());
		// Passing options here replaces, for this call, the defaults set in MyApp.initImageLoader.
		imageLoader.displayImage(item.getHeadrealUrl(), holder.img_logo, options);
		// 每次绑定都重设监听，复用的行回调的是当前位置
		holder.tv_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is the captured final parameter, so it is the index in the list as it
				// stood when this row was bound.
				listener.onCreateOrder(position);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView img_logo;
		TextView tv_title;
		TextView tv_phone;
		TextView tv_order;
	}

	/**
	 * Implemented by the hosting page; the index refers to the list last given to the adapter.
	 */
	public interface OnClick {
		void onCreateOrder(int position);
	}
}
