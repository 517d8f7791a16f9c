/*
 * End-to-end tests that edit and settle order 3 through the real screens against the fake backend.
 * Most tests log in, mark order 3 as deposit-paid with booked(), open a screen with an intent that
 * carries the order, and drive its views. They then check both the screen text and the order
 * stored in backend.state. deliver passes a finished child screen's result back to its parent by
 * hand, and row finds a list row by its title text once the row has been rendered.
 */
package com.lanrenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanrenia.entity.OrderDetailEntity;
import com.lanrenia.merchants.HomePageActivity;
import com.lanrenia.merchants.R;
import com.lanrenia.merchants.order.EditOrderDetailActivity;
import com.lanrenia.merchants.order.ModifyMenuListActivity;
import com.lanrenia.merchants.order.ModifyOrderActivity;
import com.lanrenia.merchants.order.ModifyOrderTwoActivity;
import com.lanrenia.merchants.order.OrderDetailActivity;
import com.lanrenia.merchants.order.OrderListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** 修改订单(人数、时间、包房、菜品)、费用、账单(优惠券、线下支付) */
public class BillingTest extends AppTest {

	/** 已预订且定金已付的订单 3 (陈先生, 定金 11.6, 小炒黄牛肉 58 x1), 修改/结账可点 */
	private OrderDetailEntity booked() {
		JsonObject o = backend.state.byId("orders", 3);
		// Sets payStatus on the backend's stored order before converting it; detail ignores the
		// returned entity and relies on this change alone.
		o.addProperty("payStatus", 2);
		return new Gson().fromJson(o, OrderDetailEntity.class);
	}

	/** 登录后打开订单 3 的详情 (订单列表给的 extra) */
	private OrderDetailActivity detail() {
		login("13800000001", HomePageActivity.class);
		booked();
		OrderDetailActivity d = start(OrderDetailActivity.class,
				new Intent().putExtra("OrderId", "3").putExtra("OrderStatus", "2"));
		// This status text appears only after the detail request has been answered and shown.
		waitFor(() -> "支付定金成功".equals(text(d, R.id.tv_status)));
		return d;
	}

	private static Intent with(OrderDetailEntity order) {
		return new Intent().putExtra("OrderDetail", order);
	}

