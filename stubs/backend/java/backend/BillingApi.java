/*
 * 替代后台(见 Backend.java): 修改订单与结账 —— 改菜品/人数/时间/包房、餐厅的线下支付方式、
 * 客户可用的优惠券、记录账单(费用、折扣、用掉的优惠券、各支付方式金额; 订单变为已完成)。
 * 优惠券表 coupons: CouponsEntity 的字段 + userId, restaurantId(商家券、商家体验券), orderId(用掉前为 null)。
 * source 1 平台通用券, 2 商家券, 3 体验券; couponType 1 体验券, 2 优惠券。
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class BillingApi {

	public static void register(final Backend b) {
		final State s = b.state;

		// 修改订单 (JSON): orderId, numCustomer, diningTime, roomRequirement,
		// orderItems [{cuisineId, cuisineName, price, num, orderId}]; data = 改好的整张订单
		b.register("order/editOrder", r -> {
			JsonObject o = s.byId("orders", r.str("orderId"));
			if (o == null) {
				return Reply.fail("订单不存在");
			}
			if (!open(o)) {
				return Reply.fail("该订单不能修改");
			}
			int num = r.integer("numCustomer", 0);
			if (num < 1) {
				return Reply.fail("请输入就餐人数");
			}
			JsonElement sent = r.json == null ? null : r.json.get("orderItems");
			if (!(sent instanceof JsonArray)) {
				return Reply.fail("菜品有误");
			}
			long nextItem = nextItemId(s);
			JsonArray items = new JsonArray();
			for (JsonElement e : sent.getAsJsonArray()) {
				JsonObject in = e.getAsJsonObject();
				if (State.num(in, "num") <= 0) {
					continue;
				}
				JsonObject old = item(o, State.str(in, "cuisineId"));
				JsonObject it = new JsonObject();
				it.addProperty("id", old != null ? State.integer(old, "id") : nextItem++);
				it.addProperty("orderId", State.integer(o, "id"));
				it.addProperty("cuisineId", State.str(in, "cuisineId"));
				it.addProperty("cuisineName", State.str(in, "cuisineName"));
				it.addProperty("price", State.num(in, "price"));
				it.addProperty("num", State.num(in, "num"));
				items.add(it);
			}
			o.add("orderItems", items);
			o.addProperty("numCustomer", num);
			if (r.has("diningTime")) {
				o.addProperty("diningTime", Long.parseLong(r.str("diningTime")));
			}
			o.addProperty("roomRequirement", r.integer("roomRequirement", State.integer(o, "roomRequirement")));
			double total = dishes(o);
			o.addProperty("totalPrice", total);
			o.addProperty("consumptionAmount", total);
			o.addProperty("needPay", total);
			return Reply.ok(OrderApi.view(o), "修改成功");
		});

		// 订单所在餐厅的支付方式: orderId; data = [PayMethodEntity]
		b.register("order/payMethod", r -> {
			JsonObject o = s.byId("orders", r.str("orderId"));
			if (o == null) {
				return Reply.fail("订单不存在");
			}
			JsonArray out = new JsonArray();
			for (JsonObject m : s.filter("payMethods", "restaurantId", State.str(o, "restaurantId"))) {
				JsonObject p = new JsonObject();
				p.addProperty("code", State.str(m, "code"));
				p.addProperty("name", State.str(m, "name"));
				p.addProperty("checked", false);
				p.addProperty("price", 0);
				p.addProperty("remark", "");
				out.add(p);
			}
			return Reply.ok(out);
		});

		// 账单可用的优惠券: userId, restaurantId, orderAmount; data = {general, experience, merchant} (都在, 空为 [])
		b.register("coupon/useful_coupons", r -> {
			String rest = r.str("restaurantId", "");
			double amount = r.dbl("orderAmount", 0);
			JsonObject data = new JsonObject();
			for (String kind : new String[] { "general", "experience", "merchant" }) {
				data.add(kind, new JsonArray());
			}
			for (JsonObject c : s.filter("coupons", "userId", r.str("userId", ""))) {
				String kind = kind(c);
				if (kind != null && usable(c, rest, amount)) {
					data.getAsJsonArray(kind).add(c.deepCopy());
				}
			}
			return Reply.ok(data);
		});

		// 结账 (JSON): orderId, serviceCharge, otherExpenses, expenseRemark, discount (1-100, 空为 100),
		// kehuCoupons "券id=金额,...", 每种支付方式 code: 金额, offOtherRemark;
		// 账单写在订单上, 订单已完成, 用掉的券记上订单; data = OrderResultEntity {orderId, consAmount, totalPrice}
		b.register("order/orderBills", r -> {
			JsonObject o = s.byId("orders", r.str("orderId"));
			if (o == null) {
				return Reply.fail("订单不存在");
			}
			if (State.integer(o, "status") == 5) {
				return Reply.fail("订单已结账");
			}
			if (!open(o)) {
				return Reply.fail("该订单不能结账");
			}
			double service = r.dbl("serviceCharge", 0);
			double other = r.dbl("otherExpenses", 0);
			double discount = r.dbl("discount", 100);
			if (discount <= 0 || discount > 100) {
				discount = 100;
			}
			double total = round((dishes(o) + service + other) * discount / 100);
			String rest = State.str(o, "restaurantId");

			// 先查完所有的券, 有一张不能用就整单不记
			List<JsonObject> used = new ArrayList<JsonObject>();
			double couponPay = 0;
			for (String part : r.str("kehuCoupons", "").split(",")) {
				if (part.trim().isEmpty()) {
					continue;
				}
				JsonObject c = s.byId("coupons", part.split("=")[0].trim());
				if (c == null || !State.str(o, "userId").equals(State.str(c, "userId")) || kind(c) == null
						|| !usable(c, rest, total) || used.contains(c)) {
					return Reply.fail("优惠券不可用");
				}
				used.add(c);
				couponPay += State.num(c, "discountAmount");
			}

			JsonArray offline = new JsonArray();
			double offlinePay = 0;
			for (JsonObject m : s.filter("payMethods", "restaurantId", rest)) {
				String code = State.str(m, "code");
				double amount = round(r.dbl(code, 0));
				if (amount <= 0) {
					continue;
				}
				String name = State.str(m, "name");
				if ("offOther".equals(code) && r.has("offOtherRemark")) {
					name = name + "(" + r.str("offOtherRemark") + ")";
				}
				JsonObject p = new JsonObject();
				p.addProperty("methodName", name);
				p.addProperty("amount", amount);
				offline.add(p);
				offlinePay += amount;
			}

			for (JsonObject c : used) {
				c.addProperty("used", true);
				c.addProperty("orderId", State.integer(o, "id"));
			}
			JsonObject restaurant = s.restaurant(rest);
			double rate = restaurant == null ? 0 : State.num(restaurant, "commissionRate");
			double commission = round(total * rate / 100);
			o.addProperty("serviceCharge", service);
			o.addProperty("otherExpenses", other);
			o.addProperty("discount", discount);
			o.addProperty("expenseRemark", r.str("expenseRemark", ""));
			o.addProperty("totalPrice", total);
			o.addProperty("consumptionAmount", total);
			o.addProperty("couponPay", money(couponPay));
			o.addProperty("offlinePay", money(offlinePay));
			o.add("offlinePayList", offline);
			o.addProperty("needPay", Math.max(0, round(total - State.num(o, "deposit") - couponPay - offlinePay)));
			o.addProperty("platformCommission", commission);
			o.addProperty("settlementAmount", round(total - commission));
			o.addProperty("status", 5);
			o.addProperty("billTime", System.currentTimeMillis());
			o.addProperty("comsumptionTime", System.currentTimeMillis());

			JsonObject data = new JsonObject();
			data.addProperty("orderId", State.integer(o, "id"));
			data.addProperty("consAmount", total);
			data.addProperty("totalPrice", money(total));
			return Reply.ok(data, "结账成功");
		});
	}

	/** 能修改、结账的订单: 已预订(2)或待用户确认(6) */
	static boolean open(JsonObject o) {
		int status = State.integer(o, "status");
		return status == 2 || status == 6;
	}

	/** 券在 useful_coupons 里的哪一组 (general / experience / merchant), 不认识的为 null */
	static String kind(JsonObject c) {
		if (State.integer(c, "couponType") == 1) {
			return "experience";
		}
		switch (State.integer(c, "source")) {
		case 1:
			return "general";
		case 2:
			return "merchant";
		default:
			return null;
		}
	}

	/** 没用过、在有效期内、够门槛, 且是平台的券或这家餐厅的券 */
	static boolean usable(JsonObject c, String restaurantId, double amount) {
		long now = System.currentTimeMillis();
		String rest = State.str(c, "restaurantId");
		if (c.has("used") && c.get("used").getAsBoolean() || State.str(c, "orderId") != null) {
			return false;
		}
		return (rest == null || rest.equals(restaurantId)) && State.num(c, "startTime") <= now
				&& (State.num(c, "endTime") == 0 || State.num(c, "endTime") > now)
				&& State.num(c, "minAmount") <= amount;
	}

	static double dishes(JsonObject o) {
		double sum = 0;
		for (JsonElement e : o.getAsJsonArray("orderItems")) {
			sum += State.num(e.getAsJsonObject(), "price") * State.num(e.getAsJsonObject(), "num");
		}
		return round(sum);
	}

	static JsonObject item(JsonObject o, String cuisineId) {
		for (JsonElement e : o.getAsJsonArray("orderItems")) {
			if (String.valueOf(cuisineId).equals(State.str(e.getAsJsonObject(), "cuisineId"))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** 所有订单的菜品里最大的 id + 1 */
	static long nextItemId(State s) {
		long max = 0;
		for (JsonObject o : s.filter("orders", null, null)) {
			if (o.get("orderItems") instanceof JsonArray) {
				for (JsonElement e : o.getAsJsonArray("orderItems")) {
					max = Math.max(max, (long) State.num(e.getAsJsonObject(), "id"));
				}
			}
		}
		return max + 1;
	}

	static double round(double d) {
		return Math.round(d * 100) / 100.0;
	}

	/** 金额文本: 整数不带小数 (PayOrderActivity 把 "0" 当作没有) */
	static String money(double d) {
		d = round(d);
		return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
	}
}
