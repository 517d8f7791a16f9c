/*
 * Binds a list of cuisine categories to a sectioned list, with one header per category and one row
 * per cuisine in it. setData stores the list and refreshes, and the section counts, row counts and
 * views are all read from that same list; until it is set, the section count is 0. Each row shows
 * the cuisine's name, image, price and current count, plus the struck-out original price when the
 * cuisine is on special offer. Its plus and minus icons report the row's section and position to
 * the OnClick callback given at construction, and the plus icon also sends its window location.
 */
package com.lanrenia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lanrenia.config.MyApp;
import com.lanrenia.entity.CuisineCategoryEntity;
import com.lanrenia.merchants.R;

import java.util.ArrayList;

/**
 * 菜单适配器
 *
 */
public class MenuListAdapter extends SectionedBaseAdapter {
	/**
	 * Categories currently shown. This is null until setData is called, which makes
	 * getSectionCount report no sections.
	 */
	ArrayList<CuisineCategoryEntity> CuisineCategorys;
	Context context;
	OnClick listener;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * The image options use one placeholder for loading, empty URI and failure, cache in memory
	 * and on disc, and decode as RGB_565. The rounded displayer is given a radius of 0.
	 */
	public MenuListAdapter(Context context,OnClick listener) {
		this.context=context;
		this.listener=listener;
		imageLoader=MyApp.initImageLoader(context);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.default_138x138) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.mipmap.default_138x138) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.mipmap.default_138x138) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory() // 设置下载的图片是否缓存在内存中
				.displayer(new RoundedBitmapDisplayer(0))
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Stores the caller's list itself and redraws. Later edits to that same list appear only after
	 * another refresh.
	 */
	public void setData(ArrayList<CuisineCategoryEntity> CuisineCategorys){
		this.CuisineCategorys=CuisineCategorys;
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int section, int position) {
		return null;
	}

	@Override
	public long getItemId(int section, int position) {
		return 0;
	}

	@Override
	public int getSectionCount() {
		return CuisineCategorys!=null?CuisineCategorys.size():0;
	}

	/**
	 * A section's rows are that category's cuisines. A category whose cuisine list is null gets no
	 * rows.
	 */
	@Override
	public int getCountForSection(int section) {
		return CuisineCategorys.get(section).getCuisines()!=null?CuisineCategorys.get(section).getCuisines().size():0;
	}

	@Override
	public View getItemView(int section, int position, View convertView,
			ViewGroup parent) {
		ItemViewHolder holder = null;
		if (convertView == null) {  
			holder=new ItemViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_menu_list_item, null);  
			holder.ll_new=(LinearLayout) convertView.findViewById(R.id.ll_new);
			holder.tv_sale=(TextView) convertView.findViewById(R.id.tv_sale);
			holder.img_logo=(ImageView) convertView.findViewById(R.id.img_logo);
			holder.img_special=(ImageView) convertView.findViewById(R.id.img_special);
			holder.img_cut=(ImageView) convertView.findViewById(R.id.img_cut);
			holder.img_add=(ImageView) convertView.findViewById(R.id.img_add);
			holder.tv_title=(TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_new=(TextView) convertView.findViewById(R.id.tv_new);
			holder.tv_old=(TextView) convertView.findViewById(R.id.tv_old);
			// The strike-through flag is set once on the paint when the row is inflated. Reused
			// rows keep it, so the original price stays crossed out.
			holder.tv_old.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			holder.tv_num=(TextView) convertView.findViewById(R.id.tv_num);
			convertView.setTag(holder);
		}else{
			holder = (ItemViewHolder) convertView.getTag();
		}
		// Section selects the category and position selects the cuisine within it. For example,
		// section 1, position 2 is the third cuisine of the second category.
		CuisineCategoryEntity.CuisinesEntity item=CuisineCategorys.get(section).getCuisines().get(position);
		holder.tv_title.setText(item.getName());
		imageLoader.displayImage(
				item.getRealUrl(),
				holder.img_logo, options);
		// Special offers show the sale and original prices in the ll_new group and hide the single
		// price, and other items do the reverse. Both branches set each of these views because
		// rows are reused.
		if(item.isSpecialOffer()){//特价
			holder.img_special.setVisibility(View.VISIBLE);
			holder.ll_new.setVisibility(View.VISIBLE);
			holder.tv_new.setText("￥"+ MyApp.doubleTrans(MyApp.getInstance().setFormat(item.getPrice())));
			holder.tv_old.setText("￥"+MyApp.doubleTrans(MyApp.getInstance().setFormat(item.getOriginalPrice())));
			holder.tv_sale.setVisibility(View.GONE);
		}else{
			holder.img_special.setVisibility(View.GONE);
			holder.ll_new.setVisibility(View.GONE);
			holder.tv_sale.setVisibility(View.VISIBLE);
			holder.tv_sale.setText("￥"+MyApp.doubleTrans(MyApp.getInstance().setFormat(item.getPrice())));
		}
		// The count and minus icon appear only for a positive count. At 0 both are hidden and the
		// text is reset, so a reused row carries no earlier count.
		if(item.getProductNum()>0){
			holder.tv_num.setVisibility(View.VISIBLE);
			holder.img_cut.setVisibility(View.VISIBLE);
			holder.tv_num.setText(MyApp.doubleTrans(MyApp.getInstance().setFormat(item.getProductNum())));
		}else{
			holder.tv_num.setVisibility(View.GONE);
			holder.img_cut.setVisibility(View.GONE);
			holder.tv_num.setText("0");
		}
		// New listeners are attached on every bind, so a reused row reports its current section
		// and position rather than the ones it was first built for.
		holder.img_add.setOnClickListener(new AddOnClickLIstener(section, position));
		holder.img_cut.setOnClickListener(new CutOnClickLIstener(section, position));
		return convertView;
	}

	class ItemViewHolder{
		private ImageView img_logo,img_special,img_add,img_cut;
		private TextView tv_title,tv_sale,tv_num,tv_new,tv_old;
		private LinearLayout ll_new;
	}

	/**
	 * A header reuses convertView as it is and only updates the category name. It inflates
	 * header_item through the parent's context when there is nothing to reuse.
	 */
	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		LinearLayout layout = null;
		if (convertView == null) {
			LayoutInflater inflator = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = (LinearLayout) inflator.inflate(R.layout.header_item, null);
		} else {
			layout = (LinearLayout) convertView;
		}
		((TextView) layout.findViewById(R.id.textItem)).setText(CuisineCategorys.get(section).getName());
		return layout;
	}

	/**
	 * Callback for row actions: AddClick receives the tapped icon's window coordinates as {x, y},
	 * while CutClick receives only the indices. This adapter never changes counts itself; the
	 * implementer updates the data and then calls setData or a refresh.
	 */
	public interface OnClick{
		public void AddClick(int section, int position, int[] location);
		public void CutClick(int section, int position);
	}

	/** 
	 * 加号点击
	 *
	 */
	private class AddOnClickLIstener implements View.OnClickListener{
		int section;
		int position;

		public AddOnClickLIstener( int section,int position) {
			this.section=section;
			this.position=position;
		}

		/**
		 * The icon's position in the window is read at click time, so it reflects where the row
		 * currently sits after scrolling.
		 */
		public void onClick(View v) {
			int[] start_location = new int[2];  
			v.getLocationInWindow(start_location);  
			listener.AddClick(section, position,start_location);
		}
	}

	private class CutOnClickLIstener implements View.OnClickListener{
		int section;
		int position;

		public CutOnClickLIstener( int section,int position) {
			this.section=section;
			this.position=position;
		}

		public void onClick(View v) {
			listener.CutClick(section, position);
		}
	}
}
