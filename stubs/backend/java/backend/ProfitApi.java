/*
 * 替代后台(见 Backend.java): 收益明细、积分兑换、兑换记录、提现帐号绑定。
 * 表: srProfits (每单的服务/推荐收益, SrProfitEntity 的字段 + managerId), tcProfits (提成, TcProfitEntity + managerId),
 * exchangeRecords (兑换记录, WithdrawalListEntity + managerId), withdrawalAccounts (已绑定的帐号:
 * managerId, withdrawalName, withdrawalAccount; 种子里为空 = 谁都还没绑定)。
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class ProfitApi {

	/** 兑换的最少积分 */
	static final double MIN_EXCHANGE = 200;

	public static void register(final Backend b) {
		final State s = b.state;

		// 经理的收益: managerId, dataType (1 服务与推荐收益 srProfitList, 2 提成 tcProfitList), pageNo 从 1 起, pageSize;
		// 两个列表都发 (没问的那个为 [])
		b.register("profit/getManagerProfit", r -> {
			if (s.manager(r.str("managerId")) == null) {
				return Reply.fail("经理不存在");
			}
			boolean tc = r.integer("dataType", 1) == 2;
			JsonObject data = new JsonObject();
			JsonArray page = page(s.filter(tc ? "tcProfits" : "srProfits", "managerId", r.str("managerId")),
					"comsumptionTime", r.integer("pageNo", 1), r.integer("pageSize", 30));
			data.add("srProfitList", tc ? new JsonArray() : page);
			data.add("tcProfitList", tc ? page : new JsonArray());
			return Reply.ok(data);
		});

		// 兑换积分: managerId, rest (兑换数量), password; 要先绑定帐号; 成功后扣减余额, 记一条申请中的兑换记录,
		// data = {money: 新的余额}
		b.register("user/recodMoney", r -> {
			JsonObject m = s.manager(r.str("managerId"));
			if (m == null) {
				return Reply.fail("用户不存在");
			}
			if (!r.str("password", "").equals(State.str(m, "password"))) {
				return Reply.fail("密码错误");
			}
			JsonObject account = s.find("withdrawalAccounts", "managerId", State.str(m, "id"));
			if (account == null) {
				return Reply.fail("请先绑定提现帐号");
			}
			double money = r.dbl("rest", 0);
			if (money < MIN_EXCHANGE) {
				return Reply.fail("兑换积分不能少于200");
			}
			if (money > State.num(m, "rest")) {
				return Reply.fail("可兑换积分不足");
			}
			double rest = BigDecimal.valueOf(State.num(m, "rest")).subtract(BigDecimal.valueOf(money))
					.setScale(2, RoundingMode.HALF_UP).doubleValue();
			m.addProperty("rest", rest);
			JsonObject record = new JsonObject();
			record.addProperty("managerId", Integer.parseInt(State.str(m, "id")));
			record.addProperty("money", money);
			record.addProperty("createTime", System.currentTimeMillis());
			record.addProperty("status", 0);
			s.add("exchangeRecords", record);
			JsonObject data = new JsonObject();
			data.addProperty("money", rest);
			return Reply.ok(data, "兑换申请成功");
		});

		// 兑换记录: managerId, pageNo 从 1 起, pageSize; 新的在前; data = {dataList}
		b.register("user/getRecordInfo", r -> {
			if (s.manager(r.str("managerId")) == null) {
				return Reply.fail("用户不存在");
			}
			List<JsonObject> rows = s.filter("exchangeRecords", "managerId", r.str("managerId"));
			JsonObject data = new JsonObject();
			data.add("dataList", page(rows, "createTime", r.integer("pageNo", 1), r.integer("pageSize", 20)));
			return Reply.ok(data, data.getAsJsonArray("dataList").size() == 0 ? "暂无兑换记录" : "成功");
		});

		// 绑定帐号用的验证码: phone (经理的手机号); 验证码只在"短信"里 (s.codes), data = {} 里没有
		b.register("user/newUserCode", r -> {
			String phone = r.str("phone", "");
			if (s.managerByPhone(phone) == null) {
				return Reply.fail("该手机号未注册");
			}
			s.newCode(phone);
			return Reply.ok(new JsonObject(), "验证码已发送");
		});

		// 绑定提现帐号: managerId, withdrawalName, withdrawalAccount, code (发到经理手机的验证码, 用一次); 换绑则覆盖
		b.register("user/bindWithdrawalAccount", r -> {
			JsonObject m = s.manager(r.str("managerId"));
			if (m == null) {
				return Reply.fail("用户不存在");
			}
			if (!r.has("withdrawalName") || !r.has("withdrawalAccount")) {
				return Reply.fail("请输入支付宝账号姓名和账户");
			}
			String phone = State.str(m, "phone");
			String code = s.codes.get(phone);
			if (code == null || !code.equals(r.str("code"))) {
				return Reply.fail("验证码错误");
			}
			s.codes.remove(phone);
			JsonObject account = s.find("withdrawalAccounts", "managerId", State.str(m, "id"));
			if (account == null) {
				account = new JsonObject();
				account.addProperty("managerId", Integer.parseInt(State.str(m, "id")));
				s.list("withdrawalAccounts").add(account);
			}
			account.addProperty("withdrawalName", r.str("withdrawalName"));
			account.addProperty("withdrawalAccount", r.str("withdrawalAccount"));
			return Reply.ok(null, "绑定成功");
		});
	}

	/** 按 timeField 新的在前, 取第 pageNo 页 (从 1 起) */
	static JsonArray page(List<JsonObject> rows, String timeField, int pageNo, int pageSize) {
		rows.sort((x, y) -> Double.compare(State.num(y, timeField), State.num(x, timeField)));
		JsonArray out = new JsonArray();
		int from = (Math.max(1, pageNo) - 1) * Math.max(1, pageSize);
		for (int i = from; i < Math.min(rows.size(), from + Math.max(1, pageSize)); i++) {
			out.add(rows.get(i).deepCopy());
		}
		return out;
	}
}
