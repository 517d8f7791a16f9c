/*
 * Builds a sectioned history of orders in which each entry of orderHistoryList is one section and
 * each order detail in that entry's order list is one row. Each section header shows the entry's
 * month and its commission total. getItemView fills a recycled row through ViewHolder, rebuilds
 * the payment lines with ExchangePayType and hooks the arrow to onOpenClickListener, which expands
 * or collapses the row's detail area. setData must run before rows are drawn: getSectionCount
 * tolerates a null list, but getCountForSection, getItemView and getSectionHeaderView index
 * orderHistoryList directly.
 */
package com.lanrenia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrenia.config.MyApp;
import com.lanrenia.entity.OrderDetailEntity;
import com.lanrenia.entity.OrderListEntity;
import com.lanrenia.merchants.R;
import com.lanrenia.widget.NoScrollListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 订单管理适配器
 */

public class OrderHistoryAdapter extends SectionedBaseAdapter {

    Context context;
    /**
     * Holds the caller's list by reference, set only through setData; while it is null the list
     * reports zero sections and asks for no rows.
     */
    ArrayList<OrderListEntity> orderHistoryList;


    /**
     * Caches the row's child views and is stored as the row's tag, so a recycled convertView skips
     * every findViewById lookup.
     */
    class ViewHolder {
        LinearLayout ll_data;//可展开/收起的详情区域
        LinearLayout ll_paytype;
        ImageView img_open;
        ImageView line1;
        TextView tv_orderId;//订单号
        TextView tv_time;//下单时间
        TextView tv_price;//平台抽成
        TextView tv_total;//总价
        TextView tv_list;//订单列表
        TextView tv_contact;//联系人
        TextView tv_manager;//经理
        TextView tv_menuprice;//菜品价格
        TextView tv_preprice;//预付款
        TextView tv_room;//包房
        TextView tv_eattime;//就餐时间
        TextView tv_num;//人数
        TextView tv_coupons;//优惠券
        TextView tv_ordermethod;//点餐方式
        TextView tv_deposit;//订金抵扣
        TextView tv_distance;//距离
        NoScrollListView lv_food;//所点菜品Listview
    }

    public OrderHistoryAdapter(Context context) {
        this.context = context;
    }


    /**
     * notifyDataSetChanged makes the list ask again for section counts, row counts and views, so
     * the new data shows without recreating the adapter.
     */
    public void setData(ArrayList<OrderListEntity> orderHistoryList) {
        this.orderHistoryList = orderHistoryList;
        this.notifyDataSetChanged();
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
        // A null list counts as no sections, so nothing else is called before setData has run.
        return orderHistoryList != null ? orderHistoryList.size() : 0;
    }

    @Override
    public int getCountForSection(int section) {
        // The section index must be valid and orderHistoryList non-null here; a section whose
        // order list is null counts as zero rows instead of failing.
        ArrayList<OrderDetailEntity> orderList = orderHistoryList.get(section).getOrderList();
        return orderList != null ? orderList.size() : 0;
    }

    @Override
    public View getItemView(final int section, final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_custom_title_listview_section_item, null);
            viewHolder.ll_data = (LinearLayout) convertView.findViewById(R.id.ll_data);
            viewHolder.ll_paytype = (LinearLayout) convertView.findViewById(R.id.ll_paytype);
            viewHolder.img_open = (ImageView) convertView.findViewById(R.id.img_open);
            viewHolder.line1 = (ImageView) convertView.findViewById(R.id.line1);
            viewHolder.tv_orderId = (TextView) convertView.findViewById(R.id.tv_orderId);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            viewHolder.tv_list = (TextView) convertView.findViewById(R.id.tv_list);
            viewHolder.tv_total = (TextView) convertView.findViewById(R.id.tv_total);
            viewHolder.tv_contact = (TextView) convertView.findViewById(R.id.tv_contact);
            viewHolder.tv_menuprice = (TextView) convertView.findViewById(R.id.tv_menuprice);
            viewHolder.tv_preprice = (TextView) convertView.findViewById(R.id.tv_preprice);
            viewHolder.tv_room = (TextView) convertView.findViewById(R.id.tv_room);
            viewHolder.tv_eattime = (TextView) convertView.findViewById(R.id.tv_eattime);
            viewHolder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
            viewHolder.tv_coupons = (TextView) convertView.findViewById(R.id.tv_coupons);
            viewHolder.tv_ordermethod = (TextView) convertView.findViewById(R.id.tv_ordermethod);
            viewHolder.tv_deposit = (TextView) convertView.findViewById(R.id.tv_deposit);
            viewHolder.tv_manager = (TextView) convertView.findViewById(R.id.tv_manager);
            viewHolder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
            viewHolder.lv_food = (NoScrollListView) convertView.findViewById(R.id.lv_food);
            // The holder is tagged onto the new row so the else branch can get it back when this
            // view is recycled for another order.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The section selects the history entry and the position selects the order inside it,
        // matching how getCountForSection counted rows.
        final OrderDetailEntity detail = orderHistoryList.get(section).getOrderList().get(position);
        viewHolder.tv_orderId.setText("订单号  " + detail.getOrderNo());//订单号
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Date(long) reads getComsumptionTime as epoch milliseconds, and the same timestamp fills
        // both the order time and the dining time.
        viewHolder.tv_time.setText(sd.format(new Date(detail.getComsumptionTime())));//开始时间;
        viewHolder.tv_eattime.setText(sd.format(new Date(detail.getComsumptionTime())));//就餐时间
        ///平台抽成
        viewHolder.tv_price.setText("平台佣金  " + MyApp.getInstance().
                doubleTrans(MyApp.getInstance().setFormat(detail.getPlatformCommission())) + "元");
        //总价
        viewHolder.tv_total
                .setText("消费金额：￥" + MyApp.doubleTrans(MyApp.getInstance().
                        setFormat(detail.getConsumptionAmount())));

