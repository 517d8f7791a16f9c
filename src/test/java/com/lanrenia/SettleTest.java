/*
 * Tests settling completed orders: the settlement sheet's figures and collapsible sections, the
 * offline-payment and used-coupon screens opened from it, the settle-now and weekly settlement
 * buttons, and the screen for giving coupons to the customer. Every sheet is opened for a seeded
 * order and read only after rl_content becomes visible, which marks the loaded state. Results are
 * checked on screen and in the order record in backend.state (isClear, isWeekClear, status).
 */
package com.lanrenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanrenia.entity.OrderResultEntity;
import com.lanrenia.merchants.R;
import com.lanrenia.merchants.order.AddCouponsActivity;
import com.lanrenia.merchants.order.CreateCouponsActivity;
import com.lanrenia.merchants.order.OffLineActivity;
import com.lanrenia.merchants.order.PayOrderActivity;
import com.lanrenia.merchants.order.UsedCouponsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** 结算已完成的订单: 结算清单、线下支付、用掉的优惠券、给客户发优惠券 */
public class SettleTest extends AppTest {

	/** 订单列表点一张已完成的订单时打开的结算清单 */
	private PayOrderActivity sheet(int orderId) {
		// The id is sent as a string, the same type the order list puts in OrderId.
		return sheet(start(PayOrderActivity.class, new Intent().putExtra("OrderId", orderId + "")));
	}

