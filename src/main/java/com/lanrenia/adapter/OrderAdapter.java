/*
 * Displays orders as rows showing the contact, order type, two time values, a hint line and a
 * status label. The status label comes from the order status and, for status 2, also from the pay
 * status. Statuses 3 to 6 hide the hint line.
 */
package com.lanrenia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrenia.entity.OrderDetailEntity;
import com.lanrenia.merchants.R;

import java.util.ArrayList;

/**
 * 订单adapter
 *
 */
public class OrderAdapter extends BaseAdapter {
	
	Context context;
	private ArrayList<OrderDetailEntity> list;
	
	public OrderAdapter(Context context) {
		super();
		this.context = context;
	}
	
	/**
	 * Stores the given list itself and redraws. A null list shows as empty.
	 */
	public void setData(ArrayList<OrderDetailEntity> list){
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
			// The row is inflated without a parent, so it takes no layout params from the list.
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_order_item2, null);
			holder.tv_contact=(TextView) convertView.findViewById(R.id.tv_contact);
			holder.tv_type=(TextView) convertView.findViewById(R.id.tv_type);
			holder.tv_up=(TextView) convertView.findViewById(R.id.tv_up);
			holder.tv_down=(TextView) convertView.findViewById(R.id.tv_down);
			holder.tv_hint=(TextView) convertView.findViewById(R.id.tv_hint);
			holder.tv_status=(TextView) convertView.findViewById(R.id.tv_status);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		OrderDetailEntity item=list.get(position);
		String name;
		// The user name is shown when it is present and non-empty; otherwise the phone number is
		// shown. For example, an order whose name is "" shows its phone.
		if(item.getUserName()!=null&&!item.getUserName().equals("")){
			name=item.getUserName();
		}else{
			name=item.getPhone();
		}
		holder.tv_contact.setText(name);
		holder.tv_up.setText(item.getUpTime());
		holder.tv_down.setText(item.getDownTime());
		holder.tv_hint.setText(item.getDisplayStatusText());
		// 复用的视图可能已隐藏提示
		holder.tv_hint.setVisibility(View.VISIBLE);
		if(item.isEnterpriseOrder()){
			holder.tv_type.setText("公司订单");
		}else{
			holder.tv_type.setText("个人订单");
		}
		// Statuses 0 and 1 each get a fixed label. Status 2 is split on pay status: 1, 2, 3 and 0
		// each have their own label, and any other value is shown as paid. Statuses 3 to 6
		// (failed, cancelled, completed, awaiting user confirmation) hide the hint. For example,
		// status 2 with pay status 3 shows the waiting-for-payment label with the hint visible.
		int status=item.getStatus();
		int payStatus=item.getPayStatus();
		switch (status) {
		case 0:
			holder.tv_status.setText("未处理");
			break;
		case 1:
			holder.tv_status.setText("预订处理中");
			break;
		case 2:
			if(payStatus==1){
				holder.tv_status.setText("等待支付定金");
			}else if(payStatus==2){
				holder.tv_status.setText("支付定金成功");
			}else if(payStatus==3){
				holder.tv_status.setText("等待支付");
			}else if(payStatus==0){
				holder.tv_status.setText("预订成功");
			}else{
				holder.tv_status.setText("支付成功");
			}
			break;
		case 3:
			holder.tv_hint.setVisibility(View.GONE);
			holder.tv_status.setText("预订失败");
			break;
		case 4:
			holder.tv_hint.setVisibility(View.GONE);
			holder.tv_status.setText("已取消");
			break;
		case 5:
			holder.tv_hint.setVisibility(View.GONE);
			holder.tv_status.setText("已完成");
			break;
		case 6:
			holder.tv_hint.setVisibility(View.GONE);
			holder.tv_status.setText("待用户确认");
			break;
		// Any other status value sets no status text.
		default:
			break;
		}
		return convertView;
	}
	
	/**
	 * Holds the row's views, which are looked up once when the row is inflated.
	 */
	class ViewHolder{
		private TextView tv_title,tv_time,tv_status,tv_contact,tv_up,tv_down,tv_type,tv_hint;
	}

}
