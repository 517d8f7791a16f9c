/*
 * Robolectric tests that drive the entry screens through the real UI against a test backend. Each
 * test starts an activity, types into fields and clicks. It then checks the toast, the field
 * contents, the activity that follows, and the requests or stored records on the backend. Request
 * logs are obtained with sent for a path before the action that produces them, and are read only
 * after that action. backend.state is both seeded and inspected directly.
 */
package com.lanrenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;

import com.lanrenia.merchants.FindPswActivity;
import com.lanrenia.merchants.HomePageActivity;
import com.lanrenia.merchants.LoginActivity;
import com.lanrenia.merchants.ModifyPwdActivity;
import com.lanrenia.merchants.R;
import com.lanrenia.merchants.VirtualActivity;
import com.lanrenia.merchants.WelcomeActivity;

import org.junit.Test;

import java.util.List;

/** 启动、登录、自动登录与退出、找回密码、修改密码 */
public class LoginTest extends AppTest {

	@Test
	public void splashLeadsToLogin() {
		WelcomeActivity welcome = start(WelcomeActivity.class, null);
		// With no saved login, launching the splash screen is expected to end on the login screen.
		assertNotNull(next(welcome, LoginActivity.class));
	}

	@Test
	public void loginLandsByAdminType() {
		// The screen a login lands on depends on the account: this number reaches the home grid,
		// which must list at least one entry, while the one below lands on VirtualActivity.
		HomePageActivity home = login("13800000001", HomePageActivity.class);
		assertTrue(((GridView) home.findViewById(R.id.gv_content)).getAdapter().getCount() > 0);
		assertNotNull(login("13800000004", VirtualActivity.class));
	}

	@Test
	public void refusedLogins() {
		LoginActivity login = start(LoginActivity.class, null);
		// An empty form is refused before any password check.
		click(login, R.id.tv_sure);
		waitForToast("请输入用户名！");
		type(login, R.id.et_phone, "13800000001");
		type(login, R.id.et_password, "wrong");
		// 正文随活动的浅色主题: 白底上的字对比度至少 4.5:1
		int color = ((EditText) login.findViewById(R.id.et_password)).getCurrentTextColor();
		// This is the contrast ratio of white (luminance 1.0, so 1.0 + 0.05 = 1.05) to the text
		// colour. Black gives 1.05 / 0.05 = 21, and 4.5 is reached only while the text luminance
		// stays at or below 1.05 / 4.5 - 0.05, about 0.183.
		assertTrue(1.05 / (Color.luminance(color) + 0.05) >= 4.5);
		click(login, R.id.tv_sure);
		waitForToast("密码错误");
		// A refused password clears the password field, so it has to be typed again.
		assertEquals("", text(login, R.id.et_password));
	}

	@Test
	public void rememberedLoginThenLogout() {
		// 密码里有 & 和 +: 自动登录也要把它原样送到后台
		backend.state.managerByPhone("13800000002").addProperty("password", "12&3+456");
		// The list is taken before the first login, so both the manual and the automatic login
		// requests are expected in it.
		List<String> logins = sent("user/sellerlogin");
		LoginActivity first = start(LoginActivity.class, null);
		type(first, R.id.et_phone, "13800000002");
		type(first, R.id.et_password, "12&3+456");
		click(first, R.id.tv_sure);
		next(first, HomePageActivity.class);
		// A second splash launch should log in with the stored credentials and skip the login
		// screen.
		HomePageActivity home = next(start(WelcomeActivity.class, null), HomePageActivity.class);
		// 登录和自动登录都把用户名、密码放在 POST 请求体里, 不在地址里
		assertEquals(2, logins.size());
		for (String login : logins) {
			// Form encoding turns & into %26 and + into %2B, so 12&3+456 must arrive as
			// 12%263%2B456; a raw & would split the value into two parameters.
			assertTrue(login, login.startsWith("POST ") && login.contains("password=12%263%2B456"));
		}
		// Logging out returns to the login screen with the phone number kept, and a fresh splash
		// launch no longer logs in by itself.
		click(home, R.id.tv_create);
		LoginActivity login = next(home, LoginActivity.class);
		assertEquals("13800000002", text(login, R.id.et_phone));
		assertNotNull(next(start(WelcomeActivity.class, null), LoginActivity.class));
	}

	@Test
	public void forgotPassword() {
		FindPswActivity find = start(FindPswActivity.class, null);
		type(find, R.id.et_phone, "13800000003");
		// The list is collected before the code is requested, so the reset request sent later is
		// caught.
		List<String> resets = sent("user/modifyPassword");
		click(find, R.id.tv_code);
		// 应用收到了发码的回答: 开始读短信
		waitFor(() -> !shadowOf(find.getContentResolver()).getContentObservers(Uri.parse("content://sms/")).isEmpty());
		// Picks a six-digit code that cannot equal the issued one: 111111 if the backend issued
		// 000000, otherwise 000000.
		type(find, R.id.et_code, "000000".equals(backend.state.codes.get("13800000003")) ? "111111" : "000000");
		click(find, R.id.tv_next);
		waitForToast("请输入有效的验证码！");
		// The real code is read from backend.state, where the backend keeps it for this phone.
		type(find, R.id.et_code, backend.state.codes.get("13800000003"));
		click(find, R.id.tv_next);
		ModifyPwdActivity reset = next(find, ModifyPwdActivity.class);
		type(reset, R.id.et_new, "654321");
		type(reset, R.id.et_again, "654321");
		click(reset, R.id.tv_sure);
		LoginActivity login = next(reset, LoginActivity.class);
		// The new password travels in the body of a POST, not in the address.
		assertTrue(resets.get(0), resets.get(0).startsWith("POST ") && resets.get(0).contains("password=654321"));
		type(login, R.id.et_phone, "13800000003");
		type(login, R.id.et_password, "654321");
		click(login, R.id.tv_sure);
		// After the reset the new password works, and this account lands on VirtualActivity.
		assertNotNull(next(login, VirtualActivity.class));
	}

	@Test
	public void changePassword() {
		login("13800000001", HomePageActivity.class);
		// The screen is started directly with the type extra set to 1; in this mode the old
		// password is typed into et_old as well.
		ModifyPwdActivity modify = start(ModifyPwdActivity.class, new Intent().putExtra("type", 1));
		List<String> changes = sent("user/updatePassword");
		type(modify, R.id.et_old, "123456");
		type(modify, R.id.et_new, "abcdef");
		type(modify, R.id.et_again, "abcdeg");
		click(modify, R.id.tv_sure);
		// Mismatched new passwords are refused before anything is sent.
		waitForToast("两次输入的新密码不一致！");
		type(modify, R.id.et_again, "abcdef");
		click(modify, R.id.tv_sure);
		next(modify, LoginActivity.class);
		// The change is checked both in the stored account record and in the POST body, which
		// carries the old password.
		assertEquals("abcdef", backend.state.managerByPhone("13800000001").get("password").getAsString());
		assertTrue(changes.get(0), changes.get(0).startsWith("POST ") && changes.get(0).contains("oldPassword=123456"));
	}
}