        // A zero deposit shows a bare "0" with no currency sign, while any other value goes
        // through doubleTrans and gets the ￥ prefix; the commission and total above go through
        // setFormat first as well.
        viewHolder.tv_deposit.setText(detail.getDeposit() != 0 ? ("￥" + MyApp.getInstance().doubleTrans(detail.getDeposit())) : "0");
        // The + "" turns the count into text, because setText with an int would treat the number
        // as a string resource ID.
        viewHolder.tv_num.setText(detail.getNumCustomer() + "");

        viewHolder.tv_contact.setText(detail.getUserName() + " " + detail.getPhone());//联系人
        viewHolder.tv_manager.setText(detail.getManageName() + " " + detail.getManagePhone());//经理
        // Must run on every bind because a recycled row still holds the previous order's payment
        // lines until ExchangePayType clears them.
        ExchangePayType(detail, viewHolder.ll_paytype);

        //判断是否包房或者大厅;
        int roomRequirement = detail.getRoomRequirement();
        // Only the value 1 means private room only; 0 and any other value show room or hall.
        if (roomRequirement == 1) {
            viewHolder.tv_room.setText("只接受包房");
        } else {
            viewHolder.tv_room.setText("接受包房或大厅");
        }
        //点餐方式
        int orderMethod = detail.getOrderMethod();
        // 1 and 2 map to their own labels, and every other value, including 0, falls to ordering
        // in the shop.
        if (orderMethod == 1) {
            viewHolder.tv_ordermethod.setText("自主点菜");
        } else if (orderMethod == 2) {
            viewHolder.tv_ordermethod.setText("推荐点菜");
        } else {
            viewHolder.tv_ordermethod.setText("到店点菜");
        }

