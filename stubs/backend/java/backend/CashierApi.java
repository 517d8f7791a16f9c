/*
 * 替代后台(见 Backend.java): 收银结算。餐厅已完成(status 5)、未结算(isClear 不为 true)的订单按周(周一到周日,
 * 以结账时间 billTime 为准)分成账期; 账期过完才可以整期结算; 已结算的订单按结算月份(clearTime)列出。
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CashierApi {

	public static void register(final Backend b) {
		final State s = b.state;

		// 未结算的账期: restaurantId; data = {unClearSum: [{title, startDate, endDate, totalAmount, num}]}, 旧的在前
		b.register("order/cashSettlement", r -> {
			if (s.restaurant(r.str("restaurantId")) == null) {
				return Reply.fail("餐厅不存在");
			}
			Map<LocalDate, List<JsonObject>> weeks = new TreeMap<LocalDate, List<JsonObject>>();
			for (JsonObject o : unsettled(s, r.str("restaurantId"))) {
				weeks.computeIfAbsent(monday(o), k -> new ArrayList<JsonObject>()).add(o);
			}
			JsonArray periods = new JsonArray();
			for (Map.Entry<LocalDate, List<JsonObject>> w : weeks.entrySet()) {
				LocalDate start = w.getKey(), end = start.plusDays(6);
				JsonObject p = new JsonObject();
				p.addProperty("title", start.getYear() + "年" + start.getMonthValue() + "月" + start.getDayOfMonth() + "日-"
						+ end.getMonthValue() + "月" + end.getDayOfMonth() + "日 平台佣金￥" + sum(w.getValue(), "platformCommission"));
				p.addProperty("startDate", start.toString());
				p.addProperty("endDate", end.toString());
				p.addProperty("totalAmount", sum(w.getValue(), "consumptionAmount"));
				p.addProperty("num", w.getValue().size());
				periods.add(p);
			}
			JsonObject data = new JsonObject();
			data.add("unClearSum", periods);
			return Reply.ok(data);
		});

		// 一个账期内未结算的订单: restaurantId, startDate, endDate (yyyy-MM-dd);
		// data = {orderList, status (账期已过完且有订单时为 true, 可以结算)}
		b.register("order/merFinishUnclearOrderList", r -> {
			LocalDate start = date(r.str("startDate")), end = date(r.str("endDate"));
			if (start == null || end == null) {
				return Reply.fail("日期有误");
			}
			JsonArray list = new JsonArray();
			for (JsonObject o : unsettled(s, r.str("restaurantId"))) {
				LocalDate d = day(when(o));
				if (!d.isBefore(start) && !d.isAfter(end)) {
					list.add(view(s, o));
				}
			}
			JsonObject data = new JsonObject();
			data.add("orderList", list);
			data.addProperty("status", list.size() > 0 && end.isBefore(LocalDate.now()));
			return Reply.ok(data);
		});

		// 整期结算: restaurantId, startDate; 把这一周内所有未结算的订单记为已结算
		b.register("order/cashierCheckSettleBatchOrder", r -> {
			LocalDate start = date(r.str("startDate"));
			if (start == null) {
				return Reply.fail("日期有误");
			}
			List<JsonObject> orders = new ArrayList<JsonObject>();
			for (JsonObject o : unsettled(s, r.str("restaurantId"))) {
				if (monday(o).equals(start)) {
					orders.add(o);
				}
			}
			if (orders.isEmpty()) {
				return Reply.fail("该账期没有待结算的订单");
			}
			if (!start.plusDays(6).isBefore(LocalDate.now())) {
				return Reply.fail("账期还没有结束，暂不能结算");
			}
			long now = System.currentTimeMillis();
			for (JsonObject o : orders) {
				o.addProperty("isClear", true);
				o.addProperty("clearTime", now);
			}
			return Reply.ok(null, "结算成功");
		});

		// 已结算的订单, 按结算月份一组, 新的在前: restaurantId; data = [{month, monthTotalAmount (当月平台佣金), orderList}]
		b.register("order/merFinishClearHistoryOrderList", r -> {
			Map<String, List<JsonObject>> months = new TreeMap<String, List<JsonObject>>(Comparator.reverseOrder());
			for (JsonObject o : s.filter("orders", "restaurantId", r.str("restaurantId"))) {
				if (State.integer(o, "status") == 5 && cleared(o)) {
					LocalDate d = day(clearTime(o));
					months.computeIfAbsent(String.format("%d年%02d月", d.getYear(), d.getMonthValue()),
							k -> new ArrayList<JsonObject>()).add(o);
				}
			}
			JsonArray data = new JsonArray();
			for (Map.Entry<String, List<JsonObject>> m : months.entrySet()) {
				m.getValue().sort(Comparator.comparingLong(CashierApi::clearTime).reversed());
				JsonObject g = new JsonObject();
				g.addProperty("month", m.getKey());
				g.addProperty("monthTotalAmount", sum(m.getValue(), "platformCommission"));
				JsonArray list = new JsonArray();
				for (JsonObject o : m.getValue()) {
					list.add(view(s, o));
				}
				g.add("orderList", list);
				data.add(g);
			}
			return Reply.ok(data);
		});
	}

	/** 餐厅已完成、未结算的订单, 按时间先后 */
	static List<JsonObject> unsettled(State s, String restaurantId) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject o : s.filter("orders", "restaurantId", restaurantId)) {
			if (State.integer(o, "status") == 5 && !cleared(o)) {
				out.add(o);
			}
		}
		out.sort(Comparator.comparingLong(CashierApi::when));
		return out;
	}

	static boolean cleared(JsonObject o) {
		JsonElement e = o.get("isClear");
		return e != null && !e.isJsonNull() && e.getAsBoolean();
	}

	/** 订单算在哪一刻: 结账时间, 没有时用消费时间、就餐时间 */
	static long when(JsonObject o) {
		for (String f : new String[] { "billTime", "comsumptionTime", "diningTime" }) {
			if (State.num(o, f) > 0) {
				return (long) State.num(o, f);
			}
		}
		return 0;
	}

	static long clearTime(JsonObject o) {
		return State.num(o, "clearTime") > 0 ? (long) State.num(o, "clearTime") : when(o);
	}

	static LocalDate day(long ms) {
		return Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	/** 订单所在账期(周)的周一 */
	static LocalDate monday(JsonObject o) {
		LocalDate d = day(when(o));
		return d.minusDays(d.getDayOfWeek().getValue() - 1);
	}

	static LocalDate date(String text) {
		try {
			return text == null ? null : LocalDate.parse(text.trim());
		} catch (DateTimeParseException e) {
			return null;
		}
	}

	static double sum(List<JsonObject> orders, String field) {
		double total = 0;
		for (JsonObject o : orders) {
			total += State.num(o, field);
		}
		return BillingApi.round(total);
	}

	/** 发给应用的订单: 详情 (OrderApi.view), 补上经理姓名电话和消费时间 */
	static JsonObject view(State s, JsonObject o) {
		JsonObject v = OrderApi.view(o);
		JsonObject m = s.manager(State.str(o, "managerId"));
		if (m != null) {
			v.addProperty("manageName", State.str(m, "realname"));
			v.addProperty("managePhone", State.str(m, "phone"));
		}
		if (State.num(o, "comsumptionTime") <= 0) {
			v.addProperty("comsumptionTime", when(o));
		}
		return v;
	}
}
