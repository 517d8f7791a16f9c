/*
 * Drives the cashier's settlement screens as the adminType 5 account against the test backend,
 * whose order rows the tests edit before or during a run. openBill logs in, taps the fourth home
 * cell and waits for the period gallery to reach the expected count. waitForOrders then waits for
 * the list to show the given order numbers with its first row drawn. day and period turn seeded
 * epoch-millisecond fields into local dates and the Monday-to-Sunday labels the screens print, so
 * assertions follow the data rather than fixed dates. settled marks orders cleared behind the
 * app's back.
 */
package com.lanrenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanrenia.merchants.BillActivity;
import com.lanrenia.merchants.HomePageActivity;
import com.lanrenia.merchants.OrderHistoryActivity;
import com.lanrenia.merchants.R;
import com.lanrenia.widget.GalleryItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.atomic.AtomicInteger;

/** 收银结算 (adminType 5): 未结算账期、整期结算、账单记录 */
public class CashierTest extends AppTest {

	/** 收银员登录, 点首页的"收银结算", 等账期出来 */
	private BillActivity openBill(int periods) {
		HomePageActivity home = login("13800000005", HomePageActivity.class);
		GridView grid = (GridView) home.findViewById(R.id.gv_content);
		// Clicks position 3 with id 3, passing a real cell view built by the adapter.
		grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
		BillActivity bill = next(home, BillActivity.class);
		GalleryItem gallery = (GalleryItem) bill.findViewById(R.id.item_gallery);
		// periods is the number of unsettled periods the gallery must hold before the screen is
		// returned, so callers can read its list straight away.
		waitFor(() -> gallery.getCount() == periods);
		return bill;
	}

	/** 等列表显示这些订单号 (界面上排好的行) */
	private static ListView waitForOrders(BillActivity bill, String... orderNos) {
		ListView list = (ListView) bill.findViewById(R.id.section_list_view);
		// A matching count alone is not enough: a drawn child must show the first order number,
		// because the adapter can be filled before any row is laid out. Only the first row's text
		// is compared.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == orderNos.length
				&& list.getChildCount() > 0
				&& text(list.getChildAt(0), R.id.tv_orderId).equals("订单号  " + orderNos[0]));
		return list;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** 行的箭头打开、收起详情 */
	private static void openAndClose(View row) {
		View data = row.findViewById(R.id.ll_data);
		// Details start collapsed, and each click on the arrow toggles ll_data, so two clicks must
		// bring it back to GONE.
		assertEquals(View.GONE, data.getVisibility());
		row.findViewById(R.id.img_open).performClick();
		assertEquals(View.VISIBLE, data.getVisibility());
		row.findViewById(R.id.img_open).performClick();
		assertEquals(View.GONE, data.getVisibility());
	}

