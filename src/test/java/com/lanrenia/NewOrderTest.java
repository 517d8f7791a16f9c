/*
 * Robolectric tests for placing new orders: entering an order by form, picking dishes from the
 * menu into a cart, recommending dishes for an enterprise order from its detail screen, and
 * writing a statement after the fact against a phone's quota. Each test logs in, then drives the
 * screens with clicks, typed text, date dialogs and touch events. It checks what the screens show
 * and the newest order in backend.state. Private helpers pick dates, scroll the menu and press a
 * row's add button, drag the list, and read the cart badge, cuisine marker and row texts. Backend
 * state is sometimes edited before a screen opens, and one test stops and restarts the backend to
 * provoke a network error.
 */
package com.lanrenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOverlay;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanrenia.merchants.HomePageActivity;
import com.lanrenia.merchants.R;
import com.lanrenia.merchants.order.CreateOrderActivity;
import com.lanrenia.merchants.order.CreateStatementsActivity;
import com.lanrenia.merchants.order.MenuListActivity;
import com.lanrenia.merchants.order.OrderDetailActivity;
import com.lanrenia.merchants.order.OrderListActivity;
import com.lanrenia.merchants.order.RecomMenuListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.Calendar;

/** 新订单: 录订单、自主点菜、推荐配菜、事后结算单 */
public class NewOrderTest extends AppTest {

