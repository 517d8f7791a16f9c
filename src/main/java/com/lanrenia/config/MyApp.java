/*
 * Application subclass that stores itself in a static field when the process starts, so code
 * anywhere can reach it through getInstance. It groups static helpers: image loader setup, number
 * and phone formatting, and a name-keyed registry of activities to close together. Instance
 * methods use one private SharedPreferences file for the login payload and remembered account, and
 * offer toast, keyboard, image and network helpers. Those instance methods need the instance,
 * which exists only after onCreate has run.
 */
package com.lanrenia.config;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.lanrenia.entity.ManagerRemberEntity;
import com.lanrenia.error.YxkjLog;
import com.lanrenia.merchants.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 全局Application：登录信息、记住密码、常用工具方法
 */
public class MyApp extends Application {

	/**
	 * Set in onCreate; getInstance returns null before that.
	 */
	private static MyApp instance;
	/** 本地保存 */
	private static final String SP_NAME = "merchants";
	private static final String KEY_LOGIN = "login";// 登录返回的data
	private static final String KEY_USERNAME = "username";// 记住的用户名
	private static final String KEY_PWD = "pwd";// 记住的密码
	/** 需要统一关闭的页面 */
	private static Map<String, Activity> destoryMap = new HashMap<String, Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MyApp getInstance() {
		return instance;
	}

	public static YxkjLog getLog() {
		return YxkjLog.tLog();
	}

