/*
 * Lists the dishes in an order, one row per item, showing its name, unit price, quantity and line
 * total. setData swaps in the item list and refreshes, and getView binds each row through a
 * ViewHolder stored as the view's tag.
 */
package com.lanrenia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrenia.config.MyApp;
import com.lanrenia.entity.OrderDetailEntity;
import com.lanrenia.merchants.R;

import java.util.ArrayList;

public class OrderMenuAdapter extends BaseAdapter {
    private ArrayList<OrderDetailEntity.OrderItemsEntity> orderItems;
    Context context;

    public OrderMenuAdapter(Context context) {
        this.context = context;

    }

    public void setData(ArrayList<OrderDetailEntity.OrderItemsEntity> orderItems) {
        this.orderItems = orderItems;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Before setData the list is null and the adapter reports no rows.
        return orderItems != null ? orderItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer instead of the item entity, so callers must
        // look the item up in their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_order_menu_item, null);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_saleprice = (TextView) convertView.findViewById(R.id.tv_saleprice);
            viewHolder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
            viewHolder.tv_allprice = (TextView) convertView.findViewById(R.id.tv_allprice);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        OrderDetailEntity.OrderItemsEntity orderItemsEntity = orderItems.get(position);
        viewHolder.tv_name.setText(orderItemsEntity.getCuisineName());
        // Numbers are appended to "" so setText gets text instead of an int, which it would treat
        // as a resource ID.
        viewHolder.tv_saleprice.setText(orderItemsEntity.getPrice() + "");
        viewHolder.tv_num.setText(orderItemsEntity.getNum() + "");
        // The line total is unit price times quantity rounded by setFormat, for example 12.5 × 3 =
        // 37.5; unlike the other adapters it skips doubleTrans and shows the double's plain text.
        double priceall = MyApp.getInstance().setFormat(orderItemsEntity.getPrice() * orderItemsEntity.getNum());
        viewHolder.tv_allprice.setText(priceall + "");
        return convertView;
    }


    class ViewHolder {
        TextView tv_name;
        TextView tv_saleprice;
        TextView tv_num;
        TextView tv_allprice;

    }
}
