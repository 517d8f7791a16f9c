/*
 * 替代后台(见 Backend.java): 登录、验证码、修改/重置密码、版本。
 */
package backend;

import com.google.gson.JsonObject;

public class UserApi {

	public static void register(final Backend b) {
		final State s = b.state;

		// 登录: username (手机号或用户名), password; data = 经理记录 (ManageDetailEntity)
		b.register("user/sellerlogin", r -> {
			JsonObject m = s.managerByPhone(r.str("username", ""));
			if (m == null) {
				return Reply.fail("用户不存在");
			}
			if (!r.str("password", "").equals(State.str(m, "password"))) {
				return Reply.fail("密码错误");
			}
			return Reply.ok(s.managerView(m), "登录成功");
		});

		// 找回密码发验证码: phone; 验证码只在"短信"里 (s.codes), 回答里没有
		b.register("user/sendCode", r -> {
			String phone = r.str("phone", "");
			if (s.managerByPhone(phone) == null) {
				return Reply.fail("该手机号未注册");
			}
			s.newCode(phone);
			return Reply.ok(null, "验证码已发送");
		});

		// 校验验证码: phone, code; 通过后这个手机号可以重置一次密码
		b.register("user/varPasswordCode", r -> {
			String phone = r.str("phone", "");
			String code = s.codes.get(phone);
			if (code == null || !code.equals(r.str("code"))) {
				return Reply.fail("请输入有效的验证码！");
			}
			s.codes.remove(phone);
			s.verifiedPhones.add(phone);
			return Reply.ok(null, "验证成功");
		});

		// 修改密码: id, oldPassword, newPassword
		b.register("user/updatePassword", r -> {
			JsonObject m = s.manager(r.str("id", null));
			if (m == null) {
				return Reply.fail("用户不存在");
			}
			if (!r.str("oldPassword", "").equals(State.str(m, "password"))) {
				return Reply.fail("旧密码错误");
			}
			if (!r.has("newPassword")) {
				return Reply.fail("请输入新密码");
			}
			m.addProperty("password", r.str("newPassword"));
			return Reply.ok(null, "密码修改成功");
		});

		// 重置密码: password, 加 id (已登录的经理) 或 phone (刚通过 varPasswordCode 的手机号)
		b.register("user/modifyPassword", r -> {
			JsonObject m;
			if (r.has("id")) {
				m = s.manager(r.str("id"));
			} else {
				String phone = r.str("phone", "");
				if (!s.verifiedPhones.contains(phone)) {
					return Reply.fail("请先验证手机号");
				}
				m = s.managerByPhone(phone);
			}
			if (m == null) {
				return Reply.fail("用户不存在");
			}
			if (!r.has("password")) {
				return Reply.fail("请输入新密码");
			}
			m.addProperty("password", r.str("password"));
			s.verifiedPhones.remove(State.str(m, "phone"));
			return Reply.ok(null, "密码重置成功");
		});

		// 版本 (VersionEntity: code, name, downurl); downurl 是相对地址时接在后台地址后面
		b.register("sys/version/merchant/android", r -> {
			JsonObject v = s.root.getAsJsonObject("version").deepCopy();
			String url = State.str(v, "downurl");
			if (url != null && !url.startsWith("http")) {
				v.addProperty("downurl", r.base() + url);
			}
			return Reply.ok(v);
		});
	}
}