	private static PayOrderActivity sheet(PayOrderActivity a) {
		// rl_content becomes visible once the sheet has loaded; reading views earlier would see
		// empty text.
		waitFor(() -> a.findViewById(R.id.rl_content).getVisibility() == View.VISIBLE);
		return a;
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** 列表第 position 行里 id 的文字 */
	private static String row(ListView lv, int position, int id) {
		// A null convertView makes the adapter build a fresh row for the given position.
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
	}

	private JsonObject order(int id) {
		return backend.state.byId("orders", id);
	}

	@Test
	public void settlementSheetSettlesNow() {
		PayOrderActivity a = sheet(70);
		assertEquals("湘味小馆", text(a, R.id.tv_name));
		assertEquals("订单号：D20261200070", text(a, R.id.tv_orderid));
		// The food list holds two dishes; position 1 is the second one.
		ListView food = (ListView) a.findViewById(R.id.lv_food);
		assertEquals(2, food.getAdapter().getCount());
		assertEquals("小炒黄牛肉", row(food, 1, R.id.tv_name));
		assertEquals("x2", row(food, 1, R.id.tv_num));
		assertEquals("￥204", text(a, R.id.tv_menuprice));
		assertEquals("￥10", text(a, R.id.tv_service));
		assertEquals("￥6.4", text(a, R.id.tv_other));
		assertEquals("其他费用（酒水)", text(a, R.id.tv_remark));
		assertEquals("￥20", text(a, R.id.tv_deposit));
		assertEquals("-￥80", text(a, R.id.tv_offline));
		assertEquals("-￥36", text(a, R.id.tv_coupons));
		assertEquals("平台佣金：￥10", text(a, R.id.tv_preprice));
		assertEquals("￥200", text(a, R.id.tv_allPrice));
		assertEquals("￥64", text(a, R.id.tv_need));
		assertEquals("吴女士  13900000070", text(a, R.id.tv_contact));
		assertEquals("王店长  13800000001", text(a, R.id.tv_manager));
		assertEquals("已完成", text(a, R.id.tv_status));
		assertEquals("6", text(a, R.id.tv_numc));
		// 订单得到的优惠券
		ListView coupons = (ListView) a.findViewById(R.id.lv_coupons);
		// The sheet's coupon list gets its adapter after a separate load, so the test waits for
		// it.
		waitFor(() -> coupons.getAdapter() != null);
		assertEquals(1, coupons.getAdapter().getCount());
		assertEquals("满200用20", row(coupons, 0, R.id.tv_name));
		// Clicking a section header toggles its list; two clicks restore the food list.
		click(a, R.id.rl_menu);
		assertFalse(shown(a, R.id.lv_food));
		click(a, R.id.rl_menu);
		assertTrue(shown(a, R.id.lv_food));
		click(a, R.id.rl_coupons);
		assertFalse(shown(a, R.id.lv_coupons));

		click(a, R.id.tv_now);
		waitFor(a::isFinishing);
		// Settling now marks the order cleared and leaves the weekly flag at 0.
		assertTrue(order(70).get("isClear").getAsBoolean());
		assertEquals(0, order(70).get("isWeekClear").getAsInt());
	}

	@Test
	public void offlinePayments() {
		PayOrderActivity sheet = sheet(70);
		click(sheet, R.id.rl_offline);
		OffLineActivity a = next(sheet, OffLineActivity.class);
		// rl_all appears once the payments are loaded.
		waitFor(() -> shown(a, R.id.rl_all));
		ListView lv = (ListView) a.findViewById(R.id.lv_content);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("刷卡", row(lv, 1, R.id.tv_name));
		assertEquals("￥30", row(lv, 1, R.id.tv_price));
		// The total matches the -￥80 offline line on the sheet.
		assertEquals("￥80", text(a, R.id.tv_all));
	}

	@Test
	public void couponsUsedByKind() {
		PayOrderActivity sheet = sheet(70);
		click(sheet, R.id.rl_use);
		UsedCouponsActivity a = next(sheet, UsedCouponsActivity.class);
		waitFor(() -> shown(a, R.id.rl_coupons));
		// Two discount coupons give 16 together; the experience coupon gives 10; the VIP section
		// stays hidden.
		assertEquals(2, ((ListView) a.findViewById(R.id.lv_coupons)).getAdapter().getCount());
		assertEquals("抵扣￥16", text(a, R.id.tv_couponsPrice));
		assertTrue(shown(a, R.id.rl_experience));
		assertEquals("招牌菜体验券", row((ListView) a.findViewById(R.id.lv_experience), 0, R.id.tv_name));
		assertEquals("抵扣￥10", text(a, R.id.tv_experience));
		assertFalse(shown(a, R.id.rl_vip));
	}

	@Test
	public void plainOrderSettlesAfterTheWeekOnce() {
		PayOrderActivity a = sheet(71);
		// Order 71 has no offline payments, used coupons, service fee or deposit, so those
		// sections stay hidden.
		assertFalse(shown(a, R.id.rl_offline));
		assertFalse(shown(a, R.id.rl_use));
		assertFalse(shown(a, R.id.rl_service));
		assertFalse(shown(a, R.id.rl_deposit));
		// The coupon section hides only after its own load returns, so this one is waited for.
		waitFor(() -> !shown(a, R.id.rl_coupons));
		assertFalse(shown(a, R.id.line_coupons));
		click(a, R.id.tv_week);
		waitFor(a::isFinishing);
		// Weekly settlement sets isWeekClear to 1 and closes the sheet.
		assertEquals(1, order(71).get("isWeekClear").getAsInt());

		PayOrderActivity again = sheet(71);
		click(again, R.id.tv_now);
		// Settling again is refused with a toast, and the sheet stays open.
		waitForToast("订单已结算");
		assertFalse(again.isFinishing());
	}

	@Test
	public void givingCoupons() {
		// Builds the extras the screen expects from the step before it: the result entity, the
		// order number and the order JSON.
		OrderResultEntity result = new OrderResultEntity();
		result.setOrderId(72);
		result.setConsAmount(100);
		result.setTotalPrice("100");
		Intent intent = new Intent().putExtra("OrderResult", result).putExtra("OrderNo", "D20261200072")
				.putExtra("OrderJson", "{\"orderId\":72,\"serviceCharge\":0,\"otherExpenses\":0,\"discount\":100,\"offCash\":100}");
		CreateCouponsActivity a = start(CreateCouponsActivity.class, intent);
		assertEquals("D20261200072", text(a, R.id.tv_orderid));
		assertEquals("100.0", text(a, R.id.tv_payprice));
		// 取消: 这张订单的结算清单
		click(a, R.id.tv_cancel);
		// Cancel opens the sheet for the same order; sheet() waits for it to load.
		assertEquals("订单号：D20261200072", text(sheet(next(a, PayOrderActivity.class)), R.id.tv_orderid));

		// 满减券: 第一张 2 张, 数量不能少于 1
		ListView lv = (ListView) a.findViewById(R.id.lv_coupons);
		assertEquals("满100减10", row(lv, 0, R.id.tv_name));
		View first = lv.getAdapter().getView(0, null, lv);
		first.findViewById(R.id.img_check).performClick();
		first.findViewById(R.id.img_add).performClick();
		first.findViewById(R.id.img_add).performClick();
		first.findViewById(R.id.img_cut).performClick();
		// The count starts at 1: two adds make 3 and one cut makes 2.
		assertEquals("2", row(lv, 0, R.id.tv_num));
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.img_cut).performClick();
		waitForToast("数量最小为1");
		// A cut at 1 is refused, so the count never drops below 1.
		assertEquals("1", row(lv, 1, R.id.tv_num));

		// 代金券: 自定义一张 30 元的
		click(a, R.id.rb_cash);
		assertEquals("10元代金券", row(lv, 0, R.id.tv_name));
		click(a, R.id.tv_add);
		AddCouponsActivity add = next(a, AddCouponsActivity.class);
		click(add, R.id.tv_sure);
		waitForToast("请输入代金券金额");
		type(add, R.id.et_cash, "30");
		click(add, R.id.tv_sure);
		// An amount was entered, so the add screen closes with a result.
		assertTrue(add.isFinishing());
		// The result is delivered by hand; the new 30 coupon is appended after the three listed
		// coupons, at position 3.
		shadowOf(a).receiveResult(add.getIntent(), Activity.RESULT_OK, shadowOf(add).getResultIntent());
		assertEquals("30元代金券", row(lv, 3, R.id.tv_name));
		lv.getAdapter().getView(3, null, lv).findViewById(R.id.img_check).performClick();

		// 有效期: 过去的日子不收
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 30);
		// A date 30 days ahead is accepted first, so it is the value that must survive the
		// rejected past date.
		pickDate(a, day);
		Calendar past = Calendar.getInstance();
		past.add(Calendar.DAY_OF_MONTH, -3);
		pickDate(a, past);
		waitForToast("不能选择过去的时间");
		assertEquals(DateFormat.format("yyyy-MM-dd", day).toString(), text(a, R.id.tv_time));

