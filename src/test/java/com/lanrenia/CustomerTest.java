/*
 * Checks the customer list, customer detail and memo screens for each account kind, seeding extra
 * users and orders into backend state where a test needs them. customers logs in, taps a home grid
 * cell and returns the list screen it opens. rows renders every adapter position as text, and
 * startsWith waits for the leading rows, since other seeded customers follow them. tabs reads the
 * visibility of the five kind tabs, which differ by account. add builds a JSON row from key-value
 * pairs through map and Gson and returns its new id as a string.
 */
package com.lanrenia;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lanrenia.merchants.CustomerDetailActivity;
import com.lanrenia.merchants.CustomerListActivity;
import com.lanrenia.merchants.HomePageActivity;
import com.lanrenia.merchants.QuickBillAtivity;
import com.lanrenia.merchants.R;
import com.lanrenia.merchants.VirtualActivity;

import backend.State;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** 我的客户: 各类经理看到的列表、客户详情、备忘、为客户快速下单 */
public class CustomerTest extends AppTest {

	/** 登录后在首页的功能格子里点"我的客户" */
	private static CustomerListActivity customers(String phone, Class<? extends Activity> home, int cell) {
		Activity h = login(phone, home);
		((GridView) h.findViewById(R.id.gv_content)).performItemClick(null, cell, cell);
		return next(h, CustomerListActivity.class);
	}

