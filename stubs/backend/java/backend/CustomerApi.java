/*
 * 替代后台(见 Backend.java): 我的客户 —— 按类别的客户列表、客户详情、口味偏好、点过的菜、备忘。
 * 服务客户 = 经理服务过的客户(users.managerId 是他, 或有他经手的订单); 推荐客户 = users.recommenderId 是他;
 * 他名下的经理 = managers.recommenderId 是他; 全部 = 服务客户与推荐客户。备忘存在表 remerbers。
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CustomerApi {

	/** dataType 0..3 各自填的列表 (CustomerListEntity), 别的列表发 [] */
	private static final String[] LISTS = {"allCustomerList", "serviceCustomerList", "recommendCustomerList",
			"managerList"};

	public static void register(final Backend b) {
		final State s = b.state;

		// 我的客户: managerId, dataType (0 全部 1 服务 2 推荐 3 名下经理), pageNo, pageSize
		b.register("user/getMyCustomers", r -> {
			JsonObject m = s.manager(r.str("managerId"));
			if (m == null) {
				return Reply.fail("经理不存在");
			}
			String id = State.str(m, "id");
			int type = r.integer("dataType", 0);
			List<JsonObject> rows = new ArrayList<JsonObject>();
			if (type == 3) {
				for (JsonObject o : s.filter("managers", "recommenderId", id)) {
					rows.add(copy(o, "id", "phone", "realName=realname", "userName=username", "managerUrl=adminRealUrl",
							"avgService", "totalTC=totalIncome", "registerTime", "effectiveTime"));
				}
			} else {
				for (JsonObject u : s.filter("users", null, null)) {
					boolean served = served(s, u, id);
					boolean recommended = id.equals(State.str(u, "recommenderId"));
					if (type == 0 ? served || recommended : type == 1 ? served : recommended) {
						rows.add(copy(u, "id", "phone", "realname", "name=userName", "headrealUrl", "registerTime",
								"effectiveTime"));
					}
				}
			}
			int size = Math.max(1, r.integer("pageSize", 20));
			int from = (Math.max(1, r.integer("pageNo", 1)) - 1) * size;
			JsonObject data = new JsonObject();
			data.addProperty("totalPage", (rows.size() + size - 1) / size);
			for (int i = 0; i < LISTS.length; i++) {
				JsonArray list = new JsonArray();
				if (i == type) {
					for (int j = from; j < Math.min(rows.size(), from + size); j++) {
						list.add(rows.get(j));
					}
				}
				data.add(LISTS[i], list);
			}
			return Reply.ok(data);
		});

		// 客户详情: managerId, userId; 消费总额与最近消费来自客户已完成的订单, 我的收益是这位经理在其中的服务费
		b.register("user/customerDetails", r -> {
			JsonObject m = s.manager(r.str("managerId"));
			JsonObject u = s.byId("users", r.str("userId"));
			if (m == null || u == null) {
				return Reply.fail("客户不存在");
			}
			String id = State.str(m, "id");
			JsonObject d = copy(u, "headrealUrl", "realname", "userName", "phone", "birthday", "effectiveTime");
			d.add("hobby", u.has("hobby") ? u.get("hobby").deepCopy() : new JsonArray());
			d.addProperty("usertype", served(s, u, id) ? 0 : 1);
			double cost = 0, benfits = 0;
			long last = 0;
			for (JsonObject o : s.filter("orders", "userId", State.str(u, "id"))) {
				if (State.integer(o, "status") == 5) {
					cost += State.num(o, "needPay");
					last = Math.max(last, (long) State.num(o, "diningTime"));
					if (id.equals(State.str(o, "managerId"))) {
						benfits += State.num(o, "serviceCharge");
					}
				}
			}
			d.addProperty("totalCost", cost);
			d.addProperty("benfits", benfits);
			d.addProperty("costTime", last);
			return Reply.ok(d);
		});

		// 口味偏好: managerId, userId; 客户在这位经理餐厅的偏好 (CustomerFavirateEntity)
		b.register("user/customerFavirate", r -> {
			JsonObject m = s.manager(r.str("managerId"));
			JsonObject u = s.byId("users", r.str("userId"));
			JsonArray list = new JsonArray();
			if (m != null && u != null && u.has("favirate")) {
				for (JsonElement e : u.getAsJsonArray("favirate")) {
					if (State.str(m, "restaurantId").equals(State.str(e.getAsJsonObject(), "restaurantId"))) {
						list.add(e.deepCopy());
					}
				}
			}
			return Reply.ok(list);
		});

		// 点过的菜: managerId, userId; 客户在这家餐厅的订单(失败与取消的除外)里每道菜点了几份
		b.register("user/customerCuisine", r -> {
			JsonObject m = s.manager(r.str("managerId"));
			String restaurant = m == null ? null : State.str(m, "restaurantId");
			Map<String, Double> times = new LinkedHashMap<String, Double>();
			for (JsonObject o : s.filter("orders", "userId", r.str("userId", "-"))) {
				int status = State.integer(o, "status");
				if (status == 3 || status == 4 || !String.valueOf(restaurant).equals(State.str(o, "restaurantId"))) {
					continue;
				}
				for (JsonElement e : o.has("orderItems") ? o.getAsJsonArray("orderItems") : new JsonArray()) {
					String name = State.str(e.getAsJsonObject(), "cuisineName");
					times.put(name, times.getOrDefault(name, 0.0) + State.num(e.getAsJsonObject(), "num"));
				}
			}
			JsonArray list = new JsonArray();
			for (Map.Entry<String, Double> t : times.entrySet()) {
				JsonObject c = new JsonObject();
				c.addProperty("id", list.size() + 1);
				c.addProperty("restaurantId", Integer.parseInt(restaurant));
				c.addProperty("cuisineName", t.getKey());
				c.addProperty("cuisineTimes", (int) Math.round(t.getValue()));
				list.add(c);
			}
			return Reply.ok(list);
		});

		// 备忘: managerId, userId; 还没有时 result 1, 没有 data
		b.register("user/getRemerber", r -> Reply.ok(memo(s, r)));

		// 记下备忘: managerId, userId, recoder
		b.register("user/AddRemerber", r -> {
			JsonObject memo = memo(s, r);
			if (memo == null) {
				memo = new JsonObject();
				memo.addProperty("userId", r.integer("userId", 0));
				memo.addProperty("managerId", r.integer("managerId", 0));
				s.add("remerbers", memo);
			}
			memo.addProperty("recoder", r.str("recoder", ""));
			return Reply.ok(null, "添加成功");
		});
	}

	/** 经理服务过这位客户: 客户记在他名下, 或有他经手的订单 */
	private static boolean served(State s, JsonObject u, String managerId) {
		if (managerId.equals(State.str(u, "managerId"))) {
			return true;
		}
		for (JsonObject o : s.filter("orders", "userId", State.str(u, "id"))) {
			if (managerId.equals(State.str(o, "managerId"))) {
				return true;
			}
		}
		return false;
	}

	private static JsonObject memo(State s, Req r) {
		for (JsonObject o : s.filter("remerbers", "managerId", r.str("managerId", "-"))) {
			if (String.valueOf(r.str("userId")).equals(State.str(o, "userId"))) {
				return o;
			}
		}
		return null;
	}

	/** 取行里的字段; "to=from" 换个名字 */
	private static JsonObject copy(JsonObject row, String... fields) {
		JsonObject out = new JsonObject();
		for (String f : fields) {
			String[] p = f.split("=");
			JsonElement v = row.get(p[p.length - 1]);
			if (v != null) {
				out.add(p[0], v.deepCopy());
			}
		}
		return out;
	}
}
