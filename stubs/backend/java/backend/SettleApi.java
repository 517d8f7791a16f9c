/*
 * 替代后台(见 Backend.java): 结算一张已完成的订单 —— 结算清单、订单得到的优惠券、结算、线下支付明细、
 * 订单用掉的优惠券、给订单的客户发优惠券。都读结账(order/orderBills)写在订单和 coupons 表上的数据。
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class SettleApi {

	public static void register(final Backend b) {
		final State s = b.state;

		// 结算清单: orderId; data = 订单 (OrderDetailEntity) 带结账写下的费用、线下和优惠券抵扣、佣金、还需支付, 及经理
		// (开优惠券的 "取消" 在结账前就打开它, 所以未结账的订单也照样回答)
		b.register("order/settleOrder", r -> {
			JsonObject o = s.byId("orders", r.str("orderId"));
			if (o == null) {
				return Reply.fail("订单不存在");
			}
			JsonObject v = CashierApi.view(s, o);
			if (!v.has("offlinePay")) {
				double sum = 0;
				for (JsonElement p : v.getAsJsonArray("offlinePayList")) {
					sum += State.num(p.getAsJsonObject(), "amount");
				}
				v.addProperty("offlinePay", BillingApi.money(sum));
			}
			if (!v.has("couponPay")) {
				double sum = 0;
				for (JsonObject c : s.filter("coupons", "orderId", o.get("id").getAsString())) {
					sum += State.num(c, "discountAmount");
				}
				v.addProperty("couponPay", BillingApi.money(sum));
			}
			JsonObject rest = s.restaurant(State.str(o, "restaurantId"));
			if (rest != null) {
				v.addProperty("restaurantName", State.str(rest, "name"));
			}
			return Reply.ok(v);
		});

		// 订单得到的优惠券 (平台赠送的和 gen_coupon 发的): orderId; data = CouponsEntity 列表
		b.register("coupon/platform_coupon_gift", r -> {
			JsonArray out = new JsonArray();
			for (JsonObject c : s.filter("coupons", "giftOrderId", r.str("orderId", ""))) {
				out.add(c);
			}
			return Reply.ok(out);
		});

		// 结算: orderId, type 1 立即结算, 2 本周后结算; 订单从未结算列表里出去
		b.register("order/checkSettleOrder", r -> {
			JsonObject o = s.byId("orders", r.str("orderId"));
			int type = r.integer("type", 0);
			if (o == null) {
				return Reply.fail("订单不存在");
			}
			if (State.integer(o, "status") != 5) {
				return Reply.fail("订单尚未完成");
			}
			if ("true".equals(State.str(o, "isClear"))) {
				return Reply.fail("订单已结算");
			}
			if (type != 1 && type != 2) {
				return Reply.fail("结算方式不对");
			}
			o.addProperty("isClear", true);
			o.addProperty("isWeekClear", type == 2 ? 1 : 0);
			o.addProperty("clearTime", System.currentTimeMillis());
			return Reply.ok(null, "结算成功");
		});

		// 线下支付明细: orderId; data = [{methodName, amount}]
		b.register("order/payInfo", r -> {
			JsonObject o = s.byId("orders", r.str("orderId"));
			if (o == null) {
				return Reply.fail("订单不存在");
			}
			JsonElement list = o.get("offlinePayList");
			return Reply.ok(list instanceof JsonArray ? list : new JsonArray());
		});

		// 订单用掉的优惠券: orderId; data = CouponsEntity 列表, typeCode 是券种: 0 体验券, 1 平台券, 2 商家券
		b.register("coupon/consumed_platform_coupon", r -> {
			JsonArray out = new JsonArray();
			for (JsonObject c : s.filter("coupons", "orderId", r.str("orderId", ""))) {
				JsonObject v = c.deepCopy();
				boolean experience = "true".equals(State.str(c, "experience"));
				v.addProperty("typeCode", experience || State.integer(c, "couponType") == 1 ? 0
						: State.integer(c, "source") == 2 ? 2 : 1);
				out.add(v);
			}
			return Reply.ok(out);
		});

		// 给订单的客户发优惠券: JSON {orderId, genType, rule, startTime, endTime, coupons:[{couponType 0 满减 1 代金,
		// minAmount, discountAmount, num}]}; 每张一行 coupons, 记下是哪张订单送的 (giftOrderId)
		b.register("coupon/gen_coupon", r -> {
			JsonObject o = s.byId("orders", r.str("orderId"));
			if (o == null) {
				return Reply.fail("订单不存在");
			}
			JsonArray coupons = r.json != null && r.json.get("coupons") instanceof JsonArray
					? r.json.getAsJsonArray("coupons") : new JsonArray();
			if (coupons.size() == 0) {
				return Reply.fail("请选择要生成的优惠券");
			}
			if (!r.has("rule")) {
				return Reply.fail("请输入使用规则");
			}
			long now = System.currentTimeMillis();
			long end = (long) r.dbl("endTime", 0);
			if (end < now) {
				return Reply.fail("有效期不能早于今天");
			}
			int count = 0;
			for (JsonElement e : coupons) {
				JsonObject c = e.getAsJsonObject();
				double min = State.num(c, "minAmount"), dis = State.num(c, "discountAmount");
				if (dis <= 0 || State.integer(c, "num") < 1) {
					return Reply.fail("优惠券的金额和数量要大于0");
				}
				for (int i = 0; i < State.integer(c, "num"); i++) {
					JsonObject row = new JsonObject();
					row.add("userId", o.get("userId"));
					row.addProperty("name", State.integer(c, "couponType") == 0
							? "满" + BillingApi.money(min) + "减" + BillingApi.money(dis) : BillingApi.money(dis) + "元代金券");
					row.addProperty("source", 2);
					row.addProperty("couponType", 2);
					row.addProperty("typeCode", 1);
					row.addProperty("experience", false);
					row.addProperty("minAmount", State.integer(c, "couponType") == 0 ? min : 0);
					row.addProperty("discountAmount", dis);
					row.addProperty("rule", r.str("rule"));
					row.addProperty("createTime", now);
					row.addProperty("startTime", now);
					row.addProperty("endTime", end);
					row.addProperty("used", false);
					row.add("restaurantId", o.get("restaurantId"));
					row.add("orderId", null);
					row.addProperty("giftOrderId", State.integer(o, "id"));
					s.add("coupons", row);
					count++;
				}
			}
			return Reply.ok(count, "已发放" + count + "张优惠券");
		});
	}
}