	@Test
	public void reservationOnArrival() {
		login("13800000001", HomePageActivity.class);
		CreateOrderActivity a = start(CreateOrderActivity.class, null);
		click(a, R.id.tv_next);
		waitForToast("请输入手机号！");
		// Ten digits: the field is filled but rejected as an invalid phone number.
		type(a, R.id.et_phone, "1390000000");
		click(a, R.id.tv_next);
		waitForToast("请输入正确的手机号！");
		type(a, R.id.et_phone, "13900000002");
		// Zero diners is rejected separately from an empty field.
		type(a, R.id.et_num, "0");
		click(a, R.id.tv_next);
		waitForToast("用餐人数不能为0！");
		type(a, R.id.et_num, "6");
		type(a, R.id.et_room, "大厅");

		// This leaves the date two days ahead; the stored diningTime is compared with it below.
		pastDateRefused(a);
		click(a, R.id.radio1);
		click(a, R.id.tv_next);
		waitForToast("订单生成成功");
		// The order just created is read as the last entry of the backend's orders list.
		JsonObject o = newest();
		assertEquals(3, o.get("orderMethod").getAsInt());
		assertEquals(2, o.get("roomRequirement").getAsInt());
		assertEquals(6, o.get("numCustomer").getAsInt());
		assertEquals("林女士", o.get("userName").getAsString());
		// The shown month and day must match the stored diningTime formatted the same way, so the
		// date kept by pastDateRefused is the one sent.
		assertEquals(text(a, R.id.tv_date), DateFormat.format("MM-dd", o.get("diningTime").getAsLong()).toString());

		OrderListActivity list = start(OrderListActivity.class, null);
		ListView lv = (ListView) list.findViewById(R.id.lv_order);
		// Waits for the first load of orders before switching tabs and searching, so the search
		// does not race it.
		waitFor(() -> lv.getAdapter().getCount() > 0);
		click(list, R.id.radio_03);
		type(list, R.id.et_search, "13900000002");
		((EditText) list.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Polls until some row shows the new order's contact with the booked status; rows are
		// built fresh from the adapter, so off-screen rows count too.
		waitFor(() -> {
			for (int i = 0; i < lv.getAdapter().getCount(); i++) {
				if ("林女士".equals(rowText(lv, i, R.id.tv_contact)) && "预订成功".equals(rowText(lv, i, R.id.tv_status))) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void orderFromTheMenu() throws Exception {
		login("13800000001", HomePageActivity.class);
		CreateOrderActivity a = start(CreateOrderActivity.class, null);
		type(a, R.id.et_phone, "13900000001");
		type(a, R.id.et_num, "4");
		type(a, R.id.et_room, "牡丹厅");
		// 先选到店点菜再选推荐点菜(提前备菜): 预算框要重新出现
		click(a, R.id.radio_arrive);
		assertEquals(View.GONE, a.findViewById(R.id.ll_price).getVisibility());
		click(a, R.id.radio_all);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_price).getVisibility());
		click(a, R.id.tv_next);
		waitForToast("请输入价格预算！");
		type(a, R.id.et_price, "300");
		click(a, R.id.tv_next);
		MenuListActivity m = next(a, MenuListActivity.class);

		ListView cuisines = (ListView) m.findViewById(R.id.lv_cuisine);
		ListView menu = (ListView) m.findViewById(R.id.lv_menu);
		// The cuisine list loads asynchronously; three categories are expected.
		waitFor(() -> cuisines.getAdapter().getCount() == 3);
		// 点"凉菜"跳到它的分组标题 (3 道热菜和一行标题之后), 手指往下拖回到顶部, 标记回到"热菜"
		cuisines.performItemClick(null, 1, 1);
		waitFor(() -> menu.getFirstVisiblePosition() == 4);
		assertTrue(marked(cuisines, 1));
		// Dragging 600 px down scrolls the content back toward the top, and the marker must follow
		// the first visible group.
		drag(menu, 600);
		assertTrue(menu.getFirstVisiblePosition() < 4);
		assertTrue(marked(cuisines, 0) && !marked(cuisines, 1));
		// 点一道菜再清空购物车
		addDish(m, 9);
		// The confirm button appears once the cart holds something; clearing the cart hides it
		// again along with the cart panel.
		waitFor(() -> m.findViewById(R.id.tv_ok).getVisibility() == View.VISIBLE);
		click(m, R.id.ck_shopcar);
		assertEquals(View.VISIBLE, m.findViewById(R.id.ll_shopcar).getVisibility());
		click(m, R.id.tv_delete);
		assertEquals(View.GONE, m.findViewById(R.id.ll_shopcar).getVisibility());
		assertEquals(View.GONE, m.findViewById(R.id.tv_ok).getVisibility());
		click(m, R.id.ck_shopcar);
		// 加了马上又减 (图标还在飞): 落下后角标不出来
		View row = menu.getChildAt(9 - menu.getFirstVisiblePosition());
		row.findViewById(R.id.img_add).performClick();
		row.findViewById(R.id.img_cut).performClick();
		// Running queued main-thread work lets the flying icon land before the badge is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", badge(m));

		addDish(m, 1); // 剁椒鱼头 88
		addDish(m, 1);
		addDish(m, 5); // 拍黄瓜 12
		waitFor(() -> m.findViewById(R.id.tv_ok).getVisibility() == View.VISIBLE);
		// 2 x 88 + 12 = 188.
		assertEquals("￥188", text(m, R.id.tv_allPrice));
		assertEquals("3", badge(m));
		click(m, R.id.ck_shopcar);
		assertEquals(View.VISIBLE, m.findViewById(R.id.ll_shopcar).getVisibility());
		ListView cart = (ListView) m.findViewById(R.id.lv_shopcar);
		// Two distinct dishes make two cart rows, although three portions were added.
		assertEquals(2, cart.getAdapter().getCount());
		// Row 0 drops the fish head to one and row 1 raises the cucumber to two: 88 + 2 x 12 =
		// 112.
		cart.getAdapter().getView(0, null, cart).findViewById(R.id.img_cut).performClick();
		cart.getAdapter().getView(1, null, cart).findViewById(R.id.img_add).performClick();
		assertEquals("￥112", text(m, R.id.tv_allPrice));
		click(m, R.id.tv_ok);
		next(m, OrderListActivity.class);

		JsonObject o = newest();
		assertEquals(2, o.get("orderMethod").getAsInt());
		assertEquals(1, o.get("preparationMethod").getAsInt());
		assertEquals(300, o.get("priceBudget").getAsInt());
		assertEquals(112, o.get("totalPrice").getAsDouble(), 0.001);
		// 22.4 is a fifth of the 112 total.
		assertEquals(22.4, o.get("deposit").getAsDouble(), 0.001);
		assertEquals(1, o.get("payStatus").getAsInt());
		JsonArray items = o.getAsJsonArray("orderItems");
		// Items keep cart order: the fish head first, then the cucumber with a count of 2.
		assertEquals("剁椒鱼头", items.get(0).getAsJsonObject().get("cuisineName").getAsString());
		assertEquals(2, items.get(1).getAsJsonObject().get("num").getAsInt());
	}

	@Test
	public void recommendDishesForAnEnterpriseOrder() {
		login("13800000001", HomePageActivity.class);
		// Order 2 is made an enterprise order with a quota of 100 directly in backend.state before
		// its detail screen loads it.
		JsonObject order = backend.state.byId("orders", 2);
		order.addProperty("enterpriseOrder", true);
		order.addProperty("enterpriseQuota", 100);
		order.addProperty("preparationMethod", 1);
		OrderDetailActivity detail = start(OrderDetailActivity.class,
				new Intent().putExtra("OrderId", "2").putExtra("OrderStatus", "1"));
		// The button label changes to the recommend-dishes text once the detail has loaded for
		// this kind of order.
		waitFor(() -> "推荐配菜".equals(text(detail, R.id.tv_sure)));
		click(detail, R.id.tv_sure);
		// The intent is peeked before next consumes it, because the same intent is fed back with
		// receiveResult at the end.
		Intent recommend = shadowOf(detail).peekNextStartedActivityForResult().intent;
		RecomMenuListActivity m = next(detail, RecomMenuListActivity.class);
		assertEquals("可用额度：100", text(m, R.id.tv_available));
		waitFor(() -> ((ListView) m.findViewById(R.id.lv_cuisine)).getAdapter().getCount() == 3);
		addDish(m, 1);
		int red = m.getResources().getColor(R.color.color_red);
		// After one dish at 88 the total is within the quota of 100, so it is not red.
		assertFalse(((TextView) m.findViewById(R.id.tv_allPrice)).getCurrentTextColor() == red);
		addDish(m, 2); // 88 + 58 超过额度
		// 88 + 58 = 146 exceeds 100 and the total turns red, yet confirming still goes through
		// below.
		assertEquals(red, ((TextView) m.findViewById(R.id.tv_allPrice)).getCurrentTextColor());
		waitFor(() -> m.findViewById(R.id.tv_ok).getVisibility() == View.VISIBLE);
		click(m, R.id.tv_ok);
		// Confirming asks for a room in a dialog before the order is saved.
		Dialog room = ShadowDialog.getLatestDialog();
		((TextView) room.findViewById(R.id.et_room)).setText("兰花厅");
		room.findViewById(R.id.tv_sure).performClick();
		waitFor(() -> m.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
		// 29.2 is a fifth of the 146 total, and the room typed into the dialog is stored on the
		// order.
		assertEquals(29.2, order.get("deposit").getAsDouble(), 0.001);
		assertEquals("兰花厅", order.get("roomInfo").getAsString());

		// Hands RESULT_OK back to the detail screen, which must then show the two dishes and the
		// new status.
		shadowOf(detail).receiveResult(recommend, Activity.RESULT_OK, null);
		ListView dishes = (ListView) detail.findViewById(R.id.lv_menu);
		waitFor(() -> dishes.getAdapter().getCount() == 2);
		assertEquals("小炒黄牛肉", rowText(dishes, 1, R.id.tv_name));
		assertEquals("等待支付定金", text(detail, R.id.tv_status));
	}

	@Test
	public void afterTheFactStatementWithQuota() {
		login("13800000001", HomePageActivity.class);
		CreateStatementsActivity a = start(CreateStatementsActivity.class, null);
		pastDateRefused(a);
		type(a, R.id.et_phone, "13900000002");
		// The quota is looked up as the phone is typed; 300 shows and the quota row appears.
		waitFor(() -> "￥300".equals(text(a, R.id.tv_limit)));
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_limit).getVisibility());
		click(a, R.id.check);
		// Ticking the quota locks the date field and sets it to the time of quota application 51.
		assertFalse(a.findViewById(R.id.tv_date).isEnabled());
		long time = backend.state.byId("quotaApplies", 51).get("time").getAsLong();
		assertEquals(DateFormat.format("MM-dd", time).toString(), text(a, R.id.tv_date));
		click(a, R.id.tv_next);
		waitForToast("请输入用餐人数！");
		type(a, R.id.et_num, "8");
		type(a, R.id.et_roominfo, "牡丹厅");
		click(a, R.id.tv_next);
		// With the quota ticked, the saved order is an enterprise order carrying the quota amount
		// and that exact time.
		OrderDetailActivity detail = next(a, OrderDetailActivity.class);
		JsonObject o = newest();
		assertTrue(o.get("enterpriseOrder").getAsBoolean());
		assertEquals(300, o.get("enterpriseQuota").getAsInt());
		assertEquals(time, o.get("diningTime").getAsLong());
		waitFor(() -> "等待支付".equals(text(detail, R.id.tv_status)));
		// 额度用掉了: 再输这个手机号就没有额度
		CreateStatementsActivity again = start(CreateStatementsActivity.class, null);
		type(again, R.id.et_phone, "13900000002");
		waitFor(() -> "￥0".equals(text(again, R.id.tv_limit)));
		assertEquals(View.GONE, again.findViewById(R.id.ll_limit).getVisibility());
	}

	/** 额度带时间: 不用额度时发出改过的日期; 勾上时显示额度的时间; 换的手机号没查到额度时日期又能改 */
	@Test
	public void afterTheFactStatementAtAnotherTime() throws Exception {
		login("13800000001", HomePageActivity.class);
		CreateStatementsActivity a = start(CreateStatementsActivity.class, null);
		type(a, R.id.et_phone, "13900000002");
		waitFor(() -> "￥300".equals(text(a, R.id.tv_limit)));
		long time = backend.state.byId("quotaApplies", 51).get("time").getAsLong();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 7);
		// Picking a week ahead changes only the date; the time still shows the quota's time of
		// day.
		pickDate(a, day);
		assertEquals(DateFormat.format("MM-dd", day).toString(), text(a, R.id.tv_date));
		assertEquals(DateFormat.format("HH:mm", time).toString(), text(a, R.id.tv_time));
		type(a, R.id.et_num, "2");
		type(a, R.id.et_roominfo, "大厅");
		click(a, R.id.tv_next);
		next(a, OrderDetailActivity.class);
		// Unticked, the order is not an enterprise order and is sent with the date and time on
		// screen.
		assertFalse(newest().get("enterpriseOrder").getAsBoolean());
		assertEquals(shown(a), DateFormat.format("MM-dd HH:mm", newest().get("diningTime").getAsLong()).toString());

		CreateStatementsActivity b = start(CreateStatementsActivity.class, null);
		type(b, R.id.et_phone, "13900000002");
		waitFor(() -> "￥300".equals(text(b, R.id.tv_limit)));
		pickDate(b, day);
		// Ticking the quota replaces the picked date with the quota's own date.
		click(b, R.id.check);
		assertEquals(DateFormat.format("MM-dd", time).toString(), text(b, R.id.tv_date));
		// 网断了一下, 另一个手机号的额度没查到
		backend.stop();
		type(b, R.id.et_phone, "13900000001");
		waitForToast(b.getString(R.string.network_error));
		backend = Backend.start(port);
		// With no quota found, the date is editable again, and the order goes out with whatever
		// date and time the screen shows.
		assertTrue(b.findViewById(R.id.tv_date).isEnabled());
		type(b, R.id.et_num, "2");
		type(b, R.id.et_roominfo, "大厅");
		click(b, R.id.tv_next);
		next(b, OrderDetailActivity.class);
		assertEquals(shown(b), DateFormat.format("MM-dd HH:mm", newest().get("diningTime").getAsLong()).toString());
	}

	/** 界面上显示的用餐日期和时间 */
	private static String shown(Activity a) {
		// Matches the MM-dd HH:mm pattern that the stored diningTime is formatted with in the
		// assertions.
		return text(a, R.id.tv_date) + " " + text(a, R.id.tv_time);
	}

	/** 先选后天, 再选昨天: 昨天不收, 日期仍显示后天, 也就是要发出的那天 */
	private static void pastDateRefused(Activity a) {
		Calendar day = Calendar.getInstance();
		// Two days ahead is valid; yesterday must then be refused without replacing it.
		day.add(Calendar.DAY_OF_MONTH, 2);
		pickDate(a, day);
		Calendar past = Calendar.getInstance();
		past.add(Calendar.DAY_OF_MONTH, -1);
		pickDate(a, past);
		waitForToast("不能选择过去的时间");
		assertEquals(DateFormat.format("MM-dd", day).toString(), text(a, R.id.tv_date));
	}

	/** 日期选择框里选一天 */
	private static void pickDate(Activity a, Calendar day) {
		click(a, R.id.tv_date);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar.MONTH is zero-based, as DatePickerDialog.updateDate expects, so it passes
		// through unchanged.
		d.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		// The positive button delivers the date to the screen's listener; idling the main looper
		// runs what that posts before the caller asserts.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 菜单第 flat 行(分组标题也占一行)上的 + */
	private static void addDish(Activity a, int flat) {
		ListView menu = (ListView) a.findViewById(R.id.lv_menu);
		// setSelection only requests a scroll, so the wait lasts until the target row lies between
		// the first and last visible positions.
		menu.setSelection(flat);
		waitFor(() -> flat >= menu.getFirstVisiblePosition() && flat <= menu.getLastVisiblePosition());
		// Child views exist only for visible rows, hence the offset by the first visible position.
		menu.getChildAt(flat - menu.getFirstVisiblePosition()).findViewById(R.id.img_add).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 手指在列表上往下拖 dy 像素 (内容往回滚), 松手时不甩 */
	private static void drag(ListView lv, int dy) {
		long t = SystemClock.uptimeMillis();
		// One down event, then ten moves 20 ms apart, each dy / 10 further (60, 120, ... 600 for
		// dy 600), then the up event at the final position.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int i = 1; i <= 10; i++) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 10, 10 + dy * i / 10, 0));
		}
		// The release comes 2000 ms after the start at the same spot as the last move, leaving no
		// speed to fling with.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, 10 + dy, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 购物车上的角标 (BadgeView 画在购物车按钮父布局的浮层上) */
	private static String badge(Activity a) throws Exception {
		ViewOverlay overlay = ((ViewGroup) a.findViewById(R.id.ck_shopcar).getParent()).getOverlay();
		// The overlay's view group is reached by reflection; the badge is its first child.
		Method group = ViewOverlay.class.getDeclaredMethod("getOverlayView");
		group.setAccessible(true);
		View v = ((ViewGroup) group.invoke(overlay)).getChildAt(0);
		// A hidden badge reads as the empty string, which the tests compare against.
		return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
	}

	/** 左侧分类第 i 行是否标成当前 */
	private static boolean marked(ListView cuisines, int i) {
		// Builds a fresh row view from the adapter, so the marker reflects adapter state rather
		// than the rows on screen.
		return cuisines.getAdapter().getView(i, null, cuisines).findViewById(R.id.line).getVisibility() == View.VISIBLE;
	}

	/**
	 * Reads a TextView from a row built fresh by the adapter, which also works for positions not
	 * on screen.
	 */
	private static String rowText(ListView lv, int position, int id) {
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
	}

	/** 最新的订单 */
	private JsonObject newest() {
		JsonArray all = backend.state.list("orders");
		// Takes the last element as the newest; with no orders, get(-1) throws.
		return all.get(all.size() - 1).getAsJsonObject();
	}
}