	/** 列表里每行的名字与第二行小字 (tv_score 有时) */
	private static List<String> rows(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.lv_customer);
		List<String> out = new ArrayList<String>();
		// A null adapter counts as no rows, so this can be polled before the first load.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			// Building each position with no recycled view covers every row, not just those on
			// screen.
			View row = lv.getAdapter().getView(i, null, lv);
			TextView score = (TextView) row.findViewById(R.id.tv_score);
			out.add(((TextView) row.findViewById(R.id.tv_title)).getText()
					+ (score == null ? "" : " " + score.getText()));
		}
		return out;
	}

	/** 列表到了, 开头几行是这些 (别的区域的种子客户排在后面) */
	private static void startsWith(Activity a, String... first) {
		waitFor(() -> {
			List<String> r = rows(a);
			// Only the prefix is compared; a list shorter than first never matches.
			return r.size() >= first.length && r.subList(0, first.length).equals(asList(first));
		});
	}

	private static List<Integer> tabs(Activity a) {
		List<Integer> out = new ArrayList<Integer>();
		// Visibilities come back in tab order 01 to 05 and are compared with lists of View.VISIBLE
		// and View.GONE.
		for (int id : new int[] {R.id.radio_01, R.id.radio_02, R.id.radio_03, R.id.radio_04, R.id.radio_05}) {
			out.add(a.findViewById(id).getVisibility());
		}
		return out;
	}

	@Test
	public void storeManagerBrowsesKindsRefreshesAndLoadsMore() {
		// The first customer request fails once, so the list begins empty.
		failOnce("user/getMyCustomers");
		CustomerListActivity list = customers("13800000001", HomePageActivity.class, 1);
		assertEquals(asList(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE), tabs(list));
		// 第一页没取到: 上拉重取第一页
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Throughout these tests a drag of -400 pulls up to load, and 400 pulls down to refresh.
		drag(list, R.id.pullrefresh_lv, -400);
		startsWith(list, "陈明", "林女士", "周先生");
		click(list, R.id.radio_02);
		// Tab 02 drops the third seeded customer, and tab 03 shows only that customer.
		waitFor(() -> !rows(list).contains("周先生"));
		startsWith(list, "陈明", "林女士");
		click(list, R.id.radio_03);
		waitFor(() -> rows(list).equals(asList("周先生")));

		// 25 more users with recommender 1 push the list past one page, so the refresh shows a
		// first page of 20.
		for (int i = 0; i < 25; i++) {
			JsonObject u = new JsonObject();
			u.addProperty("userName", "新客" + i);
			u.addProperty("phone", "1370000" + (1000 + i));
			u.addProperty("recommenderId", 1);
			backend.state.add("users", u);
		}
		drag(list, R.id.pullrefresh_lv, 400);
		waitFor(() -> rows(list).size() == 20);
		ListView lv = (ListView) list.findViewById(R.id.lv_customer);
		lv.setSelection(19);
		waitFor(() -> !lv.canScrollVertically(1));
		// 加载更多失败: 底部收起, 再上拉取的还是第二页
		failOnce("user/getMyCustomers");
		drag(list, R.id.pullrefresh_lv, -400);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		drag(list, R.id.pullrefresh_lv, -400);
		// Page two brings the other 6, for 26 rows in all, with the last added user at the end.
		waitFor(() -> rows(list).size() == 26);
		assertEquals("新客24", rows(list).get(25));
		// Back at the bottom, a further pull finds no next page and shows the last-page toast.
		lv.setSelection(25);
		waitFor(() -> !lv.canScrollVertically(1));
		drag(list, R.id.pullrefresh_lv, -400);
		waitForToast("已加载至最后一页");
	}

	@Test
	public void otherAccountsSeeTheirKindsAndEmptyLists() {
		// 经理: 服务、推荐(空)、名下经理
		CustomerListActivity list = customers("13800000002", HomePageActivity.class, 1);
		assertEquals(asList(View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE), tabs(list));
		startsWith(list, "周先生");
		click(list, R.id.radio_03);
		// An empty kind shows tv_nodata instead of rows.
		waitFor(() -> list.findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE);
		assertEquals("暂无客户", text(list, R.id.tv_nodata));
		click(list, R.id.radio_04);
		// This row layout has tv_score, so the service score follows the name.
		waitFor(() -> rows(list).equals(asList("孙收银 服务分：4.8")));

		// 推荐人: 名下经理与全部客户, 行里是推荐有效期
		CustomerListActivity four = customers("13800000004", VirtualActivity.class, 2);
		assertEquals(asList(View.GONE, View.GONE, View.GONE, View.VISIBLE, View.VISIBLE), tabs(four));
		// validity reads dates from backend state, so the expected text follows the seed's shifted
		// times.
		waitFor(() -> rows(four).equals(asList("王店长 推荐有效期：" + validity("managers", 1))));
		click(four, R.id.radio_05);
		startsWith(four, "林女士 推荐有效期：" + validity("users", 2));

		// 会员: 一个列表, 没有标签
		CustomerListActivity three = customers("13800000003", VirtualActivity.class, 0);
		assertEquals(View.GONE, three.findViewById(R.id.radiogroup).getVisibility());
		startsWith(three, "陈明 推荐有效期：" + validity("users", 1));
	}

	private static String day(long ms) {
		// The trailing space in the pattern is part of the row text. Joined with "  -  ", the dash
		// gets three spaces before it and two after, and the text ends in a space.
		return new SimpleDateFormat("yyyy-MM-dd ").format(new Date(ms));
	}

	/** 行里的推荐有效期 (种子的时间载入时挪过, 从后台取) */
	private String validity(String table, int id) {
		JsonObject row = backend.state.byId(table, id);
		return day(row.get("registerTime").getAsLong()) + "  -  " + day(row.get("effectiveTime").getAsLong());
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		// Keys and values are read in pairs; an odd-length array throws on the missing last value.
		// LinkedHashMap keeps the given order.
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/** 测试自己加的一行 (users 或 orders), 字段成对给出 */
	private String add(String table, Object... kv) {
		// Gson turns nested maps and lists into nested JSON, as the hobby, favirate and orderItems
		// fields need.
		JsonObject row = new Gson().toJsonTree(map(kv)).getAsJsonObject();
		// The id assigned by backend state is read back as a string, ready for a userId field or
		// an intent extra.
		return State.str(backend.state.add(table, row), "id");
	}

	@Test
	public void customerDetailShowsProfileSpendingAndDishes() {
		String id = add("users", "userName", "吴先生", "realname", "吴刚", "phone", "13700009999", "managerId", 1,
				"restaurantId", 1, "birthday", 643204800000L, "hobby", asList(map("name", "钓鱼"), map("name", "围棋")),
				"favirate", asList(map("restaurantId", 1, "cuisineName", "微辣"), map("restaurantId", 1, "cuisineName", "少油")));
		// Only the two status-5 orders count: 100 + 50.5 gives the 150.5 total, and the later of
		// those two dining times is the last visit. The status-4 order, dated later still, is left
		// out.
		add("orders", "userId", id, "managerId", 1, "restaurantId", 1, "status", 5, "needPay", 100, "serviceCharge", 8,
				"diningTime", 1765000000000L, "orderItems",
				asList(map("cuisineName", "剁椒鱼头", "num", 1), map("cuisineName", "拍黄瓜", "num", 2)));
		// This order belongs to manager 2, so its service charge of 5 is left out of the 8 shown
		// as earnings.
		add("orders", "userId", id, "managerId", 2, "restaurantId", 1, "status", 5, "needPay", 50.5, "serviceCharge", 5,
				"diningTime", 1766000000000L, "orderItems", asList(map("cuisineName", "剁椒鱼头", "num", 1)));
		add("orders", "userId", id, "managerId", 1, "restaurantId", 1, "status", 4, "needPay", 30,
				"diningTime", 1767000000000L, "orderItems", asList(map("cuisineName", "米饭", "num", 3)));

		CustomerListActivity list = customers("13800000001", HomePageActivity.class, 1);
		waitFor(() -> rows(list).contains("吴刚"));
		ListView lv = (ListView) list.findViewById(R.id.lv_customer);
		// The position is looked up by name because other seeded customers share the list.
		lv.performItemClick(null, rows(list).indexOf("吴刚"), 0);
		CustomerDetailActivity d = next(list, CustomerDetailActivity.class);
		// Waits until the page is visible and three text fields are non-empty, since they can fill
		// after the page appears.
		waitFor(() -> d.findViewById(R.id.scroll).getVisibility() == View.VISIBLE
				&& text(d, R.id.tv_cuisine).length() > 0 && text(d, R.id.tv_favirate).length() > 0
				&& text(d, R.id.tv_type).length() > 0);
		assertEquals("吴刚", text(d, R.id.tv_name));
		assertEquals("手机:13700009999", text(d, R.id.tv_phone));
		assertEquals("生日:" + new SimpleDateFormat("yyyy.MM.dd").format(new Date(643204800000L)), text(d, R.id.tv_birth));
		assertEquals("钓鱼,围棋", text(d, R.id.tv_hobby));
		assertEquals("服务客户", text(d, R.id.tv_type));
		// This user has no effectiveTime, and tv_time shows 无.
		assertEquals("无", text(d, R.id.tv_time));
		assertEquals("150.5元", text(d, R.id.tv_all));
		assertEquals(day(1766000000000L), text(d, R.id.tv_one));
		assertEquals("8元", text(d, R.id.tv_earnings));
		assertEquals("微辣、少油", text(d, R.id.tv_favirate));
		// Dish counts add up across the counted orders: one fish head in each order gives 2, and
		// the status-4 rice does not appear.
		assertEquals("剁椒鱼头(2)、拍黄瓜(2)", text(d, R.id.tv_cuisine));
	}

	@Test
	public void memoIsEditedSavedAndShownAgain() {
		String id = add("users", "userName", "郑女士", "phone", "13700008888", "recommenderId", 1,
				"effectiveTime", 1788264000000L);
		login("13800000001", HomePageActivity.class);
		// Opening the detail directly by userId skips the list.
		Intent open = new Intent().putExtra("userId", id);
		CustomerDetailActivity d = start(CustomerDetailActivity.class, open);
		waitFor(() -> d.findViewById(R.id.scroll).getVisibility() == View.VISIBLE && text(d, R.id.tv_type).length() > 0);
		assertEquals("推荐客户", text(d, R.id.tv_type));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(1788264000000L)), text(d, R.id.tv_time));
		assertEquals("", text(d, R.id.et_remark));
		// tv_add toggles edit mode: the first click relabels it 完成, and the second saves the memo
		// and restores 添加.
		click(d, R.id.tv_add);
		assertEquals("完成", text(d, R.id.tv_add));
		type(d, R.id.et_remark, "爱喝茶, 周五常来");
		click(d, R.id.tv_add);
		waitForToast("添加成功！");
		assertEquals("添加", text(d, R.id.tv_add));

		// A new activity opened with the same intent must show the saved memo from the backend.
		CustomerDetailActivity again = start(CustomerDetailActivity.class, open);
		waitFor(() -> text(again, R.id.et_remark).equals("爱喝茶, 周五常来"));
	}

	@Test
	public void quickOrderForTheRowsCustomer() {
		CustomerListActivity list = customers("13800000001", HomePageActivity.class, 1);
		ListView lv = (ListView) list.findViewById(R.id.lv_customer);
		waitFor(() -> lv.getChildCount() > 1);
		// Child 1 is the second drawn row; its order button opens quick bill for that row's
		// customer.
		lv.getChildAt(1).findViewById(R.id.tv_order).performClick();
		QuickBillAtivity quick = next(list, QuickBillAtivity.class);
		assertEquals("13900000002", quick.getIntent().getStringExtra("Phone"));
		String url = shadowOf((WebView) quick.findViewById(R.id.webview)).getLastLoadedUrl();
		// The phone must be the last query parameter of the loaded page URL.
		assertTrue(url, url.endsWith("phone=13900000002"));
	}
}
