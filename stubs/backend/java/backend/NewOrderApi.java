/*
 * 替代后台(见 Backend.java): 新订单 —— 菜单、定金、录订单(预订单)、推荐配菜、企业额度、事后结算单。
 * 新订单写进共用的 orders 表 (OrderDetailEntity 的字段名), 订单列表/详情 (OrderApi) 直接读到。
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NewOrderApi {

	/** 定金占菜品总价的比例 (应用的 Config.Deposit) */
	static final double DEPOSIT = 0.2;

	public static void register(final Backend b) {
		final State s = b.state;

		// 菜单: restaurantId; data = 该餐厅的分类 (CuisineCategoryEntity, 文字 id 如 "cat1"), 各带 cuisines
		b.register("cuisine/findCuisineCategory", r -> {
			JsonArray out = new JsonArray();
			for (JsonObject c : s.filter("cuisineCategories", "restaurantId", r.str("restaurantId", ""))) {
				JsonObject copy = c.deepCopy();
				if (!copy.has("cuisines")) {
					copy.add("cuisines", new JsonArray());
				}
				out.add(copy);
			}
			return Reply.ok(out);
		});

		// 定金: restId, cuisinePrice; data = 菜品总价 × 定金比例 (保留两位小数)
		b.register("order/countDeposit", r -> {
			if (s.restaurant(r.str("restId")) == null) {
				return Reply.fail("餐厅不存在");
			}
			double price = r.dbl("cuisinePrice", -1);
			if (price < 0) {
				return Reply.fail("菜品价格有误");
			}
			return Reply.ok(BillingApi.round(price * DEPOSIT));
		});

		// 录订单 (CreateOrderActivity 到店点菜 / MenuListActivity 点好的菜): 经理代客人下的单直接预订成功,
		// 有定金时等待支付定金; data = {orderId}
		b.register("order/addOrder", r -> {
			JsonObject o = newOrder(s, r);
			if (o.has("error")) {
				return Reply.fail(State.str(o, "error"));
			}
			o.addProperty("orderMethod", r.integer("orderMethod", 3));
			o.addProperty("preparationMethod", r.integer("preparationMethod", 0));
			o.addProperty("priceBudget", r.dbl("priceBudget", 0));
			o.addProperty("otherRequirement", r.str("otherRequirement", ""));
			String error = setDishes(s, o, r);
			if (error != null) {
				return Reply.fail(error);
			}
			s.add("orders", o);
			return Reply.ok(orderId(o), "订单生成成功");
		});

		// 推荐配菜: orderId, caidanIds, roomInfo, preparationMethod, deposit; 订单换上这些菜, 处理中的订单随之预订成功
		b.register("order/orderDish", r -> {
			JsonObject o = s.byId("orders", r.str("orderId"));
			if (o == null) {
				return Reply.fail("订单不存在");
			}
			if (!r.has("caidanIds")) {
				return Reply.fail("请选择菜品");
			}
			String error = setDishes(s, o, r);
			if (error != null) {
				return Reply.fail(error);
			}
			if (r.has("roomInfo")) {
				o.addProperty("roomInfo", r.str("roomInfo"));
			}
			if (State.integer(o, "status") == 1) {
				o.addProperty("status", 2);
			}
			return Reply.ok(orderId(o), "推荐成功");
		});

		// 客人(手机号)可用于经理下单的企业额度: data = UserAmountEntity {useAmount, time (0 = 不限用餐时间)};
		// 没有额度时 useAmount 为 0
		b.register("quotaApply/getQuotaForManagerOrder", r -> {
			JsonObject q = quota(s, r.str("phone", ""));
			JsonObject out = new JsonObject();
			out.addProperty("useAmount", q == null ? 0 : State.num(q, "useAmount"));
			out.addProperty("time", q == null ? 0 : (long) State.num(q, "time"));
			return Reply.ok(out);
		});

		// 事后结算单: phone, numCustomer, roomInfo, diningTime, roomRequirement, restaurantId, managerId,
		// orderType (1 = 用企业额度, 额度随之用掉); 客人已用餐: 到店点菜, 等待支付, 菜品和账单之后在详情里补; data = {orderId}
		b.register("order/addAfterOrder", r -> {
			JsonObject o = newOrder(s, r);
			if (o.has("error")) {
				return Reply.fail(State.str(o, "error"));
			}
			o.addProperty("orderMethod", 3);
			o.addProperty("preparationMethod", 0);
			o.addProperty("payStatus", 3);
			if ("1".equals(r.str("orderType"))) {
				JsonObject q = quota(s, r.str("phone"));
				if (q == null) {
					return Reply.fail("该客户没有可用的企业额度");
				}
				o.addProperty("enterpriseOrder", true);
				o.addProperty("enterpriseQuota", State.num(q, "useAmount"));
				s.add("orders", o);
				q.add("orderId", o.get("id"));
			} else {
				s.add("orders", o);
			}
			return Reply.ok(orderId(o), "结算单生成成功");
		});
	}

	/** 两种下单共用的字段与校验; 出错时返回只带 error 的对象 */
	private static JsonObject newOrder(State s, Req r) {
		JsonObject o = new JsonObject();
		JsonObject rest = s.restaurant(r.str("restaurantId"));
		JsonObject m = s.manager(r.str("managerId"));
		String phone = r.str("phone", "");
		int num = r.integer("numCustomer", 0);
		String error = rest == null ? "餐厅不存在" : m == null ? "经理不存在"
				: !phone.matches("1\\d{10}") ? "请输入正确的手机号！" : num <= 0 ? "用餐人数不能为0！"
				: !r.has("roomInfo") ? "请输入包房名称/号码或大厅！" : null;
		if (error != null) {
			o.addProperty("error", error);
			return o;
		}
		long id = s.nextId("orders");
		long now = System.currentTimeMillis();
		JsonObject user = s.find("users", "phone", phone);
		o.addProperty("id", id);
		o.addProperty("orderNo", "D" + new SimpleDateFormat("yyyyMM").format(new Date(now)) + String.format("%05d", id));
		o.addProperty("status", 2);
		o.addProperty("payStatus", 0);
		o.add("restaurantId", rest.get("id"));
		o.add("restaurantName", rest.get("name"));
		o.add("managerId", m.get("id"));
		o.addProperty("userId", user == null ? 0 : State.integer(user, "id"));
		o.addProperty("userName", user == null ? "" : State.str(user, "userName"));
		o.addProperty("phone", phone);
		o.addProperty("numCustomer", num);
		o.addProperty("roomRequirement", r.integer("roomRequirement", 1));
		o.addProperty("roomInfo", r.str("roomInfo"));
		o.addProperty("diningTime", (long) r.dbl("diningTime", now));
		o.addProperty("createTime", now);
		o.addProperty("priceBudget", 0);
		o.addProperty("totalPrice", 0);
		o.addProperty("consumptionAmount", 0);
		o.addProperty("deposit", 0);
		o.addProperty("needPay", 0);
		o.addProperty("otherRequirement", "");
		o.addProperty("isClear", false);
		o.addProperty("isWeekClear", 0);
		o.addProperty("enterpriseOrder", false);
		o.addProperty("oneClickOrder", false);
		o.add("orderItems", new JsonArray());
		o.add("offlinePayList", new JsonArray());
		return o;
	}

	/**
	 * caidanIds ("菜品id=数量,...", 数量可带小数) 换成订单的 orderItems, 算出总价; 带定金 (deposit) 时等待支付定金。
	 * 出错时返回提示。
	 */
	private static String setDishes(State s, JsonObject o, Req r) {
		JsonArray items = new JsonArray();
		double total = 0;
		long itemId = BillingApi.nextItemId(s);
		for (String pair : r.str("caidanIds", "").split(",")) {
			if (pair.trim().isEmpty()) {
				continue;
			}
			String[] kv = pair.split("=");
			JsonObject c = kv.length == 2 ? cuisine(s, State.str(o, "restaurantId"), kv[0].trim()) : null;
			double num;
			try {
				num = kv.length == 2 ? Double.parseDouble(kv[1].trim()) : 0;
			} catch (NumberFormatException e) {
				num = 0;
			}
			if (c == null || num <= 0) {
				return "菜品有误: " + pair;
			}
			JsonObject item = new JsonObject();
			item.addProperty("id", itemId++);
			item.add("orderId", o.get("id"));
			item.add("cuisineId", c.get("id"));
			item.add("cuisineName", c.get("name"));
			item.add("price", c.get("price"));
			item.addProperty("num", num);
			items.add(item);
			total += State.num(c, "price") * num;
		}
		total = BillingApi.round(total);
		double deposit = BillingApi.round(r.dbl("deposit", 0));
		o.add("orderItems", items);
		o.addProperty("totalPrice", total);
		o.addProperty("consumptionAmount", total);
		o.addProperty("needPay", total);
		o.addProperty("deposit", deposit);
		o.addProperty("payStatus", deposit > 0 ? 1 : 0);
		return null;
	}

	/** 餐厅菜单里的一道菜 */
	private static JsonObject cuisine(State s, String restaurantId, String id) {
		for (JsonObject c : s.filter("cuisineCategories", "restaurantId", restaurantId)) {
			for (JsonElement e : c.has("cuisines") ? c.getAsJsonArray("cuisines") : new JsonArray()) {
				if (id.equals(State.str(e.getAsJsonObject(), "id"))) {
					return e.getAsJsonObject();
				}
			}
		}
		return null;
	}

	/** 手机号的客人还没用掉的企业额度 (quotaApplies 表), 没有则 null */
	private static JsonObject quota(State s, String phone) {
		for (JsonObject q : s.filter("quotaApplies", "phone", phone)) {
			if (State.str(q, "orderId") == null && State.num(q, "useAmount") > 0) {
				return q;
			}
		}
		return null;
	}

	private static JsonObject orderId(JsonObject o) {
		JsonObject out = new JsonObject();
		out.add("orderId", o.get("id"));
		return out;
	}
}
