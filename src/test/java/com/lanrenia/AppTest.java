/*
 * Base for the Robolectric UI tests. Each test gets a fresh fake backend on one fixed port,
 * published through the server_head system property, and drives screens with small helpers. Volley
 * answers on its own threads and posts to the main looper, so every wait goes through waitFor,
 * which takes turns idling the main looper and sleeping in real time. slow, failOnce and sent wrap
 * the handler a backend path already has and return a counter or list for the test to read; call
 * them after startBackend and before the request they target.
 */
package com.lanrenia;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;
import backend.Reply;
import backend.Req;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import com.lanrenia.merchants.LoginActivity;
import com.lanrenia.merchants.R;

/**
 * 测试的共用部分: 每个测试一个新的替代后台(同一端口, 因为 HttpUrl 只读一次 server_head),
 * 等主线程收到回答, 跟着应用打开的下一个界面走。
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Static so that it outlives a single test instance; it is 0 only until the first backend has
	 * started.
	 */
	protected static int port;
	protected Backend backend;

	@Before
	public void startBackend() throws Exception {
		backend = port == 0 ? Backend.start() : Backend.start(port);
		port = Integer.parseInt(backend.baseUrl().replaceAll(".*:(\\d+)/$", "$1"));
		System.setProperty("server_head", backend.baseUrl());
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** 让主线程跑, 直到条件成立(Volley 在自己的线程上做 HTTP, 再把回答投到主线程) */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Advances the main looper's simulated time by 20ms so that posted responses and
			// delayed UI tasks run before the check.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			// The 15s limit is wall-clock time, because the HTTP work happens on real threads.
			if (System.currentTimeMillis() > end) {
				fail("waited 15s in vain");
			}
			try {
				// A real sleep gives background threads time to finish a request before the next
				// idle.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** 让 path 上 late 成立的请求晚一秒才回答(等的时候不占着后台, 别的请求先答); 返回已答的慢请求数 */
	protected AtomicInteger slow(String path, Predicate<Req> late) {
		AtomicInteger answered = new AtomicInteger();
		Backend.Handler[] real = new Backend.Handler[1];
		// register returns the handler it replaces; it is kept in a one-element array because the
		// lambda reads it only after the assignment.
		real[0] = backend.register(path, r -> {
			if (!late.test(r)) {
				return real[0].handle(r);
			}
			// Object.wait releases the monitor of state, which the handler's caller has to hold,
			// so other requests are answered during the delay.
			backend.state.wait(1000);
			// Counted before the wrapped handler answers, so the count can run ahead of the
			// delivered response; waitForLate covers that gap.
			answered.incrementAndGet();
			return real[0].handle(r);
		});
		return answered;
	}

	/** path 上的下一个请求答 500 (服务器出错), 以后的照常 */
	protected AtomicInteger failOnce(String path) {
		return failOnce(path, r -> true);
	}

	/** path 上下一个 when 成立的请求答 500 (只这一次); 返回已答的失败数 */
	protected AtomicInteger failOnce(String path, Predicate<Req> when) {
		AtomicInteger failed = new AtomicInteger();
		Backend.Handler[] real = new Backend.Handler[1];
		// compareAndSet turns 0 into 1 for exactly one matching request; every later request,
		// matching or not, goes to the wrapped handler.
		real[0] = backend.register(path, r -> when.test(r) && failed.compareAndSet(0, 1)
				? Reply.fail("服务器出错").status(500) : real[0].handle(r));
		return failed;
	}

	/** 记下发到 path 的每个请求: 方法和请求体 */
	protected List<String> sent(String path) {
		// Copy-on-write because backend threads append while the test thread reads; entries look
		// like "POST {...}".
		List<String> sent = new CopyOnWriteArrayList<String>();
		Backend.Handler[] real = new Backend.Handler[1];
		real[0] = backend.register(path, r -> {
			sent.add(r.method + " " + new String(r.body, StandardCharsets.UTF_8));
			return real[0].handle(r);
		});
		return sent;
	}

	/** 等 n 个慢回答都到了主线程 */
	public static void waitForLate(AtomicInteger answered, int n) {
		waitFor(() -> answered.get() == n);
		long end = System.currentTimeMillis() + 500;
		// Once the count is reached, about half a second more of idling lets Volley post those
		// responses to the main thread.
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** 等到 from 打开下一个界面, 再把它像 Android 一样开起来 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		final Intent[] intent = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each started activity is seen
		// only once.
		waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
		if (!intent[0].getComponent().getClassName().equals(expected.getName())) {
			fail("started " + intent[0].getComponent().getClassName() + ", not " + expected.getName());
		}
		// setup takes the new activity through create, start and resume with the intent the app
		// built.
		return Robolectric.buildActivity(expected, intent[0]).setup().get();
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull(v);
		v.performClick();
		// Idling after the click runs whatever the click handler posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 等到出现这句提示 */
	public static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** 从登录界面用种子帐号登录, 得到登录后的首页 */
	public static <T extends Activity> T login(String phone, Class<T> home) {
		LoginActivity login = start(LoginActivity.class, null);
		type(login, R.id.et_phone, phone);
		type(login, R.id.et_password, "123456");
		click(login, R.id.tv_sure);
		return next(login, home);
	}

	/** 手指在这个视图上竖直拖 dy 像素再松开 (PullToRefreshView: 下拉刷新 dy > 0, 上拉加载 dy < 0) */
	public static void drag(Activity a, int id, int dy) {
		View v = a.findViewById(id);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		for (int i = 1; i <= 20; i++) {
			// Twenty moves, 10ms apart, spread dy evenly; with dy = 400 each step is 20px, so the
			// view sees a gradual drag rather than one jump.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, 100 + dy * i / 20f, 0));
		}
		// The up event lands exactly at 100 + dy, 210ms after the down event.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 210, MotionEvent.ACTION_UP, 10, 100 + dy, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
