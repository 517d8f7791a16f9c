/*
 * Drives the merchant order screens under Robolectric against the backend held by AppTest,
 * checking both what the screens show and what ends up in backend.state. The list helpers identify
 * rows by clicking each one and reading the "OrderId" extra of the launched intent, so assertions
 * are made by order id rather than by position. Tests seed or change backend.state first, then
 * act, then poll with waitFor, because list and detail loads finish asynchronously. started()
 * consumes the next recorded launch, so each check of an intent must follow exactly one launch.
 */
package com.lanrenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanrenia.config.MyApp;
import com.lanrenia.entity.OrderDetailEntity;
import com.lanrenia.merchants.HomePageActivity;
import com.lanrenia.merchants.R;
import com.lanrenia.merchants.order.CancelOrderActivity;
import com.lanrenia.merchants.order.CreateOrderActivity;
import com.lanrenia.merchants.order.CreateStatementsActivity;
import com.lanrenia.merchants.order.ModifyOrderActivity;
import com.lanrenia.merchants.order.ModifyOrderTwoActivity;
import com.lanrenia.merchants.order.OrderDetailActivity;
import com.lanrenia.merchants.order.OrderListActivity;
import com.lanrenia.merchants.order.PayOrderActivity;
import com.lanrenia.merchants.order.RecomMenuListActivity;
import com.lanrenia.widget.PullToRefreshView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** 订单列表、搜索、详情、取单、接单、取消 */
public class OrderTest extends AppTest {

	/** 登录, 在首页点 订单管理 */
	private ActivityController<OrderListActivity> openList(String phone) {
		// Grid position 0 must launch OrderListActivity; started() checks that before the intent
		// is handed to a new controller.
		HomePageActivity home = login(phone, HomePageActivity.class);
		((GridView) home.findViewById(R.id.gv_content)).performItemClick(null, 0, 0);
		// setup() runs create, start and resume, so the first list load begins here; the
		// controller is returned so a test can pause and resume the screen later.
		return Robolectric.buildActivity(OrderListActivity.class, started(home, OrderListActivity.class)).setup();
	}

	/** from 刚打开的界面的 intent (不启动它) */
	private static Intent started(Activity from, Class<?> expected) {
		// Pops the oldest recorded launch, so a second call for the same click sees the next
		// launch, or null, and the check below fails.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	private static int count(Activity list) {
		return ((ListView) list.findViewById(R.id.lv_order)).getAdapter().getCount();
	}

