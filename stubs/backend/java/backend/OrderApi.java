/*
 * 替代后台(见 Backend.java): 订单列表(分页、按状态页签、关键字搜索)、订单详情、取单、接单、取消订单。
 * 订单状态: 0 新订单, 1 处理中, 2 已预订(payStatus: 0 预订成功, 1 等待支付定金, 2 定金已付, 3 等待支付),
 * 3 预订失败, 4 已取消, 5 已完成, 6 待用户确认。
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class OrderApi {

	/** 每页条数 */
	static final int PAGE_SIZE = 10;

	public static void register(final Backend b) {
		final State s = b.state;

		// 经理的订单, 按页签: status 0 新订单; 1 处理中(含待用户确认); 2 已预订及其结果(失败、取消、完成)。
		// queryField 搜客户名、手机号或订单号; page 从 1 起; data = {totalPage, dataList}
		b.register("order/merOrderListNew", r -> {
			if (s.manager(r.str("managerId")) == null) {
				return Reply.fail("经理不存在");
			}
			int tab = r.integer("status", 0);
			String key = r.str("queryField", "").trim();
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject o : s.filter("orders", "managerId", r.str("managerId"))) {
				if (inTab(State.integer(o, "status"), tab) && (key.isEmpty() || has(o, "userName", key)
						|| has(o, "phone", key) || has(o, "orderNo", key))) {
					rows.add(o);
				}
			}
			// 新下的在前
			rows.sort(Comparator.comparingDouble((JsonObject o) -> State.num(o, "createTime"))
					.thenComparingDouble(o -> State.num(o, "id")).reversed());
			int page = Math.max(1, r.integer("page", 1));
			JsonArray list = new JsonArray();
			for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.size(), page * PAGE_SIZE); i++) {
				list.add(listRow(rows.get(i)));
			}
			JsonObject data = new JsonObject();
			data.addProperty("totalPage", (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE);
			data.add("dataList", list);
			return Reply.ok(data);
		});

		// 订单详情: orderId; data = 订单 (OrderDetailEntity), showCancelBtn = 标题栏可取消
		b.register("order/myOrder", r -> {
			JsonObject o = s.byId("orders", r.str("orderId"));
			if (o == null) {
				return Reply.fail("订单不存在");
			}
			return Reply.ok(view(o));
		});

		// 取单: 新订单(0)转为处理中(1)
		b.register("order/pickUp", r -> {
			JsonObject o = s.byId("orders", r.str("orderId"));
			if (o == null) {
				return Reply.fail("订单不存在");
			}
			if (State.integer(o, "status") != 0) {
				return Reply.fail("该订单已被处理");
			}
			o.addProperty("status", 1);
			o.addProperty("pickTime", System.currentTimeMillis());
			return Reply.ok(null, "取单成功");
		});

		// 接单: orderId, roomInfo, managerId; 处理中(1)的订单预订成功(2), 有订金时等待支付定金
		b.register("order/passOrder", r -> {
			JsonObject o = s.byId("orders", r.str("orderId"));
			if (o == null) {
				return Reply.fail("订单不存在");
			}
			JsonObject m = s.manager(r.str("managerId"));
			if (m == null || !Objects.equals(State.str(m, "restaurantId"), State.str(o, "restaurantId"))) {
				return Reply.fail("无权处理该订单");
			}
			if (State.integer(o, "status") != 1) {
				return Reply.fail("该订单不在处理中");
			}
			o.addProperty("status", 2);
			o.addProperty("payStatus", State.num(o, "deposit") > 0 ? 1 : 0);
			o.addProperty("roomInfo", r.str("roomInfo", ""));
			return Reply.ok(null, "接单成功");
		});

		// 取消订单: orderId, statusRemark (理由); 未完成的订单才能取消
		b.register("order/cancelOrder", r -> {
			JsonObject o = s.byId("orders", r.str("orderId"));
			if (o == null) {
				return Reply.fail("订单不存在");
			}
			int status = State.integer(o, "status");
			if (status == 3 || status == 4 || status == 5) {
				return Reply.fail("该订单不能取消");
			}
			o.addProperty("status", 4);
			o.addProperty("statusRemark", r.str("statusRemark", ""));
			return Reply.ok(null, "订单已取消");
		});
	}

	/** 订单状态属于哪个页签 */
	static boolean inTab(int status, int tab) {
		switch (tab) {
		case 0:
			return status == 0;
		case 1:
			return status == 1 || status == 6;
		default:
			return status >= 2 && status <= 5;
		}
	}

	static boolean has(JsonObject o, String field, String key) {
		String v = State.str(o, field);
		return v != null && v.contains(key);
	}

	/** 详情: 订单的拷贝, 补上列表里判断用的字段 */
	static JsonObject view(JsonObject o) {
		JsonObject v = o.deepCopy();
		int status = State.integer(o, "status");
		v.addProperty("showCancelBtn", status == 2 || status == 6);
		for (String list : new String[] { "orderItems", "offlinePayList" }) {
			if (!(v.get(list) instanceof JsonArray)) {
				v.add(list, new JsonArray());
			}
		}
		return v;
	}

	/** 列表的一行: 详情加两行时间和提示 */
	static JsonObject listRow(JsonObject o) {
		JsonObject v = view(o);
		v.addProperty("upTime", "下单时间：" + time(State.num(o, "createTime")));
		v.addProperty("downTime", "用餐时间：" + time(State.num(o, "diningTime")));
		v.addProperty("displayStatusText", hint(o));
		return v;
	}

	static String hint(JsonObject o) {
		switch (State.integer(o, "status")) {
		case 0:
			return "新订单，请尽快处理";
		case 1:
			return State.integer(o, "orderMethod") == 2 ? "请为客户推荐配菜" : "请确认包房并接单";
		case 2:
			switch (State.integer(o, "payStatus")) {
			case 1:
				return "等待客户支付定金";
			case 3:
				return "客户已用餐，等待支付";
			default:
				return "等待客户到店用餐";
			}
		default:
			return "";
		}
	}

	static String time(double ms) {
		if (ms <= 0) {
			return "";
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date((long) ms));
	}
}
