/*
 * Exercises the two home screens, HomePageActivity and VirtualActivity, and the screens opened
 * from them, with Robolectric's native graphics so bitmaps can be compared and QR codes decoded.
 * Most checks tap a control, then inspect the next started intent through shadowOf or wait for a
 * dialog from ShadowDialog's shown list. Results are read back from backend state or fetched over
 * HTTP from backend.baseUrl. The nested Media provider serves content URIs under the media store
 * authority for the avatar test, and NoExit turns System.exit into an exception so the exit path
 * can be observed.
 */
package com.lanrenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanrenia.config.MyApp;
import com.lanrenia.dialog.InfoDialog;
import com.lanrenia.dialog.LoaddingDialog;
import com.lanrenia.dialog.MyUpLoadImgDialog;
import com.lanrenia.dialog.SelectDutyDialog;
import com.lanrenia.entity.ManageDetailEntity;
import com.lanrenia.entity.MessageEntity;
import com.lanrenia.merchants.BillActivity;
import com.lanrenia.merchants.CodeActivity;
import com.lanrenia.merchants.CustomerListActivity;
import com.lanrenia.merchants.EarningsActivity;
import com.lanrenia.merchants.HomePageActivity;
import com.lanrenia.merchants.ManagerEarningActivity;
import com.lanrenia.merchants.ModifyPwdActivity;
import com.lanrenia.merchants.ProblemActivity;
import com.lanrenia.merchants.QuickBillAtivity;
import com.lanrenia.merchants.R;
import com.lanrenia.merchants.SystemMsgActivity;
import com.lanrenia.merchants.VirtualActivity;
import com.lanrenia.merchants.WithdrawalActivity;
import com.lanrenia.merchants.order.CreateOrderActivity;
import com.lanrenia.merchants.order.CreateStatementsActivity;
import com.lanrenia.merchants.order.OrderListActivity;
import com.lanrenia.utils.JSONUtils;
import com.lanrenia.widget.SwitchButton;

import cn.jpush.android.api.JPushInterface;

