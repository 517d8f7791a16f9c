/*
 * Fills manager rows with an avatar, display name, phone and either score and commission lines or
 * a recommendation validity range. The constructor fixes AdminType, which picks the text cells,
 * and type, which picks which entity getters supply the name and avatar URL. Avatars load through
 * an ImageLoader obtained from MyApp with one shared set of display options. Rows are recycled
 * through a ViewHolder in each row's tag, and setData replaces the list reference and rebinds
 * visible rows.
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
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lanrenia.config.MyApp;
import com.lanrenia.entity.CustomerListEntity;
import com.lanrenia.entity.CustomerListEntity.CustomerEntity;
import com.lanrenia.merchants.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ManagerAdapter extends BaseAdapter {
	Context context;
	private int AdminType;
	private ArrayList<CustomerListEntity.CustomerEntity> managerList;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Chooses the name and avatar source in getView: 0 uses the real-name, user-name and manager
	 * URL getters, anything else uses the realname, name and head URL getters.
	 */
	private int type;

	public ManagerAdapter(Context context,
			ArrayList<CustomerEntity> managerList, int AdminType, int type) {
		this.context = context;
		this.managerList = managerList;
		this.AdminType = AdminType;
		this.type = type;
		imageLoader = MyApp.initImageLoader(context);
		// One options object is built here and reused for every row; the same default head image
		// is shown while loading, for an empty URL and on failure, so a row never shows the
		// previous item's picture.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.default_head) // 正在加载图片时显示的图片
				.showImageForEmptyUri(R.mipmap.default_head) // url为null时显示的图片
				.showImageOnFail(R.mipmap.default_head) // 加载失败时显示的图片
				.cacheInMemory() // 内存中缓存
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new RoundedBitmapDisplayer(500)) // 圆角
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();// 磁盘中缓存
	}

	public void setData(ArrayList<CustomerEntity> managerList) {
		this.managerList = managerList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so no row is requested before data is set.
		return managerList != null ? managerList.size() : 0;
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
					R.layout.layout_manager_item, null);
			holder.img_logo = (ImageView) convertView
					.findViewById(R.id.img_logo);
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			holder.tv_phone = (TextView) convertView
					.findViewById(R.id.tv_phone);
			holder.tv_score = (TextView) convertView
					.findViewById(R.id.tv_score);
			holder.tv_income = (TextView) convertView
					.findViewById(R.id.tv_income);
			// The holder in the tag lets recycled rows skip the findViewById lookups in the else
			// branch.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CustomerEntity item = managerList.get(position);
		holder.tv_phone.setText(item.getPhone());

		String name;
		if (type == 0) {
			// In this branch an empty real name also falls back to the user name, while the other
			// branch falls back only on null.
			if (item.getRealName() != null && !item.getRealName().equals("")) {
				name = item.getRealName();
			} else {
				name = item.getUserName();
			}
			// displayImage is called on every bind, including for recycled views, so each row's
			// image view is pointed at the current item's URL.
			imageLoader.displayImage(item.getManagerUrl(), holder.img_logo,
					options);
		} else {
			if (item.getRealname() != null) {
				name = item.getRealname();
			} else {
				name = item.getName();
			}
			imageLoader
					.displayImage(item.getHeadrealUrl(), holder.img_logo, options);
		}

		holder.tv_title.setText(name);

		// AdminType 1 and 2 show the average service score and total commission; 3 and 4 show the
		// registration-to-effective date range in the score cell.
		if (AdminType == 1 || AdminType == 2) {
			holder.tv_score.setText("服务分：" + MyApp.getInstance().doubleTrans(MyApp.getInstance().setFormat(item.getAvgService())));
			holder.tv_income.setText("提成收益：￥"
					+ MyApp.getInstance().doubleTrans(MyApp.getInstance().setFormat(item.getTotalTC())));
		} else if (AdminType == 3 || AdminType == 4) {
			// Both times are read as milliseconds since the epoch in the device's default time
			// zone; the format keeps a trailing space, which then appears before the separator.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd ");
			String RegisterTime = sdf.format(new Date(item.getRegisterTime()));
			String EffectiveTime = sdf.format(new Date(item
					.getEffectiveTime()));
			holder.tv_score.setText("推荐有效期：" + RegisterTime + "  -  "
					+ EffectiveTime);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView img_logo;
		TextView tv_title;
		TextView tv_phone;

		TextView tv_score;

		TextView tv_income;
	}
}
