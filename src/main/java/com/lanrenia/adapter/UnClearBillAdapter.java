/*
 * Binds a list of order records to expandable list rows and keeps a pinned header that shows the
 * order at the top of the list. getView inflates or reuses a row through ViewHolder, fills its
 * text fields, rebuilds its payment breakdown, and restores the row's expanded state from the
 * opened map, which the click listener updates. As the list scrolls, onScroll passes the first
 * visible position to HeaderListView, which calls back into getPinnedHeaderState and
 * configurePinnedHeader to fill the header with that order's number, time and total. setData swaps
 * the list and resets every expanded state, because the stored states are keyed by row position.
 */
package com.lanrenia.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrenia.config.MyApp;
import com.lanrenia.entity.OrderDetailEntity;
import com.lanrenia.merchants.R;
import com.lanrenia.widget.HeaderListView;
import com.lanrenia.widget.NoScrollListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class UnClearBillAdapter extends BaseAdapter implements HeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {
	/**
	 * Stored as given, without copying. A null list yields zero rows.
	 */
	private ArrayList<OrderDetailEntity> orderList;
	private LayoutInflater inflater;
	private Context context;
	private int HeaderPosition;
	/**
	 * The position the header last showed, starting at 0. configurePinnedHeader compares against
	 * it so that it refreshes the rows only when the top order changes.
	 */
	private int lastItem = 0;
	private View headerView;
	private boolean isTrueData = false;
	/**
	 * Keyed by adapter position, not by order, so it only fits the list it was built on. Missing
	 * keys read as false, so every row starts collapsed.
	 */
	private SparseBooleanArray opened = new SparseBooleanArray();// 展开了详情的行

	public UnClearBillAdapter(Context context, ArrayList<OrderDetailEntity> orderList) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.orderList = orderList;
	}

	/**
	 * Clears the expanded states before redrawing. Otherwise a row opened at position 3 would stay
	 * open for whatever order lands at position 3 in the new list.
	 */
	public void setData(ArrayList<OrderDetailEntity> orderList) {
		this.orderList = orderList;
		opened.clear();
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (orderList != null) {
			return orderList.size();
		} else {
			return 0;
		}
	}

	/**
	 * getItem returns null and getItemId returns 0 for every position, and rows read orderList
	 * directly.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Each bind either sets or hides every part of the row, because a recycled row still carries
	 * the previous order's values and visibility.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_custom_title_listview_section_item, null);
			viewHolder.ll_data = (LinearLayout) convertView.findViewById(R.id.ll_data);
			viewHolder.ll_paytype = (LinearLayout) convertView.findViewById(R.id.ll_paytype);
			viewHolder.img_open = (ImageView) convertView.findViewById(R.id.img_open);
			viewHolder.line1 = (ImageView) convertView.findViewById(R.id.line1);
			viewHolder.tv_orderId = (TextView) convertView.findViewById(R.id.tv_orderId);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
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

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		OrderDetailEntity entity = orderList.get(position);
		viewHolder.tv_orderId.setText("订单号  " + entity.getOrderNo());
		// Both time fields show the consumption time, read by Date as epoch milliseconds and
		// formatted as year-month-day hour:minute in the device's default time zone.
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		viewHolder.tv_time.setText(sd.format(new Date(entity.getComsumptionTime())));
		viewHolder.tv_eattime.setText(sd.format(new Date(entity.getComsumptionTime())));
		viewHolder.tv_type.setText(entity.isEnterpriseOrder() ? "企业订单" : "个人订单");
		viewHolder.tv_price.setText("平台佣金  " + MyApp.doubleTrans(MyApp.getInstance().setFormat(entity.getPlatformCommission())) + "元");
		viewHolder.tv_total.setText("消费金额：￥" + MyApp.doubleTrans(MyApp.getInstance().setFormat(entity.getConsumptionAmount())));
		// A zero deposit shows a plain "0" with no currency sign. Any other value goes through
		// MyApp.doubleTrans after "￥".
		viewHolder.tv_deposit.setText(entity.getDeposit() != 0 ? "￥" + MyApp.doubleTrans(entity.getDeposit()) : "0");
		viewHolder.tv_num.setText(entity.getNumCustomer() + "");
		viewHolder.tv_contact.setText(entity.getUserName() + " " + entity.getPhone());
		viewHolder.tv_manager.setText(entity.getManageName() + " " + entity.getManagePhone());

		// Emptied first, since a reused row would otherwise keep the previous order's payment
		// rows. Rows are then added in a fixed order: discount, service charge, other expenses,
		// each offline payment, online payment, and coupon. Zero amounts are skipped.
		viewHolder.ll_paytype.removeAllViews();
		// The discount is printed as the raw number plus a percent sign, so 85 reads "85%". The
		// service charge, other expenses and online amounts are appended to "￥" as they are,
		// without the MyApp formatting used for the totals.
		if (entity.getDiscount() != 0) {
			View item = LayoutInflater.from(context).inflate(R.layout.layout_other_pay_item, null);
			((TextView) item.findViewById(R.id.tv_name)).setText("菜品折扣");
			((TextView) item.findViewById(R.id.tv_data)).setText(entity.getDiscount() + "%");
			viewHolder.ll_paytype.addView(item);
		}

		if (entity.getServiceCharge() != 0) {
			View item = LayoutInflater.from(context).inflate(R.layout.layout_other_pay_item, null);
			((TextView) item.findViewById(R.id.tv_name)).setText("服务费");
			((TextView) item.findViewById(R.id.tv_data)).setText("￥" + entity.getServiceCharge());
			viewHolder.ll_paytype.addView(item);
		}
		if (entity.getOtherExpenses() != 0) {
			View item = LayoutInflater.from(context).inflate(R.layout.layout_other_pay_item, null);
			((TextView) item.findViewById(R.id.tv_name)).setText("其他费用");
			((TextView) item.findViewById(R.id.tv_data)).setText("￥" + entity.getOtherExpenses());
			viewHolder.ll_paytype.addView(item);
		}

		// 显示线下支付各项金额
		for (int i = 0; i < entity.getOfflinePayList().size(); i++) {
			// getOfflinePayList is read without a null check, so the entity must supply a list,
			// which may be empty.
			View item = LayoutInflater.from(context).inflate(R.layout.layout_other_pay_item, null);
			((TextView) item.findViewById(R.id.tv_name)).setText(entity.getOfflinePayList().get(i).getMethodName());
			((TextView) item.findViewById(R.id.tv_data)).setText("￥" + entity.getOfflinePayList().get(i).getAmount());
			viewHolder.ll_paytype.addView(item);
		}

		if (entity.getOnlinePay() != 0) {
			View item = LayoutInflater.from(context).inflate(R.layout.layout_other_pay_item, null);
			((TextView) item.findViewById(R.id.tv_name)).setText("线上支付");
			((TextView) item.findViewById(R.id.tv_data)).setText("￥" + entity.getOnlinePay());
			viewHolder.ll_paytype.addView(item);
		}

		// 显示优惠券抵扣
		String couponPay = entity.getCouponPay();
		// The coupon amount is a string, so it is skipped when it is null, "0" or empty. A value
		// such as "0.00" does not equal "0" and still gets a row.
		if (couponPay != null && !couponPay.equals("0") && !couponPay.equals("")) {
			View item = LayoutInflater.from(context).inflate(R.layout.layout_other_pay_item, null);
			((TextView) item.findViewById(R.id.tv_name)).setText("优惠券抵扣");
			((TextView) item.findViewById(R.id.tv_data)).setText("￥" + couponPay);
			viewHolder.ll_paytype.addView(item);
		}

		// Only 1 selects the private-room-only label. Every other value, including 0, shows the
		// room-or-hall label.
		int roomRequirement = entity.getRoomRequirement();
		if (roomRequirement == 1) {
			viewHolder.tv_room.setText("只接受包房");
		} else {
			viewHolder.tv_room.setText("接受包房或大厅");
		}

		// Values 1 and 2 pick the two menu-choice labels. Any other value falls through to
		// ordering at the restaurant.
		int orderMethod = entity.getOrderMethod();
		if (orderMethod == 1) {
			viewHolder.tv_ordermethod.setText("自主点菜");

		} else if (orderMethod == 2) {
			viewHolder.tv_ordermethod.setText("推荐点菜");
		} else {
			viewHolder.tv_ordermethod.setText("到店点菜");
		}

		// The food list, its price line, its caption and the divider are shown or hidden together,
		// depending on whether the order has items.
		if (entity.getOrderItems() != null && entity.getOrderItems().size() != 0) {
			// 复用的条目可能曾被隐藏
			viewHolder.lv_food.setVisibility(View.VISIBLE);
			viewHolder.tv_menuprice.setVisibility(View.VISIBLE);
			viewHolder.tv_list.setVisibility(View.VISIBLE);
			viewHolder.line1.setVisibility(View.VISIBLE);
			viewHolder.lv_food.setAdapter(new FoodItemAdapter(context, entity.getOrderItems()));
			// The dish price is the sum of price times quantity over all items. For example, two
			// at 12.5 and one at 8 give 33.0 before MyApp formatting.
			double totalPrice = 0;
			for (int i = 0; i < entity.getOrderItems().size(); i++) {
				OrderDetailEntity.OrderItemsEntity orderItem = entity.getOrderItems().get(i);
				totalPrice += orderItem.getPrice() * orderItem.getNum();
			}
			viewHolder.tv_menuprice.setText("菜品价格：￥" + MyApp.doubleTrans(MyApp.getInstance().setFormat(totalPrice)));

		} else {
			viewHolder.lv_food.setVisibility(View.GONE);
			viewHolder.tv_menuprice.setVisibility(View.GONE);
			viewHolder.tv_list.setVisibility(View.GONE);
			viewHolder.line1.setVisibility(View.GONE);
		}

		// A recycled row shows this order's own open state; a new listener is set on every bind so
		// it toggles its own ll_data and arrow.
		viewHolder.ll_data.setVisibility(opened.get(position) ? View.VISIBLE : View.GONE);
		viewHolder.img_open.setImageResource(opened.get(position) ? R.mipmap.round_arrow_up : R.mipmap.round_arrow_down);
		// Each bind gives the row a new listener that holds this bind's position and views, so a
		// click always updates the order the row currently shows.
		viewHolder.img_open.setOnClickListener(new onOpenClickListener(position, viewHolder.ll_data, viewHolder.img_open));
		return convertView;
	}

	/**
	 * 悬浮相关方法
	 */
	@Override
	public int getPinnedHeaderState(int position) {
		// Returns the same pushed-up state for every position. How the header moves for that state
		// is decided by HeaderListView.
		return HeaderListView.PINNED_HEADER_PUSHED_UP;

	}

	@Override
	public void configurePinnedHeader(View header, int position) {
		HeaderPosition = position;
		headerView = header;
		// When the top position changes, all rows are redrawn. Because lastItem starts at 0, the
		// first call at position 0 does not redraw. The position indexes orderList directly, so it
		// must be below getCount().
		if (lastItem != position) {
			this.notifyDataSetChanged();
		}
		// The header's tv_price shows the order total from getTotalPrice, while the rows put the
		// platform commission in the view with the same id.
		OrderDetailEntity entity = orderList.get(position);
		((TextView) header.findViewById(R.id.tv_orderId)).setText("订单号  " + entity.getOrderNo());
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		((TextView) header.findViewById(R.id.tv_time)).setText(sd.format(new Date(entity.getComsumptionTime())));
		((TextView) header.findViewById(R.id.tv_price)).setText("订单金额  " + MyApp.doubleTrans(MyApp.getInstance().setFormat(entity.getTotalPrice())) + "元");
		// Recorded after the header is filled, so the next call compares against this position.
		lastItem = position;
	}

	/**
	 * Toggles one row's details and records the new state in opened so that later binds restore
	 * it.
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
			// The current visibility decides the direction, so a first click on a collapsed row
			// opens it and a second click closes it.
			if (ll_data.getVisibility() == View.GONE) {
				img_open.setImageResource(R.mipmap.round_arrow_up);
				ll_data.setVisibility(View.VISIBLE);
				opened.put(position, true);
			}
			else {
				img_open.setImageResource(R.mipmap.round_arrow_down);
				ll_data.setVisibility(View.GONE);
				opened.put(position, false);
			}

		}
	}

	/**
	 * Holds the row's child views from a single findViewById pass and is stored as the row's tag.
	 */
	class ViewHolder {
		LinearLayout ll_data, ll_paytype;
		ImageView img_open, line1;
		TextView tv_orderId, tv_time, tv_type, tv_price, tv_list, tv_total;
		TextView tv_contact, tv_menuprice, tv_preprice, tv_room, tv_deposit;
		TextView tv_eattime, tv_num, tv_coupons, tv_ordermethod, tv_manager, tv_distance;
		NoScrollListView lv_food;
	}

	/**
	 * Scroll state changes need no work; only position changes move the header.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The header follows scrolling only if this adapter is registered as the HeaderListView's
		// scroll listener.
		if (view instanceof HeaderListView) {
			((HeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}
}