import io.rong.imkit.RongIM;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 首页: 上下班与包厢状态、各入口、在线聊天、头像、版本更新、二维码、常见问题、快捷买单、系统消息、退出 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest extends AppTest {

	@Test
	public void dutyRoomStatusAndEntries() {
		HomePageActivity home = login("13800000001", HomePageActivity.class);
		assertEquals("王店长", text(home, R.id.tv_name));
		assertEquals("总积分：￥3500", text(home, R.id.tv_income));
		assertEquals("兑换积分：￥1200", text(home, R.id.tv_usable));
		// 开始时选下班: 后台记下, 开关停在下班 (不被旧的登录记录改回)
		click(dialog(SelectDutyDialog.class), R.id.tv_type2);
		// settle waits for the loading dialog to close, so the duty request has been answered
		// before backend state is read.
		settle();
		SwitchButton onDuty = (SwitchButton) home.findViewById(R.id.wiperSwitch1);
		assertFalse(onDuty.isChecked());
		// In backend state, onDuty 1 goes with the switch off and 0 with it on.
		assertEquals(1, duty(1));
		onDuty.performClick();
		settle();
		assertTrue(onDuty.isChecked());
		assertEquals(0, duty(1));
		// 标题的下拉: 包厢已满
		click(home, R.id.ll_duty);
		click(home, R.id.rl_full);
		waitFor(() -> text(home, R.id.daty_data).equals("包厢已满"));
		// Choosing "room full" sets restaurant 1's status to 2.
		assertEquals(2, backend.state.restaurant(1).get("status").getAsInt());

		// The array index is the grid position. Position 3 is skipped here and checked in
		// onlineChat.
		Class<?>[] screens = { OrderListActivity.class, CustomerListActivity.class, CreateStatementsActivity.class,
				null, ModifyPwdActivity.class, EarningsActivity.class, ProblemActivity.class };
		for (int i = 0; i < screens.length; i++) {
			if (screens[i] != null) {
				opened(screens[i], item(home, i));
			}
		}
		// Opened from this account, the customer list gets AdminType 1.
		assertEquals(1, item(home, 1).getIntExtra("AdminType", 0));
		click(home, R.id.ll_quick);
		assertStarted(home, QuickBillAtivity.class);
		click(home, R.id.ll_vip);
		// The member code screen is opened with Type 2; qrCodes checks the code's content.
		assertEquals(2, assertStarted(home, CodeActivity.class).getIntExtra("Type", -1));
		click(home, R.id.tv_withdrawal);
		assertStarted(home, WithdrawalActivity.class);

		HomePageActivity manager = login("13800000002", HomePageActivity.class);
		// For this account position 5 opens ManagerEarningActivity, while for the store manager it
		// opens EarningsActivity.
		opened(ManagerEarningActivity.class, item(manager, 5));
	}

	@Test
	public void cashierHomeHasBillingAndNoDuty() {
		HomePageActivity home = login("13800000005", HomePageActivity.class);
		assertEquals(View.GONE, home.findViewById(R.id.wiperSwitch1).getVisibility());
		// The cashier never gets the duty choice dialog.
		assertNull(find(SelectDutyDialog.class));
		// The bill screen gets the restaurant id as a string extra.
		assertEquals("1", opened(BillActivity.class, item(home, 3)).getStringExtra("RestaurantId"));
		opened(EarningsActivity.class, item(home, 5));
	}

	@Test
	public void virtualHomes() {
		VirtualActivity member = login("13800000003", VirtualActivity.class);
		// 推送别名是这位经理的手机号: 推给他的消息只到他的设备
		assertEquals("13800000003", JPushInterface.alias);
		assertEquals("总收益：￥900", text(member, R.id.tv_income));
		assertEquals("可提现：￥300", text(member, R.id.tv_usable));
		// The same screens are opened with different extras per grid position; the values checked
		// here tell the modes apart.
		assertEquals(3, item(member, 0).getIntExtra("AdminType", 0));
		assertEquals(0, item(member, 1).getIntExtra("Type", -1));
		opened(EarningsActivity.class, item(member, 2));
		assertEquals(1, item(member, 3).getIntExtra("type", 0));

		VirtualActivity recommender = login("13800000004", VirtualActivity.class);
		assertEquals(1, item(recommender, 0).getIntExtra("Type", -1));
		assertEquals(0, item(recommender, 1).getIntExtra("Type", -1));
		// Opened from this account, the customer list gets AdminType 4.
		assertEquals(4, opened(CustomerListActivity.class, item(recommender, 2)).getIntExtra("AdminType", 0));
		opened(ManagerEarningActivity.class, item(recommender, 3));
		opened(ModifyPwdActivity.class, item(recommender, 4));
	}

	@Test
	public void onlineChat() {
		// Clearing the connected id and noting the current list count means only this login's
		// effects are checked.
		RongIM.connectedUserId = null;
		int lists = RongIM.conversationListCount;
		HomePageActivity home = login("13800000001", HomePageActivity.class);
		waitFor(() -> "m_1".equals(RongIM.connectedUserId));
		// The token begins with the chat user id m_1 and a colon.
		assertTrue(RongIM.lastToken.startsWith("m_1:"));
		item(home, 3);
		// Cell 3 opens the chat conversation list exactly once.
		assertEquals(lists + 1, RongIM.conversationListCount);
	}

	@Test
	public void changeAvatarOnBothHomes() throws Exception {
		// Registers Media under the "media" authority, so resolver calls on media store URIs reach
		// it.
		Robolectric.setupContentProvider(Media.class, "media");
		HomePageActivity home = login("13800000001", HomePageActivity.class);
		// 还没有头像: 显示默认头像
		Bitmap none = BitmapFactory.decodeResource(home.getResources(), R.mipmap.default_head);
		// sameAs compares pixels with the decoded default head image.
		assertTrue(bitmap((ImageView) home.findViewById(R.id.img_logo)).sameAs(none));
		click(home, R.id.img_logo);
		click(dialog(MyUpLoadImgDialog.class), R.id.tv_album);
		Intent pick = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The pictures are 40 and 60 pixels wide, so each can be recognised by width in the shown
		// avatar.
		File picture = picture(new File(home.getCacheDir(), "album.png"), 40);
		// The pick result carries a file URI as its data.
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// Manager 1's avatar must turn into the 40-wide picture.
		String url = waitForAvatar(home, 1, 40);

		VirtualActivity virtual = login("13800000003", VirtualActivity.class);
		click(virtual, R.id.img_logo);
		click(dialog(MyUpLoadImgDialog.class), R.id.tv_camera);
		Intent camera = shadowOf(virtual).getNextStartedActivity();
		// 相机把照片写进系统给的媒体库地址
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes a 60-wide PNG to the camera's output URI; Media.openFile backs that URI with a
		// file.
		try (OutputStream out = virtual.getContentResolver().openOutputStream(output)) {
			Files.copy(picture(new File(virtual.getCacheDir(), "camera.png"), 60).toPath(), out);
		}
		// The result carries no data, because the photo is already at EXTRA_OUTPUT.
		shadowOf(virtual).receiveResult(camera, Activity.RESULT_OK, null);
		// The second upload must produce a different URL from the first.
		assertFalse(url.equals(waitForAvatar(virtual, 3, 60)));
	}

	@Test
	public void updateCheck() throws Exception {
		// With version code 2 in backend state, logging in shows the update dialog.
		backend.state.root.getAsJsonObject("version").addProperty("code", 2);
		VirtualActivity virtual = login("13800000004", VirtualActivity.class);
		InfoDialog info = dialog(InfoDialog.class);
		click(info, R.id.tv_cancel);
		assertFalse(info.isShowing());

		// With external storage mounted, pressing OK starts a download shown in a progress dialog.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HomePageActivity home = login("13800000001", HomePageActivity.class);
		click(dialog(InfoDialog.class), R.id.tv_ok);
		ProgressDialog progress = dialog(ProgressDialog.class);
		waitFor(() -> !progress.isShowing());
		// The progress maximum and value both equal the byte size of the apk fetched directly, so
		// the whole file was received.
		int size = get(backend.baseUrl() + "download/merchants.apk").length;
		assertEquals(size, progress.getMax());
		assertEquals(size, progress.getProgress());
		// 没有签名的包: 不安装, 删掉
		assertFalse(new File(home.getFilesDir(), "shopapp_merchants.apk").exists());
		// No install screen is started.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void qrCodes() throws Exception {
		HomePageActivity home = login("13800000001", HomePageActivity.class);
		click(home, R.id.ll_vip);
		// The decoded text carries type 2 with manager 1's recommender id and phone.
		String member = qr(next(home, CodeActivity.class));
		assertTrue(member, member.contains("type=2&recommendId=1&recommendPhone=13800000001"));
		VirtualActivity virtual = login("13800000004", VirtualActivity.class);
		String[] types = { "1", "0" };
		for (int i = 0; i < 2; i++) {
			// Builds CodeActivity from the intents of cells 0 and 1, which should give types 1 and
			// 0.
			CodeActivity code = Robolectric.buildActivity(CodeActivity.class, item(virtual, i)).setup().get();
			assertTrue(qr(code).contains("type=" + types[i] + "&recommendId=4&recommendPhone=13800000004"));
		}
	}

	@Test
	public void faqForAdminType() throws Exception {
		HomePageActivity home = login("13800000005", HomePageActivity.class);
		// Cell 6 opens the FAQ; building the activity from that intent loads its WebView.
		ProblemActivity faq = Robolectric.buildActivity(ProblemActivity.class, item(home, 6)).setup().get();
		String url = shadowOf((WebView) faq.findViewById(R.id.webview)).getLastLoadedUrl();
		// The URL is keyed by adminType 5, and the page leaves out the duty question, since the
		// cashier home has no duty switch.
		assertEquals(backend.baseUrl() + "qa/qaBusiness?adminType=5", url);
		String page = page(url);
		assertTrue(page.contains("怎样收银结算?"));
		assertFalse(page.contains("上下班状态有什么用?"));
	}

	@Test
	public void quickBillRoutes() throws Exception {
		HomePageActivity home = login("13800000001", HomePageActivity.class);
		click(home, R.id.ll_quick);
		QuickBillAtivity quick = next(home, QuickBillAtivity.class);
		WebView web = (WebView) quick.findViewById(R.id.webview);
		WebViewClient client = shadowOf(web).getWebViewClient();
		String index = shadowOf(web).getLastLoadedUrl();
		// The index page for manager 1 supplies the links used below.
		assertEquals(backend.baseUrl() + "quickpay/quick_index?managerId=1", index);
		List<String> links = links(index);
		String customer = with(links, "quickPay");
		// A quickPay link stays inside the WebView and loads the customer page.
		client.shouldOverrideUrlLoading(web, customer);
		assertEquals(customer, shadowOf(web).getLastLoadedUrl());
		assertTrue(page(customer).contains("陈先生"));
		// The quicklist and checkOrderList links start native screens instead of loading; after
		// the last one, quick bill is finishing.
		client.shouldOverrideUrlLoading(web, with(links, "quicklist?t=1"));
		assertStarted(quick, CreateOrderActivity.class);
		client.shouldOverrideUrlLoading(web, with(links, "quicklist?t=0"));
		assertStarted(quick, CreateStatementsActivity.class);
		client.shouldOverrideUrlLoading(web, with(links, "checkOrderList"));
		assertStarted(quick, OrderListActivity.class);
		assertTrue(quick.isFinishing());

		// Opened with a Phone extra, the page shows that customer, and the back link finishes the
		// activity.
		QuickBillAtivity forCustomer = start(QuickBillAtivity.class, new Intent().putExtra("Phone", "13900000002"));
		web = (WebView) forCustomer.findViewById(R.id.webview);
		links = links(shadowOf(web).getLastLoadedUrl());
		assertTrue(page(shadowOf(web).getLastLoadedUrl()).contains("林女士"));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, with(links, "back"));
		assertTrue(forCustomer.isFinishing());
	}

	@Test
	public void systemMessages() {
		HomePageActivity home = login("13800000001", HomePageActivity.class);
		// The first message request fails once, so the list begins empty.
		failOnce("message/message");
		click(home, R.id.img_message);
		SystemMsgActivity msgs = next(home, SystemMsgActivity.class);
		ListView list = (ListView) msgs.findViewById(R.id.lv_content);
		// 第一页没取到: 上拉重取第一页
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		drag(msgs, R.id.pullrefresh_lv, -400);
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("新订单提醒", ((MessageEntity) list.getAdapter().getItem(0)).getTitle());
		JsonObject m = new JsonObject();
		m.addProperty("title", "退单通知");
		m.addProperty("content", "林女士取消了订单。");
		// Stamped with the current time, the new message must come first after a refresh, as the
		// list is newest first.
		m.addProperty("createTime", System.currentTimeMillis());
		backend.state.add("messages", m);
		drag(msgs, R.id.pullrefresh_lv, 400);
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals("退单通知", ((MessageEntity) list.getAdapter().getItem(0)).getTitle());
		// 每页 20 条: 上拉取第二页, 第一次失败时再拉还是第二页
		for (int i = 0; i < 20; i++) {
			JsonObject old = new JsonObject();
			old.addProperty("title", "旧消息" + i);
			// createTime values 0 to 19 sort after every existing message, so 24 messages fill
			// page one with 20 and leave 4 for page two.
			old.addProperty("createTime", i);
			backend.state.add("messages", old);
		}
		drag(msgs, R.id.pullrefresh_lv, 400);
		waitFor(() -> list.getAdapter().getCount() == 20);
		list.setSelection(19);
		waitFor(() -> !list.canScrollVertically(1));
		failOnce("message/message");
		drag(msgs, R.id.pullrefresh_lv, -400);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		drag(msgs, R.id.pullrefresh_lv, -400);
		// Page two adds the remaining 4, for 24 in all.
		waitFor(() -> list.getAdapter().getCount() == 24);
		click(msgs, R.id.tv_pay);
		// Tapping tv_pay only shows a toast reading 支付.
		assertEquals("支付", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backTwiceLeavesOffDuty() throws Exception {
		HomePageActivity home = login("13800000002", HomePageActivity.class);
		click(dialog(SelectDutyDialog.class), R.id.tv_type1);
		settle();
		// Choosing on duty stores 0.
		assertEquals(0, duty(2));
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		home.dispatchKeyEvent(back);
		// The first back press only shows the press-again toast.
		assertEquals(home.getString(R.string.app_double_exite), ShadowToast.getTextOfLatestToast());
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new NoExit());
		// Every updateStatus answer is held back, so the test can see whether the exit waits for
		// it.
		slow("user/updateStatus", r -> true);
		try {
			home.dispatchKeyEvent(back);
			// The second press sends the home intent before the process exits.
			assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
			// 下班的回答到了才退出
			waitFor(() -> false);
		} catch (SecurityException left) {
			assertEquals("exit 0", left.getMessage());
			// By the time of exit, backend state already says off duty (1).
			assertEquals(1, duty(2));
		} finally {
			System.setSecurityManager(old);
			// isExit is static; it is reset through reflection so that later tests start with a
			// first back press.
			java.lang.reflect.Field exit = HomePageActivity.class.getDeclaredField("isExit");
			exit.setAccessible(true);
			exit.set(null, false);
		}
	}

	// ---- 帮手 ----

	private int duty(int manager) {
		return backend.state.manager(manager).get("onDuty").getAsInt();
	}

	/** 等加载框消失: 请求的回答已处理完 */
	private static void settle() {
		// Done when no loading dialog has been shown or the latest one has closed.
		waitFor(() -> find(LoaddingDialog.class) == null || !find(LoaddingDialog.class).isShowing());
	}

	@SuppressWarnings("unchecked")
	private static <T extends Dialog> T find(Class<T> cls) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Searches from the newest shown dialog, so the latest one of the given type is returned.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (cls.isInstance(shown.get(i))) {
				return (T) shown.get(i);
			}
		}
		return null;
	}

	/** 等到这类对话框显示出来 */
	private static <T extends Dialog> T dialog(Class<T> cls) {
		waitFor(() -> find(cls) != null && find(cls).isShowing());
		return find(cls);
	}

	private static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
		waitFor(() -> true);
	}

	/** 点首页格子的第 position 项, 得到它打开的界面 */
	private static Intent item(Activity a, int position) {
		AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.gv_content);
		// No view is passed, and the position doubles as the id.
		grid.performItemClick(null, position, position);
		waitFor(() -> true);
		// Returns the started intent; the target screen itself is not created here.
		return shadowOf(a).getNextStartedActivity();
	}

	private static Intent assertStarted(Activity a, Class<?> cls) {
		return opened(cls, shadowOf(a).getNextStartedActivity());
	}

	private static Intent opened(Class<?> cls, Intent i) {
		// Compares the class name of the intent's component; a null intent throws
		// NullPointerException.
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	/** 一张纯色 PNG 图片 */
	private static File picture(File f, int width) throws Exception {
		// The height is fixed at 30, so only the width varies between pictures.
		Bitmap b = Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(200, 60, 40));
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** 等新头像: 后台记下地址, 本地登录记录也是它, 头像显示那张图; 地址能取回 JPEG */
	private String waitForAvatar(Activity home, int manager, int width) throws Exception {
		ImageView logo = (ImageView) home.findViewById(R.id.img_logo);
		waitFor(() -> {
			String url = backend.state.manager(manager).get("adminRealUrl").getAsString();
			// Parses MyApp's stored login record into ManageDetailEntity to compare its avatar
			// URL.
			ManageDetailEntity login = JSONUtils.getObjectByJson(MyApp.getInstance().getLogin(), ManageDetailEntity.class);
			// All must hold: a non-empty backend URL, the same URL in the login record, a shown
			// bitmap, and the expected width.
			return !url.isEmpty() && url.equals(login.getAdminRealUrl()) && bitmap(logo) != null
					&& bitmap(logo).getWidth() == width;
		});
		String url = backend.state.manager(manager).get("adminRealUrl").getAsString();
		byte[] jpeg = get(url);
		// JPEG data begins with bytes FF D8, so the stored avatar is a JPEG.
		assertEquals(0xFF, jpeg[0] & 0xff);
		assertEquals(0xD8, jpeg[1] & 0xff);
		return url;
	}

	private static Bitmap bitmap(ImageView v) {
		Drawable d = v.getDrawable();
		// Gives null for any drawable that is not a BitmapDrawable, which keeps the wait polling.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	/** 等二维码图片显示出来, 读出它的内容 */
	private static String qr(CodeActivity code) {
		ImageView img = (ImageView) code.findViewById(R.id.img_code);
		// A one-element array lets the lambda hand back the decoded text.
		final String[] text = new String[1];
		waitFor(() -> {
			Bitmap b = bitmap(img);
			if (b == null) {
				return false;
			}
			// Reads the pixels as ARGB ints, the input RGBLuminanceSource takes.
			int[] px = new int[b.getWidth() * b.getHeight()];
			b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
			try {
				text[0] = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
						new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
				return true;
			} catch (Exception notYet) {
				return false;
			}
		});
		return text[0];
	}

	private static String page(String url) throws Exception {
		return new String(get(url), StandardCharsets.UTF_8);
	}

	private static byte[] get(String url) throws Exception {
		try (InputStream in = new URL(url).openConnection().getInputStream()) {
			return in.readAllBytes();
		}
	}

	/** 网页里的链接 */
	private static List<String> links(String url) throws Exception {
		List<String> out = new ArrayList<String>();
		// Captures double-quoted href values and unescapes &amp; so each link can be loaded as a
		// URL.
		Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(page(url));
		while (m.find()) {
			out.add(m.group(1).replace("&amp;", "&"));
		}
		return out;
	}

	private static String with(List<String> links, String part) {
		for (String l : links) {
			if (l.contains(part)) {
				return l;
			}
		}
		// Failing here lists all links found, to show what the page offered.
		throw new AssertionError("no link with " + part + " in " + links);
	}

	/** 让 System.exit 抛出异常而不结束测试进程 */
	private static class NoExit extends SecurityManager {
		/**
		 * Allows every other permission check, so only exiting is blocked.
		 */
		@Override
		public void checkPermission(java.security.Permission perm) {
		}

		@Override
		public void checkExit(int status) {
			// The test expects the message "exit 0".
			throw new SecurityException("exit " + status);
		}
	}

	/** 手机相册 (媒体库) 的替身: 存图片文件, 按 _data 答出它的路径 */
	public static class Media extends ContentProvider {
		/**
		 * The list index is the id at the end of each content URI this provider hands out.
		 */
		private final List<File> files = new ArrayList<File>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Reserves a cache file named by its index and returns a URI with that id; the first
			// insert gives id 0 and media0.jpg.
			files.add(new File(getContext().getCacheDir(), "media" + files.size() + ".jpg"));
			return ContentUris.withAppendedId(uri, files.size() - 1);
		}

		/** 目标 SDK 低于 30 的应用交给相机 file:// 地址时, 系统先把这个文件登记进媒体库 */
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			// Adds the given path as a new entry and returns its URI under EXTERNAL_CONTENT_URI in
			// EXTRA_STREAM.
			files.add(new File(path));
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size() - 1));
			return out;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// The URI's id picks the file; an id that was never handed out throws
			// IndexOutOfBoundsException.
			return ParcelFileDescriptor.open(files.get((int) ContentUris.parseId(uri)),
					ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Whatever projection is asked for, the cursor has one _data column and one row
			// holding the file's absolute path.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { files.get((int) ContentUris.parseId(uri)).getAbsolutePath() });
			return c;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Reports one row updated without changing any file.
			return 1;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Deletes nothing and reports zero rows.
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI is reported as a JPEG image.
			return "image/jpeg";
		}
	}
}