        //如果有菜品
        if (detail.getOrderItems() != null && detail.getOrderItems().size() != 0) {
            //复用的条目可能之前被隐藏过
            viewHolder.lv_food.setVisibility(View.VISIBLE);
            viewHolder.tv_menuprice.setVisibility(View.VISIBLE);
            viewHolder.tv_list.setVisibility(View.VISIBLE);
            viewHolder.line1.setVisibility(View.VISIBLE);
            // A new FoodItemAdapter is set on every bind, so a recycled row never keeps the
            // previous order's dish list.
            viewHolder.lv_food.setAdapter(new FoodItemAdapter(context, detail.getOrderItems()));
            // The dish total is recomputed from the items rather than taken from the order amount;
            // for example 12.5 × 2 plus 8 × 1 gives 33.0 before setFormat and doubleTrans format
            // it.
            double totalPrice = 0;
            for (int i = 0; i < detail.getOrderItems().size(); i++) {
                OrderDetailEntity.OrderItemsEntity orderItem = detail.getOrderItems().get(i);
                totalPrice += orderItem.getPrice() * orderItem.getNum();
            }

            viewHolder.tv_menuprice.setText("菜品价格：￥" +  MyApp.getInstance().
                    doubleTrans(MyApp.getInstance().setFormat(totalPrice)));
        } else {
            //没有点菜 则全部隐藏
            viewHolder.lv_food.setVisibility(View.GONE);
            // These four views are hidden together so an order without dishes shows neither the
            // list, its heading and price, nor the divider.
            viewHolder.tv_menuprice.setVisibility(View.GONE);
            viewHolder.tv_list.setVisibility(View.GONE);
            viewHolder.line1.setVisibility(View.GONE);
        }
        // A new listener is created on each bind so it holds this holder's ll_data and img_open;
        // the expanded state lives only in ll_data's visibility.
        viewHolder.img_open.setOnClickListener(new onOpenClickListener(position, viewHolder.ll_data, viewHolder.img_open));
        return convertView;
    }

    /**
     * Adds one label/amount line to ll_paytype for each charge or payment in a fixed order:
     * discount, service charge, other expenses, each offline payment, online payment, coupon.
     * Numeric charges equal to 0 are left out, and a discount of 90 shows as "90%".
     */
    private void ExchangePayType(final OrderDetailEntity detail, LinearLayout ll_paytype) {

        // The container is emptied first because rows are recycled and addView would otherwise
        // stack these lines onto the previous order's lines.
        ll_paytype.removeAllViews();
        View view = null;
        //菜品折扣
        if (detail.getDiscount() != 0) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_other_pay_item, null);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_name.setText("菜品折扣");
            TextView tv_data = (TextView) view.findViewById(R.id.tv_data);
            tv_data.setText(detail.getDiscount() + "%");
            ll_paytype.addView(view);
        }
        //服务费
        if (detail.getServiceCharge() != 0) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_other_pay_item, null);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_name.setText("服务费");
            TextView tv_data = (TextView) view.findViewById(R.id.tv_data);
            tv_data.setText("￥" + detail.getServiceCharge());
            ll_paytype.addView(view);
        }
        //其他费用
        if (detail.getOtherExpenses() != 0) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_other_pay_item, null);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_name.setText("其他费用");
            TextView tv_data = (TextView) view.findViewById(R.id.tv_data);
            tv_data.setText("￥" + detail.getOtherExpenses());
            ll_paytype.addView(view);
        }
        // 线下支付
        for (int i = 0; i < detail.getOfflinePayList().size(); i++) {

            // The offline list is read without a null check, and each entry becomes its own line
            // in list order with the method name and amount.
            view = LayoutInflater.from(context).inflate(R.layout.layout_other_pay_item, null);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_name.setText(detail.getOfflinePayList().get(i).getMethodName());
            TextView tv_data = (TextView) view.findViewById(R.id.tv_data);
            tv_data.setText("￥" + detail.getOfflinePayList().get(i).getAmount());
            ll_paytype.addView(view);
        }
        //线上支付
        if (detail.getOnlinePay() != 0) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_other_pay_item, null);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_name.setText("线上支付");
            TextView tv_data = (TextView) view.findViewById(R.id.tv_data);
            tv_data.setText("￥" + detail.getOnlinePay());
            ll_paytype.addView(view);
        }
        //优惠券抵扣
        String price = detail.getCouponPay();
        // The coupon amount is a String, so only null, "" and exactly "0" are skipped by text
        // comparison; a value such as "0.00" still produces a line.
        if (price != null
                && !price.equals("0")
                && !price.equals("")) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_other_pay_item, null);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_name.setText("优惠券抵扣");
            TextView tv_data = (TextView) view.findViewById(R.id.tv_data);
            tv_data.setText("￥" + price);
            ll_paytype.addView(view);
        }

    }

    /**
     * The header is inflated from the parent's context when there is no view to reuse; otherwise
     * the recycled convertView is cast to RelativeLayout, which holds only if it came from this
     * same layout.
     */
    @Override
    public View getSectionHeaderView(final int section, View convertView, ViewGroup parent) {
        RelativeLayout layout = null;
        if (convertView == null) {
            LayoutInflater inflator = (LayoutInflater) parent.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            layout = (RelativeLayout) inflator.inflate(R.layout.histoty_header_item, null);
        } else {
            layout = (RelativeLayout) convertView;
        }

        ((TextView) layout.findViewById(R.id.tv_time)).setText(orderHistoryList.get(section).getMonth());
        ((TextView) layout.findViewById(R.id.tv_price)).setText("平台佣金：" + orderHistoryList.get(section).getMonthTotalAmount() + "元");
        return layout;

    }


    public interface OnClick {
        void CutClick(int positionFirst, int positionSecond);

        void AddClick(int positionFirst, int positionSecond, int[] nums);
    }

    /**
     * Toggles one row's detail area and keeps the arrow icon in step with it.
     */
    public class onOpenClickListener implements View.OnClickListener {
        LinearLayout ll_data;
        ImageView img_open;

        int position;

        public onOpenClickListener(int position, LinearLayout ll_data, ImageView img_open) {
            this.ll_data = ll_data;
            this.img_open = img_open;
            this.position = position;

        }

        @Override
        public void onClick(View v) {
            // Only GONE counts as collapsed, so a VISIBLE or INVISIBLE area collapses on click and
            // a GONE one expands with the up arrow.
            if (ll_data.getVisibility() == View.GONE) {
                img_open.setImageResource(R.mipmap.round_arrow_up);
                ll_data.setVisibility(View.VISIBLE);
            } else {
                img_open.setImageResource(R.mipmap.round_arrow_down);
                ll_data.setVisibility(View.GONE);
            }

        }
    }
}
