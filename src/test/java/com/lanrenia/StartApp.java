/*
 * Walks the app's own start chain screen by screen. It builds the launcher activity from the
 * intent the package manager gives for this package, then polls that activity's shadow for up to
 * five seconds to see whether it started another. Each screen is captured with show, which renders
 * the decor view to a PNG and uses collect to walk the view tree for visible text. The loop then
 * moves on to whatever was started, and it stops at the first screen that starts nothing in time.
 */
package com.lanrenia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 启动应用(README 里的启动命令): 开替代后台, 把应用指向它, 像 Android 一样打开清单里 MAIN/LAUNCHER 的界面,
 * 让欢迎页走完, 把到达的每个界面存成 target/screens/ 下的 PNG, 并打印界面名和看得到的文字。
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// asSubclass throws ClassCastException if the launcher component is not an Activity.
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		File dir = new File("target/screens");
		dir.mkdirs();
		// Counts screens in order of arrival, so the second one saved gets the prefix "2-".
		int n = 0;
		while (true) {
			// Each screen is built with the intent that started it, so that intent's extras reach
			// it.
			Activity a = Robolectric.buildActivity(cls, launch).setup().get();
			Intent next = null;
			// This is a wall-clock limit of 5000 ms per screen.
			long end = System.currentTimeMillis() + 5000;
			while (next == null && System.currentTimeMillis() < end) {
				waitFor(() -> true);
				next = shadowOf(a).getNextStartedActivity();
			}
			// The capture comes after the wait, so it shows the state the screen reached by then.
			show(a, new File(dir, ++n + "-" + cls.getSimpleName() + ".png"));
			if (next == null) {
				return;
			}
			launch = next;
			cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		}
	}

	private static void show(Activity a, File png) throws Exception {
		View root = a.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		System.out.println("== " + a.getClass().getName() + "  (" + png + ")");
		System.out.println("   " + String.join(" | ", texts));
	}

	private static void collect(View v, List<String> texts) {
		// isShown is false when this view or any ancestor is not visible, so a hidden subtree is
		// skipped as a whole.
		if (!v.isShown()) {
			return;
		}
		// Buttons and edit fields are TextView subclasses, so their text counts too. Views with
		// empty text are left out.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}
}