		click(a, R.id.tv_sure);
		// Confirming without rules is refused.
		waitForToast("请输入优惠券或代金券的使用规则！");
		type(a, R.id.et_rules, "下次到店可用");
		click(a, R.id.tv_sure);
		waitFor(a::isFinishing);
		// 发了券, 也结了账: 结算清单列出订单得到的券
		assertEquals(5, order(72).get("status").getAsInt());
		ListView given = (ListView) sheet(72).findViewById(R.id.lv_coupons);
		waitFor(() -> given.getAdapter() != null);
		// Positions 1 and 2 hold the two coupons chosen above, the first discount coupon and the
		// custom cash coupon.
		assertEquals(3, given.getAdapter().getCount());
		assertEquals("满100减10", row(given, 1, R.id.tv_name));
		assertEquals("30元代金券", row(given, 2, R.id.tv_name));
		assertEquals("下次到店可用", row(given, 2, R.id.tv_rules));
		// The list shows the chosen validity date in a different format from the one on the giving
		// screen.
		assertEquals("有效期至:" + DateFormat.format("yyyy年MM月dd日", day), row(given, 2, R.id.tv_time));
	}

	/** 点有效期, 在日期框里选 day 再点确定 */
	private static void pickDate(CreateCouponsActivity a, Calendar day) {
		click(a, R.id.tv_time);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar.MONTH and the picker month are both zero-based, so the value passes through
		// unchanged.
		d.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		// The positive button fires the date-set listener, where the screen checks the date; idle
		// runs whatever it posts.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