	/** 列表中 title 那个 TextView 为 text 的那一行 */
	private static View row(ListView lv, int title, String text) {
		final View[] found = new View[1];
		waitFor(() -> {
			// Only rows currently rendered as children are searched, so the row must be on screen;
			// waitFor keeps looking until the adapter has produced it.
			for (int i = 0; i < lv.getChildCount(); i++) {
				TextView t = (TextView) lv.getChildAt(i).findViewById(title);
				if (t != null && text.equals(t.getText().toString())) {
					found[0] = lv.getChildAt(i);
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** to 已关闭: 把它的结果交回 from (startActivityForResult) */
	private static void deliver(Activity from, Activity to) {
		assertTrue(to.isFinishing());
		// receiveResult matches the request by the child's intent and hands the child's result
		// code and data to the parent's onActivityResult.
		shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 在日期、时间对话框里选 c 的时刻 */
	private static void pickTime(Activity a, Calendar c) {
		click(a, R.id.tv_dining);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		// Confirming the date opens the time dialog, which then becomes the latest dialog.
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static JsonArray items(JsonObject order) {
		return order.getAsJsonArray("orderItems");
	}

	@Test
	public void changeOrder() {
		OrderDetailActivity detail = detail();
		click(detail, R.id.tv_modify);
		ModifyOrderActivity modify = next(detail, ModifyOrderActivity.class);
		waitFor(() -> modify.findViewById(R.id.ll_modify).getVisibility() == View.VISIBLE);

		// 修改菜品: 已点的牛肉加一份, 从菜单加米饭并改成 4 碗
		click(modify, R.id.tv_modify);
		ModifyMenuListActivity menu = next(modify, ModifyMenuListActivity.class);
		ListView car = (ListView) menu.findViewById(R.id.lv_shopcar);
		// The beef already in the cart goes from 1 to 2.
		row(car, R.id.tv_title, "小炒黄牛肉").findViewById(R.id.img_add).performClick();
		ListView kinds = (ListView) menu.findViewById(R.id.lv_cuisine);
		waitFor(() -> kinds.getChildCount() == 3);
		// The third category holds the rice; clicking it loads that category's dishes into
		// lv_menu.
		kinds.performItemClick(kinds.getChildAt(2), 2, 2);
		ListView dishes = (ListView) menu.findViewById(R.id.lv_menu);
		row(dishes, R.id.tv_title, "米饭").findViewById(R.id.img_add).performClick();
		((EditText) row(car, R.id.tv_title, "米饭").findViewById(R.id.et_num)).setText("4");
		// The dish list's count must follow the count edited in the cart before the menu is
		// confirmed.
		waitFor(() -> "4".equals(((TextView) row(dishes, R.id.tv_title, "米饭").findViewById(R.id.tv_num)).getText().toString()));
		click(menu, R.id.tv_ok);
		deliver(modify, menu);
		// Two dishes now: beef and rice.
		assertEquals(2, ((ListView) modify.findViewById(R.id.lv_menu)).getAdapter().getCount());

		// 人数、包房、时间 (过去的时间不收)
		type(modify, R.id.et_num, "6");
		click(modify, R.id.tv_room);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView rooms = (ListView) pop.getContentView().findViewById(R.id.lv_content);
		// The second room option; it is saved as roomRequirement 2, which is checked after saving.
		rooms.performItemClick(rooms.getChildAt(1), 1, 1);
		assertEquals("包房或大厅", text(modify, R.id.tv_room));
		Calendar when = Calendar.getInstance();
		when.add(Calendar.DAY_OF_MONTH, 2);
		when.set(Calendar.HOUR_OF_DAY, 19);
		when.set(Calendar.MINUTE, 30);
		when.set(Calendar.SECOND, 0);
		when.set(Calendar.MILLISECOND, 0);
		pickTime(modify, when);
		Calendar past = Calendar.getInstance();
		past.add(Calendar.DAY_OF_MONTH, -1);
		// A time one day back is refused with a toast, and the earlier pick stays shown.
		pickTime(modify, past);
		assertEquals("不能选择过去的时间", ShadowToast.getTextOfLatestToast());
		assertEquals(DateFormat.format("MM-dd HH:mm", when).toString(), text(modify, R.id.tv_dining));

		click(modify, R.id.tv_ok);
		waitFor(modify::isFinishing);
		JsonObject o = backend.state.byId("orders", 3);
		assertEquals(6, o.get("numCustomer").getAsInt());
		assertEquals(2, o.get("roomRequirement").getAsInt());
		assertEquals(when.getTimeInMillis(), o.get("diningTime").getAsLong());
		assertEquals(2, items(o).size());
		// 128 is 2 x 58 for the beef plus 12 for the four bowls of rice.
		assertEquals(128, o.get("totalPrice").getAsDouble(), 0.001);
		// 回到详情, 显示改后的订单
		deliver(detail, modify);
		// The detail screen reloads after receiving the result and shows 6 guests.
		waitFor(() -> "6".equals(text(detail, R.id.tv_num)));
		assertEquals("包房或大厅", text(detail, R.id.tv_room));
		assertEquals(2, ((ListView) detail.findViewById(R.id.lv_menu)).getAdapter().getCount());
	}

	@Test
	public void countAndTimeOutlastAMenuChange() {
		OrderDetailActivity detail = detail();
		click(detail, R.id.tv_modify);
		ModifyOrderActivity modify = next(detail, ModifyOrderActivity.class);
		waitFor(() -> modify.findViewById(R.id.ll_modify).getVisibility() == View.VISIBLE);
		// 先改人数和时间, 再去改菜品: 回来后仍是改过的, 提交的也是
		type(modify, R.id.et_num, "5");
		Calendar when = Calendar.getInstance();
		when.add(Calendar.DAY_OF_MONTH, 3);
		when.set(Calendar.SECOND, 0);
		when.set(Calendar.MILLISECOND, 0);
		pickTime(modify, when);
		click(modify, R.id.tv_modify);
		ModifyMenuListActivity menu = next(modify, ModifyMenuListActivity.class);
		// Confirming the menu without changes still returns a result, which the modify screen must
		// take without resetting its fields.
		click(menu, R.id.tv_ok);
		deliver(modify, menu);
		assertEquals("5", text(modify, R.id.et_num));
		click(modify, R.id.tv_ok);
		waitFor(modify::isFinishing);
		JsonObject o = backend.state.byId("orders", 3);
		assertEquals(5, o.get("numCustomer").getAsInt());
		// Both the count and the time reach the backend, not only the screen.
		assertEquals(when.getTimeInMillis(), o.get("diningTime").getAsLong());
	}

	@Test
	public void removingEveryDishEmptiesTheOrder() {
		ModifyOrderActivity modify = start(ModifyOrderActivity.class, with(booked()));
		waitFor(() -> modify.findViewById(R.id.ll_modify).getVisibility() == View.VISIBLE);
		click(modify, R.id.tv_modify);
		ModifyMenuListActivity menu = next(modify, ModifyMenuListActivity.class);
		// Cutting the only dish, whose count is 1, removes it from the cart.
		row((ListView) menu.findViewById(R.id.lv_shopcar), R.id.tv_title, "小炒黄牛肉").findViewById(R.id.img_cut)
				.performClick();
		click(menu, R.id.tv_ok);
		deliver(modify, menu);
		// With no dishes left, the list heading is hidden too.
		assertEquals(View.GONE, modify.findViewById(R.id.ll_lvtop).getVisibility());
		assertEquals(0, ((ListView) modify.findViewById(R.id.lv_menu)).getAdapter().getCount());
		click(modify, R.id.tv_ok);
		waitFor(modify::isFinishing);
		// An empty item list is sent and saved, not refused.
		assertEquals(0, items(backend.state.byId("orders", 3)).size());
	}

	@Test
	public void charges() {
		// 结账: 先保存, 再到费用页
		login("13800000001", HomePageActivity.class);
		ModifyOrderActivity modify = start(ModifyOrderActivity.class, with(booked()));
		waitFor(() -> modify.findViewById(R.id.ll_modify).getVisibility() == View.VISIBLE);
		type(modify, R.id.et_num, "3");
		// tv_pay saves first, so the backend already has 3 guests when the fees screen opens.
		click(modify, R.id.tv_pay);
		ModifyOrderTwoActivity two = next(modify, ModifyOrderTwoActivity.class);
		assertEquals(3, backend.state.byId("orders", 3).get("numCustomer").getAsInt());

		assertEquals(View.VISIBLE, two.findViewById(R.id.et_service).getVisibility());
		// Only the dishes count at first: 58.
		assertEquals("￥58", text(two, R.id.tv_total));
		type(two, R.id.et_service, "12");
		type(two, R.id.et_other, "30");
		// 58 + 12 service + 30 other = 100.
		assertEquals("￥100", text(two, R.id.tv_total));
		type(two, R.id.et_distance, "0");
		// A discount of 0 is reset to 100, that is, no discount.
		assertEquals("100", text(two, R.id.et_distance));
		type(two, R.id.et_distance, "120");
		assertEquals("折扣范围为1-100之间", ShadowToast.getTextOfLatestToast());
		// An out-of-range 120 shows the range toast and falls back to 100.
		assertEquals("100", text(two, R.id.et_distance));
		type(two, R.id.et_distance, "85");
		// 85 means 85 percent: 100 x 0.85 = 85.
		assertEquals("￥85", text(two, R.id.tv_total));
		type(two, R.id.et_remark, "酒水");
		click(two, R.id.tv_next);
		EditOrderDetailActivity bill = next(two, EditOrderDetailActivity.class);
		// The fees screen passes the discounted amount and the remark on to the bill screen.
		assertEquals(85, bill.getIntent().getDoubleExtra("OrderAmount", 0), 0.001);
		assertEquals("酒水", bill.getIntent().getStringExtra("Remark"));

		// 一键下单的订单没有服务费
		OrderDetailEntity oneClick = booked();
		oneClick.setOneClickOrder(true);
		ModifyOrderTwoActivity quick = start(ModifyOrderTwoActivity.class, with(oneClick));
		assertEquals(View.GONE, quick.findViewById(R.id.et_service).getVisibility());
		assertEquals(View.GONE, quick.findViewById(R.id.tv1).getVisibility());

		// 存着的折扣带小数 85.5: 删掉末位成 "85." 照算; 服务费先输小数点也照算
		OrderDetailEntity decimal = booked();
		decimal.setDiscount(85.5);
		ModifyOrderTwoActivity d = start(ModifyOrderTwoActivity.class, with(decimal));
		type(d, R.id.et_distance, "85.");
		// The trailing point still parses as 85: 58 x 0.85 = 49.3, with no service or other
		// charge.
		assertEquals("￥49.3", text(d, R.id.tv_total));
		type(d, R.id.et_service, ".");
		// A lone point counts as a service charge of 0.
		assertEquals("￥49.3", text(d, R.id.tv_total));
	}

	@Test
	public void bill() {
		OrderDetailActivity detail = detail();
		click(detail, R.id.tv_pay);
		ModifyOrderTwoActivity two = next(detail, ModifyOrderTwoActivity.class);
		// 58 in dishes plus 42 service makes the 100 used below.
		type(two, R.id.et_service, "42");
		type(two, R.id.et_remark, "");
		click(two, R.id.tv_next);
		EditOrderDetailActivity bill = next(two, EditOrderDetailActivity.class);

		// 100 元的单: 通用券 1 张 (过期的、别家的不算), 体验券 1 张, 商家券 1 张; 应付 100 - 定金 11.6
		waitFor(() -> text(bill, R.id.tv_general).contains("1张"));
		assertEquals("会员体验券（1张）", text(bill, R.id.tv_experience));
		assertEquals("商家优惠券（1张）", text(bill, R.id.tv_merchant));
		assertEquals("￥88.4", text(bill, R.id.tv_need));

		ListView general = (ListView) bill.findViewById(R.id.lv_general);
		click(bill, R.id.rl_general);
		// Tapping the general heading collapses its list; tapping it again opens it.
		assertEquals(View.GONE, general.getVisibility());
		click(bill, R.id.rl_general);
		assertEquals(View.VISIBLE, general.getVisibility());
		general.performItemClick(null, 0, 0);
		ListView experience = (ListView) bill.findViewById(R.id.lv_experience);
		experience.performItemClick(null, 0, 0);
		// One general and one experience coupon together take 30 off the 88.4.
		assertEquals("￥58.4", text(bill, R.id.tv_need));
		experience.performItemClick(null, 0, 0);
		// Tapping the experience coupon again removes it and leaves 10 off, so the general coupon
		// is worth 10 and the experience coupon 20.
		assertEquals("￥78.4", text(bill, R.id.tv_need));
		assertEquals("优惠券抵扣：￥10.0", text(bill, R.id.tv_coupons));

		ListView pay = (ListView) bill.findViewById(R.id.lv_paytype);
		((EditText) row(pay, R.id.tv_name, "现金").findViewById(R.id.et_price)).setText("50");
		// 50 in cash plus 28.4 of other payment covers the 78.4 still due.
		View other = row(pay, R.id.tv_name, "其他线下支付");
		((EditText) other.findViewById(R.id.et_price)).setText("28.4");
		((EditText) other.findViewById(R.id.et_remark)).setText("挂账");
		click(bill, R.id.tv_next);
		waitFor(bill::isFinishing);
		// Settling closes the whole chain: the bill, fees and detail screens.
		assertTrue(two.isFinishing());
		assertTrue(detail.isFinishing());

		JsonObject o = backend.state.byId("orders", 3);
		// The order list below shows this status as completed.
		assertEquals(5, o.get("status").getAsInt());
		assertEquals(42, o.get("serviceCharge").getAsDouble(), 0.001);
		assertEquals("10", o.get("couponPay").getAsString());
		assertEquals("78.4", o.get("offlinePay").getAsString());
		assertEquals(0, o.get("needPay").getAsDouble(), 0.001);
		assertEquals(3, backend.state.byId("coupons", 60).get("orderId").getAsInt());
		// The remark is added in parentheses to the method name of the second offline payment.
		assertEquals("其他线下支付(挂账)",
				o.getAsJsonArray("offlinePayList").get(1).getAsJsonObject().get("methodName").getAsString());
		assertTrue(backend.state.byId("coupons", 60).get("used").getAsBoolean());
		// This bill leaves coupon 61 unused.
		assertFalse(backend.state.byId("coupons", 61).get("used").getAsBoolean());

		// 订单列表 (已预订页签) 里它显示已完成
		OrderListActivity list = start(OrderListActivity.class, null);
		click(list, R.id.radio_03);
		ListView lv = (ListView) list.findViewById(R.id.lv_order);
		waitFor(() -> lv.getAdapter().getCount() > 0);
		int row = 0;
		// Rows are clicked in turn until one starts the detail screen for order 3;
		// getNextStartedActivity removes each intent, so every check sees only the latest click.
		while (true) {
			lv.performItemClick(null, row, row);
			if ("3".equals(shadowOf(list).getNextStartedActivity().getStringExtra("OrderId"))) {
				break;
			}
			row++;
		}
		// A fresh row view is built for that position, because the row may not be on screen.
		View v = lv.getAdapter().getView(row, null, lv);
		assertEquals("已完成", ((TextView) v.findViewById(R.id.tv_status)).getText().toString());
	}

	@Test
	public void couponWithoutEndTime() {
		// 券 60 没有截止时间, 后面还有一张有截止时间的通用券
		backend.state.byId("coupons", 60).addProperty("endTime", 0);
		JsonObject c = backend.state.byId("coupons", 60).deepCopy();
		c.remove("id");
		// A copy of the coupon with a set end time becomes the second general coupon.
		c.addProperty("endTime", 1830000000000L);
		backend.state.add("coupons", c);
		login("13800000001", HomePageActivity.class);
		Intent intent = with(booked()).putExtra("OrderAmount", 100d).putExtra("ServicePrice", "42")
				.putExtra("Discount", "100").putExtra("OtherPrice", "").putExtra("Remark", "");
		EditOrderDetailActivity bill = start(EditOrderDetailActivity.class, intent);
		ListView general = (ListView) bill.findViewById(R.id.lv_general);
		// Waits for both the count in the heading and two rendered rows.
		waitFor(() -> text(bill, R.id.tv_general).contains("2张") && general.getChildCount() == 2);
		// The first row is the coupon without an end time, so it shows no validity line.
		assertEquals("", ((TextView) general.getChildAt(0).findViewById(R.id.tv_time)).getText().toString());
		assertTrue(((TextView) general.getChildAt(1).findViewById(R.id.tv_time)).getText().toString().startsWith("有效期至:"));
	}

	@Test
	public void usedCouponIsRefused() {
		login("13800000001", HomePageActivity.class);
		// The bill screen is opened directly with the charge extras that the fees screen passes.
		Intent intent = with(booked()).putExtra("OrderAmount", 100d).putExtra("ServicePrice", "42")
				.putExtra("Discount", "100").putExtra("OtherPrice", "").putExtra("Remark", "");
		EditOrderDetailActivity bill = start(EditOrderDetailActivity.class, intent);
		waitFor(() -> text(bill, R.id.tv_merchant).contains("1张"));
		((ListView) bill.findViewById(R.id.lv_merchant)).performItemClick(null, 0, 0);
		// 别处先用掉了这张券
		backend.state.byId("coupons", 62).addProperty("used", true);
		click(bill, R.id.tv_next);
		// The backend refuses the used coupon, and the app shows the message instead of closing.
		waitForToast("优惠券不可用");
		assertFalse(bill.isFinishing());
		// Status 2 shows that the order was left as it was.
		assertEquals(2, backend.state.byId("orders", 3).get("status").getAsInt());
	}
}
