/*
 * Shows cart items as editable rows of name, price and quantity, and writes quantity changes
 * straight into the item objects. The plus and minus icons change an item's count by one, and
 * typing in the quantity field parses the text into the count. Each change is then reported to
 * OnShopCarListener by position. The adapter does not refresh itself after these edits, so
 * redrawing is left to the listener's owner through setData or notifyDataSetChanged.
 */
package com.lanrenia.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrenia.config.MyApp;
import com.lanrenia.entity.CuisineCategoryEntity;
import com.lanrenia.merchants.R;

import java.util.ArrayList;

/**
 * 修改购物车
 *
 */
public class ModifyShopCarAdapter extends BaseAdapter {
	private OnShopCarListener listener;
	private Context context;
	/**
	 * Cart items shared with the caller. The click and text listeners change these objects in
	 * place.
	 */
	private ArrayList<CuisineCategoryEntity.CuisinesEntity> CuisineList;

	public ModifyShopCarAdapter(Context context, OnShopCarListener listener) {
		this.context=context;
		this.listener=listener;
	}

	public void setData(ArrayList<CuisineCategoryEntity.CuisinesEntity> CuisineList){
		this.CuisineList=CuisineList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return CuisineList!=null?CuisineList.size():0;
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
		ViewHolder holder = null;
		if (convertView == null) {   
			holder=new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_modify_shopcar_item, null);
			holder.tv_title=(TextView) convertView.findViewById(R.id.tv_title);
			holder.et_price=(EditText) convertView.findViewById(R.id.et_price);
			holder.et_num=(EditText) convertView.findViewById(R.id.et_num);
			// One text watcher is created per inflated row and kept in the holder, so repeated
			// binds don't stack extra watchers on the same field.
			holder.numChangeListener=new NumChangeListener(position);
			holder.et_num.addTextChangedListener(holder.numChangeListener);
			holder.img_cut=(ImageView) convertView.findViewById(R.id.img_cut);
			holder.img_add=(ImageView) convertView.findViewById(R.id.img_add);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// 复用的视图需要更新监听器对应的位置
		holder.numChangeListener.position=position;
		CuisineCategoryEntity.CuisinesEntity item=CuisineList.get(position);
		holder.tv_title.setText(item.getName());
		holder.et_price.setText("￥"+MyApp.doubleTrans(MyApp.getInstance().setFormat(item.getPrice())));
		// setText fires the watcher, so the position must already be updated at this point. The
		// watcher parses the shown text back and, if it is a number, writes it into this same item
		// and calls NumChanged, so every bind reports a change.
		holder.et_num.setText(MyApp.doubleTrans(MyApp.getInstance().setFormat(item.getProductNum())));
		holder.img_add.setOnClickListener(new AddOnClickLIstener(position));
		holder.img_cut.setOnClickListener(new CutOnClickLIstener(position));
		return convertView;
	}

	class ViewHolder{
		private ImageView img_add,img_cut;
		private EditText et_num,et_price;
		private TextView tv_title;
		private NumChangeListener numChangeListener;
	}

	public interface OnShopCarListener{
		public void ShopCarAddClick(int position);
		public void ShopCarCutClick(int position);
		public void NumChanged(int position);//数量更改
	}

	/** 
	 * 加号点击
	 *
	 */
	private class AddOnClickLIstener implements View.OnClickListener{
		int position;

		public AddOnClickLIstener( int position) {
			this.position=position;
		}

		@Override
		public void onClick(View v) {
			// Adds one to the stored count before telling the listener, for example 2.0 becomes
			// 3.0, so the listener already sees the new value.
			CuisineCategoryEntity.CuisinesEntity item=CuisineList.get(position);
			double itemNum=item.getProductNum();
			itemNum+=1;
			item.setProductNum(itemNum);
			listener.ShopCarAddClick(position);
		}
	}

	private class CutOnClickLIstener implements View.OnClickListener{
		int position;

		public CutOnClickLIstener( int position) {
			this.position=position;
		}

		@Override
		public void onClick(View v) {
			// Subtracts one in the same way, for example 1.0 becomes 0.0, and then tells the
			// listener.
			CuisineCategoryEntity.CuisinesEntity item=CuisineList.get(position);
			double itemNum=item.getProductNum();
			itemNum-=1;
			item.setProductNum(itemNum);
			listener.ShopCarCutClick(position);
		}
	}

	/**
	 * 数量文本框变化监听
	 *
	 */
	private class NumChangeListener implements TextWatcher{
		/**
		 * Kept mutable so getView can point a reused row's watcher at its new position.
		 */
		int position;

		public NumChangeListener(int position) {
			this.position=position;
		}


		@Override
		public void afterTextChanged(Editable s) {
			CuisineCategoryEntity.CuisinesEntity item=CuisineList.get(position);
			double itemNum;
			try {
				itemNum=Double.parseDouble(s.toString());
			} catch (NumberFormatException e) {
				return;
			}
			item.setProductNum(itemNum);
			listener.NumChanged(position);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {		
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {			
		}	
	}
}
