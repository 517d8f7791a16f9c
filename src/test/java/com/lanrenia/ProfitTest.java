/*
 * Tests the earnings and points-exchange screens: the paged earnings list, manager earnings on a
 * two-page ViewPager, exchange validation, paged exchange records, and binding a withdrawal
 * account with an SMS code. Seed rows are added to backend.state lists before login or navigation.
 * Failures are injected through failOnce, by removing a manager record, or by stopping the
 * backend. Row counts go through the wrapped adapter of HeaderViewListAdapter, so the header row
 * is not counted. Touch helpers send a down event, ten moves and an up event with rising event
 * times, then idle the main looper so posted callbacks run.
 */
package com.lanrenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import backend.Backend;

import com.google.gson.JsonObject;
import com.lanrenia.config.MyApp;
import com.lanrenia.entity.ManageDetailEntity;
import com.lanrenia.merchants.BindingActivity;
import com.lanrenia.merchants.EarningsActivity;
import com.lanrenia.merchants.HomePageActivity;
import com.lanrenia.merchants.ManagerEarningActivity;
import com.lanrenia.merchants.R;
import com.lanrenia.merchants.WithdrawalActivity;
import com.lanrenia.merchants.WithdrawalListActivity;
import com.lanrenia.merchants.WithdrawalManagerActivity;
import com.lanrenia.utils.JSONUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** 收益明细、经理收益两个页签、积分兑换、兑换记录、绑定提现帐号 */
public class ProfitTest extends AppTest {