	/**
	 * 初始化图片加载（只初始化一次）
	 */
	public static ImageLoader initImageLoader(Context context) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// ImageLoader is a process-wide singleton, so only the first caller's configuration takes
		// effect and later calls get the same instance back.
		if (!imageLoader.isInited()) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.mipmap.default_head)
					.showImageOnFail(R.mipmap.default_head)
					.cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			// The application context is used so the loader keeps no Activity alive. Thread
			// priority NORM_PRIORITY - 2 equals 3, LIFO loads the newest requests first, and only
			// one size per image is kept in memory.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					context.getApplicationContext())
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.diskCacheFileNameGenerator(new Md5FileNameGenerator())
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.defaultDisplayImageOptions(options).build();
			imageLoader.init(config);
		}
		return imageLoader;
	}

	/**
	 * 当前进程名
	 */
	public static String getCurProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Walks the running processes for the one whose pid matches this process; null is returned
		// when the list is null or has no match.
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo appProcess : processes) {
				if (appProcess.pid == pid) {
					return appProcess.processName;
				}
			}
		}
		return null;
	}

	/**
	 * 整数不显示小数点：12.0 -> "12"，12.5 -> "12.5"
	 */
	public static String doubleTrans(double d) {
		// 3.0 equals rint(3.0) and prints "3", while 3.25 prints "3.25". NaN fails the equality
		// test and prints "NaN", and infinities are excluded so they are not cast to a long.
		if (d == Math.rint(d) && !Double.isInfinite(d)) {
			return String.valueOf((long) d);
		}
		return String.valueOf(d);
	}

	/**
	 * 只显示整数部分
	 */
	public static String IntFormat(double d) {
		// The cast truncates toward zero, so 9.99 gives "9" and -9.99 gives "-9".
		return String.valueOf((long) d);
	}

	/**
	 * 验证手机号
	 */
	public static boolean isMobileNO(String mobiles) {
		if (TextUtils.isEmpty(mobiles)) {
			return false;
		}
		// Accepts exactly eleven digits starting with 1, with a second digit from 3 to 9; null or
		// empty input has already returned false.
		return Pattern.matches("^1[3-9]\\d{9}$", mobiles);
	}

	/**
	 * 添加到需要统一关闭的页面
	 */
	public static void addDestoryActivity(Activity activity, String activityName) {
		// Keyed by name, so registering a second activity under the same name replaces the first
		// entry.
		destoryMap.put(activityName, activity);
	}

	/**
	 * 关闭指定页面
	 */
	public static void destoryActivity(String activityName) {
		// The entry is removed in any case, and finish is skipped when the activity is already
		// finishing.
		Activity activity = destoryMap.remove(activityName);
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
		}
	}

	public void ShowToast(String text) {
		// Uses the application context, so toasts can be shown without an Activity.
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void ShowToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	private SharedPreferences getSp() {
		// Every preference method in this class reads and writes this one private file.
		return getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 登录返回的data（json）
	 */
	public String getLogin() {
		// Returns an empty string when nothing has been saved.
		return getSp().getString(KEY_LOGIN, "");
	}

	public void saveLogin(String data) {
		// commit writes synchronously before returning.
		getSp().edit().putString(KEY_LOGIN, data).commit();
	}

	/**
	 * 记住用户名和密码，下次启动自动登录
	 */
	public void remeberMe(String username, String pwd) {
		getSp().edit().putString(KEY_USERNAME, username).putString(KEY_PWD, pwd).commit();
	}

	/**
	 * 记住的账号，没有用户名或密码时返回null（不自动登录）
	 */
	public ManagerRemberEntity getRemeber() {
		SharedPreferences sp = getSp();
		String username = sp.getString(KEY_USERNAME, "");
		String pwd = sp.getString(KEY_PWD, "");
		// Both values must be present; a saved username with an empty password returns null.
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(pwd)) {
			return null;
		}
		ManagerRemberEntity entity = new ManagerRemberEntity();
		entity.setUsername(username);
		entity.setPwd(pwd);
		return entity;
	}

	/**
	 * 上次登录的用户名（退出后登录页显示）
	 */
	public ManagerRemberEntity getUsername() {
		SharedPreferences sp = getSp();
		// Only the username is required here; the password may come back as an empty string.
		String username = sp.getString(KEY_USERNAME, "");
		if (TextUtils.isEmpty(username)) {
			return null;
		}
		ManagerRemberEntity entity = new ManagerRemberEntity();
		entity.setUsername(username);
		entity.setPwd(sp.getString(KEY_PWD, ""));
		return entity;
	}

	/**
	 * 退出登录：清除本地数据，只保留用户名
	 */
	public void clean(String username) {
		SharedPreferences.Editor editor = getSp().edit();
		// The clear and the re-put of the username are applied in one commit, so the file ends up
		// holding at most the username.
		editor.clear();
		if (!TextUtils.isEmpty(username)) {
			editor.putString(KEY_USERNAME, username);
		}
		editor.commit();
	}

	public void save(String key, String value) {
		// Stores into the same file under any key the caller chooses, so clean removes these
		// values too.
		getSp().edit().putString(key, value).commit();
	}

	/**
	 * 当前版本号
	 */
	public int getVersion() {
		try {
			// Returns 0 if the package cannot be found.
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 是否有网络
	 */
	public boolean isNetworkConnected(Context context) {
		// Returns false for a null context or when no network is active.
		if (context != null) {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = manager.getActiveNetworkInfo();
			if (networkInfo != null) {
				return networkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * 隐藏软键盘
	 */
	public void setHide(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * 显示软键盘（给当前获得焦点的输入框）
	 */
	public void setShow(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Prefers the view that currently holds focus in the same window, falling back to v.
		View focus = v.getRootView().findFocus();
		imm.showSoftInput(focus != null ? focus : v, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * 读取图片并按比例压缩（长边不超过800）
	 */
	public Bitmap setimage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image size, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int size = Math.max(options.outWidth, options.outHeight);
		int sample = 1;
		// Doubles the sample until the long side fits in 800: a 3000-pixel side goes 3000, 1500,
		// 750, giving sample 4. If the bounds pass fails, the size is -1 and the sample stays 1.
		while (size / sample > 800) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 时间戳（毫秒）转成 yyyy-MM-dd HH:mm
	 */
	public String ConversionTime(long time) {
		// Uses the device's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}

	/**
	 * 保留两位小数（四舍五入）
	 */
	public double setFormat(double d) {
		// NaN and infinities are returned unchanged, since BigDecimal cannot represent them.
		if (Double.isNaN(d) || Double.isInfinite(d)) {
			return d;
		}
		// Going through Double.toString rounds the printed decimal rather than the binary value:
		// 2.675 becomes "2.675" and rounds to 2.68, whereas new BigDecimal(2.675) would round to
		// 2.67.
		return new BigDecimal(Double.toString(d)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