	/** 依次点每一行, 记下打开的订单 id */
	private static List<String> rows(Activity list) {
		ListView lv = (ListView) list.findViewById(R.id.lv_order);
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Every row click must start an activity, since the popped intent is read at once;
			// this also drains the launch queue, so rows() can be called repeatedly inside
			// waitFor.
			lv.performItemClick(null, i, i);
			ids.add(shadowOf(list).getNextStartedActivity().getStringExtra("OrderId"));
		}
		return ids;
	}

	/** 第 i 行的 id 这一栏显示的字 */
	private static String rowText(Activity list, int i, int id) {
		ListView lv = (ListView) list.findViewById(R.id.lv_order);
		// A null convertView makes the adapter inflate a fresh row, so the text can be read even
		// for rows that are not laid out on screen.
		View row = lv.getAdapter().getView(i, null, lv);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** 手指在下拉控件上拖 dy (正: 下拉刷新, 负: 上拉加载) */
	private static void drag(Activity a, int dy) {
		PullToRefreshView v = (PullToRefreshView) a.findViewById(R.id.pullrefresh_lv);
		ListView lv = (ListView) a.findViewById(R.id.lv_order);
		// Puts the list at the edge the gesture pulls from: the top for a pull-down, the last row
		// for a pull-up.
		lv.setSelection(dy > 0 ? 0 : lv.getCount() - 1);
		// Lets the posted selection and layout run before any touch is sent.
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// Starts near the top for a downward drag and lower down for an upward one, so the finger
		// stays inside the view.
		float y = dy > 0 ? 10 : 600;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		// Six equal steps; for dy = -400 each step moves about -66.7, taking y from 600 to 200.
		for (int i = 0; i < 6; i++) {
			y += dy / 6f;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, y, 0));
	}

	private static void search(Activity list, String key) {
		// The IME search action fires the editor-action listener, so a search runs without any
		// button being pressed.
		type(list, R.id.et_search, key);
		((EditText) list.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	private OrderDetailActivity detail(String id, String status) {
		// Supplies the same two string extras the list passes, so the detail screen opens without
		// going through the list.
		return start(OrderDetailActivity.class, new Intent().putExtra("OrderId", id).putExtra("OrderStatus", status));
	}

	private int status(int id) {
		// Reads the status from the backend record, so tests check the server-side effect rather
		// than only the screen.
		return backend.state.byId("orders", id).get("status").getAsInt();
	}

	@Test
	public void listTabsSearchAndMenu() {
		OrderListActivity list = openList("13800000001").get();
		// The first page arrives asynchronously, so the test waits until the adapter has entries.
		waitFor(() -> count(list) > 0);
		assertTrue(rows(list).contains("1") && !rows(list).contains("8"));
		assertEquals("未处理", rowText(list, rows(list).indexOf("1"), R.id.tv_status));
		// 列表和详情一样按本机时区显示用餐时间
		long dining = backend.state.byId("orders", 1).get("diningTime").getAsLong();
		assertEquals("用餐时间：" + MyApp.getInstance().ConversionTime(dining),
				rowText(list, rows(list).indexOf("1"), R.id.tv_down));
		((ListView) list.findViewById(R.id.lv_order)).performItemClick(null, 0, 0);
		// The first row of the default tab opens the detail screen with status "0".
		assertEquals("0", started(list, OrderDetailActivity.class).getStringExtra("OrderStatus"));
		click(list, R.id.radio_02);
		waitFor(() -> rows(list).containsAll(Arrays.asList("40", "2")));
		assertFalse(rows(list).contains("7"));
		click(list, R.id.radio_03);
		waitFor(() -> rows(list).contains("3"));
		// 新订单的列表慢, 到时已换到 已预订: 不显示
		AtomicInteger late = slow("order/merOrderListNew", r -> r.integer("status", 0) == 0);
		click(list, R.id.radio_01);
		click(list, R.id.radio_03);
		// Waits until the delayed reply has actually been delivered, so the assertion below sees
		// its effect, if any.
		waitForLate(late, 1);
		assertTrue(rows(list).contains("3") && !rows(list).contains("1"));
		// 客户名、手机号、订单号都能搜
		search(list, "林女士");
		waitFor(() -> rows(list).contains("5") && !rows(list).contains("3"));
		search(list, "13900000001");
		waitFor(() -> rows(list).contains("3") && !rows(list).contains("5"));
		search(list, "D20261200006");
		// An order number narrows the list to exactly one row.
		waitFor(() -> rows(list).equals(Arrays.asList("6")));
		((ListView) list.findViewById(R.id.lv_order)).performItemClick(null, 0, 0);
		// This row opens PayOrderActivity rather than OrderDetailActivity, and still passes its id
		// as OrderId.
		assertEquals("6", started(list, PayOrderActivity.class).getStringExtra("OrderId"));
		// Clearing the search restores the tab's full list, which includes order 3 again.
		click(list, R.id.img_delete);
		waitFor(() -> rows(list).contains("3"));
		click(list, R.id.img_message);
		assertEquals(View.VISIBLE, list.findViewById(R.id.ll_more).getVisibility());
		click(list, R.id.ll_state);
		started(list, CreateStatementsActivity.class);
		// The menu is opened again before the second item is clicked.
		click(list, R.id.img_message);
		click(list, R.id.ll_order);
		started(list, CreateOrderActivity.class);
	}

	@Test
	public void listPagesRefreshesAndReloadsFromFirstPage() {
		// Each copy drops its id so it is not stored under order 3's id; with the 15 copies, tab 3
		// holds more than two pages.
		for (int i = 0; i < 15; i++) {
			JsonObject o = backend.state.byId("orders", 3).deepCopy();
			o.remove("id");
			backend.state.add("orders", o);
		}
		ActivityController<OrderListActivity> c = openList("13800000001");
		OrderListActivity list = c.get();
		click(list, R.id.radio_03);
		// The first page holds 10 rows.
		waitFor(() -> count(list) == 10);
		// 第二页没读到: 底部收起, 再上拉仍读第二页
		AtomicInteger failed = failOnce("order/merOrderListNew", r -> r.integer("page", 1) == 2);
		drag(list, -400);
		waitForLate(failed, 1);
		// 上拉到最后一页
		while (!"已加载至最后一页".equals(ShadowToast.getTextOfLatestToast())) {
			int before = count(list);
			drag(list, -400);
			waitFor(() -> count(list) > before || "已加载至最后一页".equals(ShadowToast.getTextOfLatestToast()));
		}
		assertTrue(count(list) > 20);
		// Equal sizes mean no id repeats, so the retried page 2 was not appended twice.
		assertEquals(count(list), new HashSet<String>(rows(list)).size());
		// 回到列表时从第一页重新读
		c.pause().resume();
		// Back to 10 rows means paging restarted at page 1 instead of keeping the pages already
		// loaded.
		waitFor(() -> count(list) == 10);
		// 结果为空时旧行不留
		search(list, "无此客户");
		waitFor(() -> count(list) == 0);
		click(list, R.id.img_delete);
		// Clearing the empty search brings the first page back.
		waitFor(() -> count(list) == 10);
		// 第一次读列表就失败: 上拉不出错, 下拉再读
		AtomicInteger first = failOnce("order/merOrderListNew");
		// A null intent starts the list with no extras; the very next list request is the one made
		// to fail.
		OrderListActivity again = start(OrderListActivity.class, null);
		waitForLate(first, 1);
		drag(again, -400);
		drag(again, 400);
		waitFor(() -> rows(again).contains("1"));
		// 下拉刷新
		click(list, R.id.radio_01);
		waitFor(() -> rows(list).contains("1"));
		// Changing the status only in the backend shows that the pull-down fetches again rather
		// than reusing the old rows.
		backend.state.byId("orders", 1).addProperty("status", 1);
		drag(list, 400);
		waitFor(() -> !rows(list).contains("1"));
	}

	@Test
	public void detailOfNewOrderTakesIt() {
		login("13800000001", HomePageActivity.class);
		OrderDetailActivity d = detail("1", "0");
		// Opening a status "0" order changes it on the server; the status text changes once that
		// call returns, so the test waits for it.
		waitFor(() -> "预订处理中".equals(text(d, R.id.tv_status)));
		assertEquals(1, status(1));
		assertEquals("D20261200001", text(d, R.id.tv_orderId));
		assertEquals("陈先生", text(d, R.id.tv_name));
		assertEquals("13900000001", text(d, R.id.tv_phone));
		assertEquals("4", text(d, R.id.tv_num));
		// Compared through ConversionTime so the test does not depend on the local time zone.
		assertEquals(MyApp.getInstance().ConversionTime(backend.state.byId("orders", 1).get("diningTime").getAsLong()),
				text(d, R.id.tv_dining));
		assertEquals("只接受包房", text(d, R.id.tv_room));
		assertEquals("推荐配菜", text(d, R.id.tv_ordermethod));
		assertEquals("到店备菜", text(d, R.id.tv_preparation));
		assertEquals("￥300", text(d, R.id.tv_budget));
		assertEquals("￥112", text(d, R.id.tv_allprice));
		assertEquals("0", text(d, R.id.tv_deposti));
		assertEquals("靠窗", text(d, R.id.tv_other));
		assertEquals(2, ((ListView) d.findViewById(R.id.lv_menu)).getAdapter().getCount());
		// The bottom accept bar stays visible for an order in this state.
		assertEquals(View.VISIBLE, d.findViewById(R.id.ll_sure).getVisibility());
	}

	@Test
	public void acceptOrder() {
		login("13800000001", HomePageActivity.class);
		OrderDetailActivity d = detail("40", "1");
		// The accept button text is loaded with the detail, so the test waits for it before
		// clicking.
		waitFor(() -> "确认订单".equals(text(d, R.id.tv_sure)));
		click(d, R.id.tv_sure);
		// Accepting asks for a room name in a dialog; that name is later shown in tv_roomInfo.
		Dialog room = ShadowDialog.getLatestDialog();
		((EditText) room.findViewById(R.id.et_room)).setText("梅花厅");
		room.findViewById(R.id.tv_sure).performClick();
		waitFor(() -> "预订成功".equals(text(d, R.id.tv_status)));
		assertEquals("梅花厅", text(d, R.id.tv_roomInfo));
		assertEquals(View.VISIBLE, d.findViewById(R.id.ll_modify).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.ll_sure).getVisibility());
		// Accepting moves the order from status 1 to 2 on the server.
		assertEquals(2, status(40));
		// 推荐配菜的订单先去配菜, 回来后重新读详情
		OrderDetailActivity rec = detail("2", "1");
		waitFor(() -> "推荐配菜".equals(text(rec, R.id.tv_sure)));
		click(rec, R.id.tv_sure);
		Intent menu = started(rec, RecomMenuListActivity.class);
		// The recommend screen receives the whole order entity, not just its id.
		assertEquals(2, ((OrderDetailEntity) menu.getSerializableExtra("OrderDetail")).getId());
		// The status is changed in the backend before the result is delivered, so the new status
		// text can only come from a fresh detail load.
		backend.state.byId("orders", 2).addProperty("status", 6);
		shadowOf(rec).receiveResult(menu, Activity.RESULT_OK, null);
		waitFor(() -> "待用户确认".equals(text(rec, R.id.tv_status)));
	}

	@Test
	public void cancelFromTitleAndWithReason() {
		login("13800000001", HomePageActivity.class);
		OrderDetailActivity d = detail("3", "2");
		// For a status 2 order the title-bar button reads as a cancel action.
		waitFor(() -> "取消订单".equals(text(d, R.id.tv_create)));
		click(d, R.id.tv_create);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		waitForToast("订单取消成功！");
		assertTrue(d.isFinishing());
		// A cancel from the title bar sets status 4 and closes the detail screen.
		assertEquals(4, status(3));

		OrderDetailActivity d2 = detail("2", "1");
		waitFor(() -> d2.findViewById(R.id.ll_sure).getVisibility() == View.VISIBLE);
		click(d2, R.id.tv_cancelTwo);
		CancelOrderActivity cancel = next(d2, CancelOrderActivity.class);
		click(cancel, R.id.rb_other);
		click(cancel, R.id.tv_sure);
		// Choosing the free-text reason without typing one is refused, and the status stays 1.
		waitForToast("请输入拒绝原因");
		assertEquals(1, status(2));
		type(cancel, R.id.et_other, "客人改期");
		click(cancel, R.id.tv_sure);
		waitForToast("订单已取消");
		OrderListActivity list = next(cancel, OrderListActivity.class);
		// The typed reason is stored as the order's statusRemark.
		assertEquals("客人改期", backend.state.byId("orders", 2).get("statusRemark").getAsString());
		click(list, R.id.radio_03);
		waitFor(() -> rows(list).contains("2"));
		// The cancelled order shows up in tab 3 with the cancelled label.
		assertEquals("已取消", rowText(list, rows(list).indexOf("2"), R.id.tv_status));
	}

	@Test
	public void modifyPayAndRecommendOpenWithTheOrder() {
		// Uses the second merchant account, under which order 7 is shown.
		login("13800000002", HomePageActivity.class);
		OrderDetailActivity d = detail("7", "6");
		waitFor(() -> d.findViewById(R.id.ll_modify).getVisibility() == View.VISIBLE);
		click(d, R.id.tv_modify);
		Class<?>[] screens = { ModifyOrderActivity.class, ModifyOrderTwoActivity.class, RecomMenuListActivity.class };
		Intent[] opened = { started(d, screens[0]), null, null };
		click(d, R.id.tv_pay);
		opened[1] = started(d, screens[1]);
		click(d, R.id.tv_tui);
		// Peeking does not consume the launch; a request code of 0 or more shows it was started
		// for a result, because a plain startActivity passes -1.
		assertTrue(shadowOf(d).peekNextStartedActivityForResult().requestCode >= 0);
		opened[2] = started(d, screens[2]);
		for (Intent i : opened) {
			// All three screens receive the same order entity, id 7.
			assertEquals(7, ((OrderDetailEntity) i.getSerializableExtra("OrderDetail")).getId());
		}
		// 推荐点菜界面拿到订单就能开, 回来后重新读详情
		assertFalse(Robolectric.buildActivity(RecomMenuListActivity.class, opened[2]).setup().get().isFinishing());
		// Only the backend total changes, so seeing ￥999 proves the detail was read again after
		// the result.
		backend.state.byId("orders", 7).addProperty("totalPrice", 999);
		shadowOf(d).receiveResult(opened[2], Activity.RESULT_OK, null);
		waitFor(() -> "￥999".equals(text(d, R.id.tv_allprice)));
	}
}
