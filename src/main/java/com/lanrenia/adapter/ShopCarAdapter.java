/*
 * Shows the shopping cart with one row per dish, giving its name, formatted price and quantity,
 * plus minus and plus buttons. Taps on the buttons do not change any data here: each forwards only
 * the row position to the OnShopCarListener passed to the constructor. The quantity shown comes
 * from getProductNum, so it changes on screen only when the list is rebound through setData or
 * notifyDataSetChanged.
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
import com.lanrenia.entity.CuisineCategoryEntity;
import com.lanrenia.merchants.R;

import java.util.ArrayList;

/**
 * 购物车适配器
 */

public class ShopCarAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference from setData and null until then, in which case getCount returns 0.
     */
    private ArrayList<CuisineCategoryEntity.CuisinesEntity> CuisineList;
    /**
     * Called without a null check in both click listeners, so a cart built with a null listener
     * fails on the first tap.
     */
    private OnShopCarListener listener;

    public ShopCarAdapter(Context context, OnShopCarListener listener) {
        this.context = context;
        this.listener = listener;
    }


    public void setData(ArrayList<CuisineCategoryEntity.CuisinesEntity> CuisineList) {
        this.CuisineList = CuisineList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return CuisineList != null ? CuisineList.size() : 0;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_shopcar_item, null);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            viewHolder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
            viewHolder.img_cut = (ImageView) convertView.findViewById(R.id.img_cut);
            viewHolder.img_add = (ImageView) convertView.findViewById(R.id.img_add);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final CuisineCategoryEntity.CuisinesEntity menuItemEntity = CuisineList.get(position);
        viewHolder.tv_title.setText(menuItemEntity.getName());
        // The price is rounded by setFormat and then passed to doubleTrans before display, the
        // same formatting the order history uses.
        viewHolder.tv_price.setText( "￥" + MyApp.getInstance().
                doubleTrans(MyApp.getInstance().setFormat(menuItemEntity.getPrice())) );
        viewHolder.tv_num.setText(menuItemEntity.getProductNum() + "");
        // Fresh listeners are set on every bind so a recycled row reports the position it now
        // shows, not the one it was first created for.
        viewHolder.img_add.setOnClickListener(new AddOnClickLIstener(position));
        viewHolder.img_cut.setOnClickListener(new CutOnClickLIstener(position));

        return convertView;
    }
    /**
     * Reports a minus tap for the row position captured when the row was bound.
     */
    private class CutOnClickLIstener implements View.OnClickListener {
        int position;

        public CutOnClickLIstener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Only the index is passed, so the receiver must resolve it against a list in the same
            // order as CuisineList.
            listener.ShopCarCutClick(position);
        }
    }

    private class AddOnClickLIstener implements View.OnClickListener {
        int position;

        public AddOnClickLIstener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            listener.ShopCarAddClick(position);
        }

    }


    class ViewHolder {
        TextView tv_title;//名称
        TextView tv_price;//价格
        TextView tv_num;//数量
        ImageView img_cut;//减
        ImageView img_add;//加

    }

    /**
     * Receives minus and plus taps by row position; the adapter leaves every quantity change to
     * the implementer.
     */
    public interface OnShopCarListener {
        void ShopCarCutClick(int position);

        void ShopCarAddClick(int position);
    }
}
