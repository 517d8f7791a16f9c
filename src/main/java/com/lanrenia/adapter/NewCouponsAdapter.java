/*
 * Lists coupon kinds that can be issued, each with a check mark and a quantity changed by plus and
 * minus icons. All three click listeners edit the entity in the shared list directly and then
 * redraw, so the selection and quantity live in the entities rather than in the views.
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
import com.lanrenia.entity.NewCouponsEntity;
import com.lanrenia.merchants.R;

import java.util.ArrayList;

/**
 * 发放优惠券适配器
 *
 */
public class NewCouponsAdapter extends BaseAdapter {
	private ArrayList<NewCouponsEntity> list;
	private Context context;
	private LayoutInflater inflater;

	/**
	 * The list passed here may be null, in which case getCount reports no rows until setData
	 * supplies one.
	 */
	public NewCouponsAdapter(Context context,ArrayList<NewCouponsEntity> list) {
		inflater=LayoutInflater.from(context);
		this.context=context;
		this.list=list;
	}

	public void setData(ArrayList<NewCouponsEntity> list){
		this.list=list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list!=null?list.size():0;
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
			convertView = inflater.inflate(R.layout.layout_create_coupons_item, null);
			holder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_num=(TextView) convertView.findViewById(R.id.tv_num);
			holder.img_cut=(ImageView) convertView.findViewById(R.id.img_cut);
			holder.img_add=(ImageView) convertView.findViewById(R.id.img_add);
			holder.img_check=(ImageView) convertView.findViewById(R.id.img_check);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		NewCouponsEntity item=list.get(position);
		// Type 0 is shown as a spend-and-reduce offer built from the minimum amount and the
		// discount amount. Any other type shows only the discount amount as a cash voucher.
		int type=item.getCouponType();
		if(type==0){
			holder.tv_name.setText("满"+item.getMinAmount()+"减"+item.getDiscountAmount());
		}else{
			holder.tv_name.setText(item.getDiscountAmount()+"元代金券");
		}
		// The check image is set in both branches because rows are reused.
		if(item.isCheck()){
			holder.img_check.setBackgroundResource(R.mipmap.img_check_on);
		}else{
			holder.img_check.setBackgroundResource(R.mipmap.img_check_off);
		}
		// Listeners are rebuilt on each bind so they point at the row's current position.
		holder.img_check.setOnClickListener(new CheckListener(position));
		holder.img_cut.setOnClickListener(new CutClickListener(position));
		holder.img_add.setOnClickListener(new AddClickListener(position));
		holder.tv_num.setText(""+item.getNum());
		return convertView;
	}

	class ViewHolder{
		private ImageView img_check,img_add,img_cut;
		private TextView tv_name,tv_num;
	}

	private class CheckListener implements View.OnClickListener{
		int position;

		public CheckListener( int position) {
			this.position=position;
		}

		/**
		 * Flips the item's selection and redraws, so the check image follows the stored state.
		 */
		public void onClick(View v) {
			if(list.get(position).isCheck()){
				list.get(position).setIsCheck(false);
			}else{
				list.get(position).setIsCheck(true);
			}
			notifyDataSetChanged();
		}
	}

	/** 
	 * 加号点击
	 *
	 */
	private class AddClickListener implements View.OnClickListener{
		int position;

		public AddClickListener( int position) {
			this.position=position;
		}

		public void onClick(View v) {
			// Adds one with no upper limit, for example 3 becomes 4, then redraws.
			int  num=list.get(position).getNum();
			num+=1;
			list.get(position).setNum(num);
			notifyDataSetChanged();
		}
	}

	private class CutClickListener implements View.OnClickListener{
		int position;

		public CutClickListener( int position) {
			this.position=position;
		}

		public void onClick(View v) {
			// The quantity can't go below 1: at 2 it becomes 1, and at 1 a toast is shown and 1 is
			// written back unchanged.
			int  num=list.get(position).getNum();
			if(num>1){
				num-=1;
			}else{
				MyApp.getInstance().ShowToast("数量最小为1");
			}
			list.get(position).setNum(num);
			notifyDataSetChanged();
		}
	}
}