	@Test
	public void earningsListRefreshAndLoadMore() {
		// Thirty rows for manager 1, one day apart, which is more than the first page shows.
		thirtyDays("srProfits", 1);
		HomePageActivity home = login("13800000001", HomePageActivity.class);
		GridView grid = (GridView) home.findViewById(R.id.gv_content);
		// Armed before the screen opens, so that screen's first page load is the one that fails.
		failOnce("profit/getManagerProfit");
		grid.performItemClick(null, 5, 5);
		EarningsActivity earnings = next(home, EarningsActivity.class);
		ListView list = (ListView) earnings.findViewById(R.id.lv_content);
		// 第一页没取到: 上拉重取第一页
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		drag(earnings.findViewById(R.id.pullrefresh_lv), -400);
		waitFor(() -> rows(list) == 30);
		// list.getAdapter() is the header wrapper, so position 0 is the header row and data starts
		// at position 1.
		assertEquals("日期", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_time)).getText().toString());
		// 最新的一单在前: 已预订未消费, 只有预计收益
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("2.9+1.16", ((TextView) first.findViewById(R.id.tv_preEarning)).getText().toString());
		assertEquals("0+0", ((TextView) first.findViewById(R.id.tv_earning)).getText().toString());

		list.setSelection(list.getCount() - 1);
		// Waits until the list cannot scroll further down, so the pull-up below starts at the
		// bottom edge.
		waitFor(() -> !list.canScrollVertically(1));
		// 加载更多失败: 底部收起, 再上拉取的还是第二页
		failOnce("profit/getManagerProfit");
		drag(earnings.findViewById(R.id.pullrefresh_lv), -400);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		drag(earnings.findViewById(R.id.pullrefresh_lv), -400);
		// 32 is the 30 rows of page 1 plus the 2 rows after them, so the retry fetched page 2
		// rather than skipping past it.
		waitFor(() -> rows(list) == 32);
		list.setSelection(0);
		waitFor(() -> !list.canScrollVertically(-1));
		drag(earnings.findViewById(R.id.pullrefresh_lv), 400);
		// A pull-down replaces the list with page 1 only, bringing the count back from 32 to 30.
		waitFor(() -> rows(list) == 30);
	}

	@Test
	public void managerEarningTabs() {
		HomePageActivity home = login("13800000002", HomePageActivity.class);
		((GridView) home.findViewById(R.id.gv_content)).performItemClick(null, 5, 5);
		// The same grid position opens ManagerEarningActivity for this account.
		ManagerEarningActivity act = next(home, ManagerEarningActivity.class);
		ViewPager pager = (ViewPager) act.findViewById(R.id.viewpage);
		// rows() returns -1 while a page view does not exist yet, so the condition stays false
		// until both pages are built and loaded.
		waitFor(() -> pager.getChildCount() == 2 && rows(tab(pager, 0)) == 1 && rows(tab(pager, 1)) == 2);
		View service = tab(pager, 0).getAdapter().getView(1, null, tab(pager, 0));
		assertEquals("0.8+0.32", ((TextView) service.findViewById(R.id.tv_preEarning)).getText().toString());
		View tc = tab(pager, 1).getAdapter().getView(1, null, tab(pager, 1));
		assertEquals("王店长", ((TextView) tc.findViewById(R.id.tv_manager)).getText().toString());
		assertEquals("0.58", ((TextView) tc.findViewById(R.id.tv_income)).getText().toString());

		click(act, R.id.radio_02);
		assertEquals(1, pager.getCurrentItem());
		// Switching tabs starts an animation on the indicator line.
		assertNotNull(act.findViewById(R.id.img_line).getAnimation());
		// dx 300 moves the finger to the right, which pages back from page 1 to page 0.
		swipe(pager, 300);
		waitFor(() -> pager.getCurrentItem() == 0);
		// The pager and radio buttons stay in step both ways: a tab click moves the pager, and a
		// swipe checks the matching tab.
		assertTrue(((RadioButton) act.findViewById(R.id.radio_01)).isChecked());
	}

	@Test
	public void managerEarningPullsAgainAfterFailure() throws Exception {
		thirtyDays("tcProfits", 2);
		HomePageActivity home = login("13800000002", HomePageActivity.class);
		((GridView) home.findViewById(R.id.gv_content)).performItemClick(null, 5, 5);
		ManagerEarningActivity act = next(home, ManagerEarningActivity.class);
		ViewPager pager = (ViewPager) act.findViewById(R.id.viewpage);
		waitFor(() -> pager.getChildCount() == 2 && rows(tab(pager, 0)) == 1 && rows(tab(pager, 1)) == 30);

		// 上拉时后台答失败: 底部收起, 再上拉拿到的是第 2 页
		JsonObject manager = backend.state.manager(2);
		// Removing the record makes the backend reject the next request for manager 2; the same
		// object is put back afterwards.
		backend.state.list("managers").remove(manager);
		click(act, R.id.radio_02);
		ListView tc = tab(pager, 1);
		tc.setSelection(tc.getCount() - 1);
		waitFor(() -> !tc.canScrollVertically(1));
		drag(pager.getChildAt(1).findViewById(R.id.pullrefresh_lv), -400);
		waitForToast("经理不存在");
		backend.state.list("managers").add(manager);
		drag(pager.getChildAt(1).findViewById(R.id.pullrefresh_lv), -400);
		// 32 means page 2 was requested again after the rejected attempt.
		waitFor(() -> rows(tc) == 32);

		// 下拉时网络断了: 头部收起, 网络好了再下拉就刷新
		backend.stop();
		click(act, R.id.radio_01);
		drag(pager.getChildAt(0).findViewById(R.id.pullrefresh_lv), 400);
		waitForToast("网络连接失败，请检查网络");
		// A new backend on the same port is assigned to the field, so later state calls reach the
		// server the app now talks to.
		backend = Backend.start(port);
		JsonObject row = new JsonObject();
		row.addProperty("managerId", 2);
		row.addProperty("comsumptionTime", 1700000000000L);
		backend.state.add("srProfits", row);
		drag(pager.getChildAt(0).findViewById(R.id.pullrefresh_lv), 400);
		// One new row for manager 2 makes two, proving the second pull-down reloaded.
		waitFor(() -> rows(tab(pager, 0)) == 2);
	}

	@Test
	public void exchangePoints() {
		HomePageActivity home = login("13800000001", HomePageActivity.class);
		click(home, R.id.tv_withdrawal);
		WithdrawalActivity w = next(home, WithdrawalActivity.class);
		// Manager 1 starts with 1200 points to exchange.
		assertEquals("可兑换积分：￥1200", text(w, R.id.tv_price));
		// A password containing & and + checks that the value is encoded in the request.
		backend.state.manager(1).addProperty("password", "12&3+456");
		List<String> exchanges = sent("user/recodMoney");
		// The cases below each break one rule: not a number, more than the balance, below 200 even
		// with the right password, no password, wrong password, and no bound account.
		exchange(w, ".", "");
		waitForToast("请输入兑换数量");
		exchange(w, "2000", "");
		waitForToast("兑换数量不能大于当前可兑换积分，当前可兑换积分为1200");
		exchange(w, "150", "12&3+456");
		waitForToast("可兑换积分大于等于200，方可兑换");
		exchange(w, "300", "");
		waitForToast("请输入确认密码");
		exchange(w, "300", "654321");
		waitForToast("密码错误");
		exchange(w, "300", "12&3+456");
		waitForToast("请先绑定提现帐号");
		// With no bound account the screen opens the account manager; next() consumes that launch.
		next(w, WithdrawalManagerActivity.class);

		JsonObject account = new JsonObject();
		account.addProperty("managerId", 1);
		account.addProperty("withdrawalAccount", "wang@example.com");
		// The account is added straight to backend state, so the screen must read it from the
		// server.
		backend.state.list("withdrawalAccounts").add(account);
		exchange(w, "300", "12&3+456");
		waitForToast("兑换申请成功，稍后客服会与您联系！");
		waitFor(w::isFinishing);
		// 密码在请求体里, 不在地址里
		String last = exchanges.get(exchanges.size() - 1);
		// %26 and %2B are the form encodings of & and +, so the raw password went through URL
		// encoding in a POST.
		assertTrue(last, last.startsWith("POST ") && last.contains("password=12%263%2B456"));
		assertEquals(900, backend.state.manager(1).get("rest").getAsDouble(), 0);
		// 1200 - 300 = 900 both on the server and in the login JSON cached by MyApp.
		assertEquals(900, JSONUtils.getObjectByJson(MyApp.getInstance().getLogin(), ManageDetailEntity.class).getRest(), 0);
		// The exchange screen's result is delivered to home by hand, which makes home show the new
		// balance.
		shadowOf(home).receiveResult(w.getIntent(), shadowOf(w).getResultCode(), null);
		assertEquals("兑换提现：￥900", text(home, R.id.tv_usable));
	}

	@Test
	public void exchangeRecordsPaged() {
		// 20 records for manager 1, amounts 200 to 219, each createTime one day after the
		// previous.
		for (int i = 0; i < 20; i++) {
			JsonObject row = new JsonObject();
			row.addProperty("managerId", 1);
			row.addProperty("money", 200 + i);
			row.addProperty("createTime", 1700000000000L + i * 86400000L);
			backend.state.add("exchangeRecords", row);
		}
		login("13800000001", HomePageActivity.class);
		WithdrawalActivity w = start(WithdrawalActivity.class, null);
		click(w, R.id.tv_create);
		// Armed before the records screen opens, so its first load is the failing request.
		failOnce("user/getRecordInfo");
		WithdrawalListActivity records = next(w, WithdrawalListActivity.class);
		ListView list = (ListView) records.findViewById(R.id.lv_content);
		// 第一页没取到: 上拉重取第一页
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		drag(records.findViewById(R.id.pullrefresh_lv), -400);
		waitFor(() -> rows(list) == 20);
		View newest = list.getAdapter().getView(1, null, list);
		assertEquals("200", ((TextView) newest.findViewById(R.id.tv_money)).getText().toString());
		assertEquals("已处理", ((TextView) newest.findViewById(R.id.tv_status)).getText().toString());
		list.setSelection(list.getCount() - 1);
		waitFor(() -> !list.canScrollVertically(1));
		// 加载更多失败: 再上拉取的还是第二页
		failOnce("user/getRecordInfo");
		drag(records.findViewById(R.id.pullrefresh_lv), -400);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		drag(records.findViewById(R.id.pullrefresh_lv), -400);
		// 22 after the retry means page 2 was fetched rather than skipped.
		waitFor(() -> rows(list) == 22);
	}

	@Test
	public void bindAccountThenExchange() {
		login("13800000001", HomePageActivity.class);
		WithdrawalActivity w = start(WithdrawalActivity.class, null);
		click(w, R.id.tv_type);
		WithdrawalManagerActivity manager = next(w, WithdrawalManagerActivity.class);
		click(manager, R.id.rl_alipay);
		// Built with a controller so the screen can be destroyed at the end and its SMS observer
		// checked.
		ActivityController<BindingActivity> binding = Robolectric.buildActivity(BindingActivity.class,
				shadowOf(manager).getNextStartedActivity()).setup();
		BindingActivity bind = binding.get();
		// Every code request is delayed, and the counter records each delayed reply as it arrives.
		AtomicInteger codes = slow("user/newUserCode", r -> true);
		click(bind, R.id.tv_code);
		waitFor(() -> backend.state.codes.containsKey("13800000001"));
		waitFor(() -> text(bind, R.id.tv_code).matches("\\d+秒"));
		// During the countdown the code button cannot be clicked.
		assertFalse(bind.findViewById(R.id.tv_code).isClickable());
		// 一分钟后再要一次验证码: 读短信的监听仍只有一个
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		click(bind, R.id.tv_code);
		// Waits for both delayed replies, so any observer they register exists before counting.
		waitForLate(codes, 2);
		assertEquals(1, sms(bind).size());
		String code = backend.state.codes.get("13800000001");
		type(bind, R.id.et_name, "王店长");
		type(bind, R.id.et_username, "wang@example.com");
		// Always types a code that differs from the real one.
		type(bind, R.id.et_code, "000000".equals(code) ? "111111" : "000000");
		click(bind, R.id.tv_sure);
		waitForToast("验证码错误");
		type(bind, R.id.et_code, code);
		click(bind, R.id.tv_sure);
		// Binding closes both the binding screen and the account manager.
		waitFor(() -> bind.isFinishing() && manager.isFinishing());
		assertNotNull(backend.state.find("withdrawalAccounts", "withdrawalAccount", "wang@example.com"));
		binding.pause().stop().destroy();
		// Destroying the screen removes its SMS observer.
		assertTrue(sms(bind).isEmpty());

		// With an account now bound, an exchange of 300 succeeds and 1200 drops to 900.
		exchange(w, "300", "123456");
		waitForToast("兑换申请成功，稍后客服会与您联系！");
		assertEquals(900, backend.state.manager(1).get("rest").getAsDouble(), 0);
	}

	/** 给经理 managerId 在 list 里加 30 天的收益, 一天一条 */
	private void thirtyDays(String list, int managerId) {
		for (int i = 0; i < 30; i++) {
			JsonObject row = new JsonObject();
			row.addProperty("managerId", managerId);
			// 86400000 ms is one day, so the rows run backwards one day per i, and i = 0 is the
			// newest.
			row.addProperty("comsumptionTime", 1700000000000L - i * 86400000L);
			row.addProperty("totalAmount", 100 + i);
			backend.state.add(list, row);
		}
	}

	/** 在读短信 (content://sms/) 的监听 */
	private static Collection<ContentObserver> sms(Activity a) {
		// Returns the observers registered for exactly this URI on the activity's resolver.
		return shadowOf(a.getContentResolver()).getContentObservers(Uri.parse("content://sms/"));
	}

	/**
	 * Fills both fields, so an empty string clears a previous value, then presses confirm.
	 */
	private static void exchange(WithdrawalActivity w, String amount, String pwd) {
		type(w, R.id.et_price, amount);
		type(w, R.id.et_pwd, pwd);
		click(w, R.id.tv_sure);
	}

	/** 列表的数据行数 (不算表头) */
	private static int rows(ListView list) {
		// -1 for a missing list keeps waitFor conditions false until the page view exists.
		return list == null ? -1 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** ViewPager 第 i 页的列表 */
	private static ListView tab(ViewPager pager, int i) {
		// Takes the pager's i-th child view, which exists only once the pager has built that page.
		ViewGroup page = (ViewGroup) pager.getChildAt(i);
		return page == null ? null : (ListView) page.findViewById(R.id.lv_content);
	}

	/** 手指在 v 上竖着拖 dy (正数下拉刷新, 负数上拉加载) */
	private static void drag(View v, int dy) {
		touch(v, v.getWidth() / 2f, v.getHeight() / 2f, 0, dy);
	}

	/** 手指在 v 上横着划 dx */
	private static void swipe(View v, int dx) {
		// Starts half of dx to the left of centre so the swipe is centred; for width 480 and dx
		// 300 the finger goes from 90 to 390.
		touch(v, v.getWidth() / 2f - dx / 2f, v.getHeight() / 2f, dx, 0);
	}

	private static void touch(View v, float x, float y, int dx, int dy) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves 10 ms apart, each covering a tenth of the distance; the up event at t + 110
		// comes 10 ms after the last move.
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y + dy * i / 10f, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		// Runs callbacks the gesture posted, such as scroll settling or starting a load.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