	/** 种子订单的一个时间 (载入时挪到了今天这一周) 是哪一天 */
	private LocalDate day(int id, String field) {
		// Reads the row from backend state because seeding shifts times, then converts it to a
		// local date in the system default zone.
		long ms = backend.state.byId("orders", id).get(field).getAsLong();
		return Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	/** 订单结账那一周 (周一到周日) 的账期文字 */
	private String period(int id, String from, String to) {
		// with(MONDAY) moves back to the Monday of billTime's week and plusDays(6) gives its
		// Sunday. For example, a billTime on Wednesday the 12th yields Monday the 10th and Sunday
		// the 16th, each printed with its own pattern.
		LocalDate monday = day(id, "billTime").with(DayOfWeek.MONDAY);
		return monday.format(DateTimeFormatter.ofPattern(from)) + monday.plusDays(6).format(DateTimeFormatter.ofPattern(to));
	}

	private void settled(int... ids) {
		for (int id : ids) {
			JsonObject o = backend.state.byId("orders", id);
			// Marks the order cleared in backend state, with clearTime set to now.
			o.addProperty("isClear", true);
			o.addProperty("clearTime", System.currentTimeMillis());
		}
	}

	@Test
	public void unsettledPeriods() {
		// 83 刚结的账: 本周的账期还没过完, 不能结算
		backend.state.byId("orders", 83).addProperty("billTime", System.currentTimeMillis());
		BillActivity bill = openBill(5);
		View button = bill.findViewById(R.id.img_click);
		ListView list = waitForOrders(bill, "D20261100083");
		assertFalse(button.isClickable());

		GalleryItem gallery = (GalleryItem) bill.findViewById(R.id.item_gallery);
		// Gallery position 3 is the period before the current one; it holds only order 84, one
		// order of 148.
		View period = gallery.getAdapter().getView(3, null, gallery);
		assertEquals(period(84, "MM-dd至", "MM-dd"), text(period, R.id.tv_date));
		assertEquals("1单 ￥148", text(period, R.id.tv_amount));
		// 回到本期时它的列表答得慢, 到时已换回上一期: 不显示, 列表和标题是同一期
		String thisWeek = day(83, "billTime").with(DayOfWeek.MONDAY).toString();
		// Only the list request whose startDate is the current week's Monday is slowed.
		AtomicInteger late = slow("order/merFinishUnclearOrderList", r -> thisWeek.equals(r.str("startDate")));
		for (int i : new int[] { 3, 4, 3 }) {
			gallery.setSelection(i);
			// Position 3 is order 84's week and position 4 is order 83's, so each wait checks the
			// header for the week just selected.
			int id = i == 3 ? 84 : 83;
			waitFor(() -> text(bill, R.id.tv_time).startsWith(period(id, "yyyy年M月d日-", "M月d日")));
		}
		waitForLate(late, 1);
		// Once the delayed answer has come back, the list and header must still belong to order
		// 84's week.
		list = waitForOrders(bill, "D20261100084");
		assertEquals(period(84, "yyyy年M月d日-", "M月d日") + " 平台佣金￥7.4", text(bill, R.id.tv_time));
		// The button is clickable because order 84's week is over.
		assertTrue(button.isClickable());
		View row = list.getChildAt(0);
		assertEquals("消费金额：￥148", text(row, R.id.tv_total));
		// 折扣、服务费和微信三行付款, 两道菜
		assertEquals(3, ((LinearLayout) row.findViewById(R.id.ll_paytype)).getChildCount());
		ListAdapter food = ((ListView) row.findViewById(R.id.lv_food)).getAdapter();
		assertEquals(2, food.getCount());
		openAndClose(row);
	}

	@Test
	public void settlePeriod() {
		BillActivity bill = openBill(4);
		// Without the shift to now, the seed has four unsettled periods, and the newest holds
		// orders 83 and 84.
		waitForOrders(bill, "D20261100083", "D20261100084");
		assertTrue(bill.findViewById(R.id.img_click).isClickable());
		click(bill, R.id.img_click);
		GalleryItem gallery = (GalleryItem) bill.findViewById(R.id.item_gallery);
		// Settling clears the shown period's orders, which leaves three periods.
		waitFor(() -> gallery.getCount() == 3);
		assertTrue(backend.state.byId("orders", 84).get("isClear").getAsBoolean());
		waitForOrders(bill, "D20261100082");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(text(bill, R.id.tv_time).startsWith(period(82, "yyyy年M月d日-", "M月d日")));

		click(bill, R.id.img_message);
		OrderHistoryActivity history = next(bill, OrderHistoryActivity.class);
		ListView months = (ListView) history.findViewById(R.id.lv_history);
		// The count is month headers plus settled order rows.
		waitFor(() -> months.getAdapter().getCount() == 3 + 5);
		View header = months.getAdapter().getView(0, null, months);
		assertEquals(String.format("%d年%02d月", LocalDate.now().getYear(), LocalDate.now().getMonthValue()),
				text(header, R.id.tv_time));
		assertEquals("平台佣金：9.0元", text(header, R.id.tv_price));
	}

	@Test
	public void settledHistory() {
		BillActivity bill = openBill(4);
		click(bill, R.id.img_message);
		OrderHistoryActivity history = next(bill, OrderHistoryActivity.class);
		ListView list = (ListView) history.findViewById(R.id.lv_history);
		// 按结算月份, 新的在前: 86 和 85 (同一天结算), 87 (早五周), 每月一行标题
		waitFor(() -> list.getAdapter().getCount() == 2 + 3 && list.getChildCount() > 1);
		assertEquals(day(86, "clearTime").format(DateTimeFormatter.ofPattern("yyyy年MM月")), text(list.getChildAt(0), R.id.tv_time));
		assertEquals("平台佣金：8.2元", text(list.getChildAt(0), R.id.tv_price));
		assertEquals("订单号  D20261100086", text(list.getChildAt(1), R.id.tv_orderId));
		openAndClose(list.getChildAt(1));
		assertEquals(day(87, "clearTime").format(DateTimeFormatter.ofPattern("yyyy年MM月")),
				text(list.getAdapter().getView(3, null, list), R.id.tv_time));

		// Unsettling all three orders leaves nothing settled, so a fresh history screen shows its
		// no-data view.
		for (int id = 85; id <= 87; id++) {
			backend.state.byId("orders", id).addProperty("isClear", false);
		}
		OrderHistoryActivity empty = start(OrderHistoryActivity.class, null);
		waitFor(() -> empty.findViewById(R.id.ll_nodata).getVisibility() == View.VISIBLE);
	}

	/** 账期的订单已在别处结算: 结算被拒, 提示原因, 加载框也要关掉 */
	@Test
	public void refusedSettleClosesSpinner() {
		BillActivity bill = openBill(4);
		waitForOrders(bill, "D20261100083", "D20261100084");
		// These are settled after the list has loaded, so the screen still offers the settle
		// button.
		settled(82, 83, 84);
		click(bill, R.id.img_click);
		waitForToast("该账期没有待结算的订单");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		GalleryItem gallery = (GalleryItem) bill.findViewById(R.id.item_gallery);
		// A refused settle leaves all four periods in the gallery.
		assertEquals(4, gallery.getCount());
		// 另一期也已在别处结完: 列表空了, 结算按钮不能点
		gallery.setSelection(2);
		ListView list = (ListView) bill.findViewById(R.id.section_list_view);
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertFalse(bill.findViewById(R.id.img_click).isClickable());
	}
}
