/*
 * 替代后台(见 Backend.java)的状态: 启动时从种子 seed.json 载入, 只在内存里改。
 * root 就是种子的 JSON: 顶层每个数组是一张表(managers, restaurants, ...), 每行是一个 JsonObject,
 * 字段名就是应用实体读的 JSON 键。下面的帮手按 id / 字段找行、加行、取数。
 * 种子里的时间是按 seedDay 那一周写的; 载入时都挪到今天这一周 (整周, 星期几不变), 离今天多远就一直多远。
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class State {

	public final JsonObject root;
	/** 发出去的验证码: 手机号 -> 验证码 */
	public final Map<String, String> codes = new HashMap<String, String>();
	/** 找回密码时已验证过验证码的手机号 (重置一次后移除) */
	public final Set<String> verifiedPhones = new HashSet<String>();
	private final SecureRandom random = new SecureRandom();

	State(JsonObject root) {
		this.root = root;
	}

	/** 种子: 类路径上的 /backend/seed.json (pom 把 stubs/backend 拷到那里), 否则 stubs/backend/seed.json */
	static State load() throws IOException {
		InputStream in = State.class.getResourceAsStream("/backend/seed.json");
		if (in == null) {
			in = Files.newInputStream(new File("stubs/backend/seed.json").toPath());
		}
		try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			JsonObject root = JsonParser.parseReader(r).getAsJsonObject();
			LocalDate seeded = LocalDate.parse(root.get("seedDay").getAsString());
			shift(root, ChronoUnit.WEEKS.between(seeded.with(DayOfWeek.MONDAY), LocalDate.now().with(DayOfWeek.MONDAY))
					* 7 * 86400000L);
			return new State(root);
		}
	}

	/** 名字以 time / Time 结尾的时间 (毫秒, 0 为没有) 都加上 ms */
	private static void shift(JsonElement e, long ms) {
		if (e.isJsonArray()) {
			for (JsonElement x : e.getAsJsonArray()) {
				shift(x, ms);
			}
		} else if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
				if (f.getKey().toLowerCase().endsWith("time") && f.getValue().isJsonPrimitive()
						&& f.getValue().getAsLong() > 0) {
					f.setValue(new JsonPrimitive(f.getValue().getAsLong() + ms));
				} else {
					shift(f.getValue(), ms);
				}
			}
		}
	}

	/** 一张表 (没有就建一张空的) */
	public JsonArray list(String table) {
		if (!root.has(table)) {
			root.add(table, new JsonArray());
		}
		return root.getAsJsonArray(table);
	}

	/** 表里 field 等于 value (按字符串比较, 所以 1 和 "1" 一样) 的第一行, 没有则 null */
	public JsonObject find(String table, String field, Object value) {
		List<JsonObject> all = filter(table, field, value);
		return all.isEmpty() ? null : all.get(0);
	}

	/** 表里 field 等于 value 的所有行 (value 为 null 时是全部行) */
	public List<JsonObject> filter(String table, String field, Object value) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : list(table)) {
			JsonObject o = e.getAsJsonObject();
			if (value == null || String.valueOf(value).equals(str(o, field))) {
				out.add(o);
			}
		}
		return out;
	}

	public JsonObject byId(String table, Object id) {
		return id == null ? null : find(table, "id", id);
	}

	/** 加一行; 没有 id 时给它下一个数字 id */
	public JsonObject add(String table, JsonObject row) {
		if (!row.has("id")) {
			row.addProperty("id", nextId(table));
		}
		list(table).add(row);
		return row;
	}

	public long nextId(String table) {
		long max = 0;
		for (JsonElement e : list(table)) {
			JsonObject o = e.getAsJsonObject();
			try {
				max = Math.max(max, Long.parseLong(str(o, "id")));
			} catch (NumberFormatException ignored) {
			}
		}
		return max + 1;
	}

	public JsonObject manager(Object id) {
		return byId("managers", id);
	}

	/** 按手机号或用户名找经理 */
	public JsonObject managerByPhone(String phone) {
		JsonObject m = find("managers", "phone", phone);
		return m != null ? m : find("managers", "username", phone);
	}

	public JsonObject restaurant(Object id) {
		return byId("restaurants", id);
	}

	/** 应用读的经理记录 (ManageDetailEntity): 一份拷贝, 不带密码 */
	public JsonObject managerView(JsonObject m) {
		JsonObject v = m.deepCopy();
		v.remove("password");
		return v;
	}

	/** 6 位数字验证码, 记在 codes 里 */
	public String newCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		return code;
	}

	/** 字段的字符串值 (没有或为 null 时 null) */
	public static String str(JsonObject o, String field) {
		JsonElement e = o.get(field);
		return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	/** 字段的数值 (没有时 0) */
	public static double num(JsonObject o, String field) {
		JsonElement e = o.get(field);
		return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
	}

	public static int integer(JsonObject o, String field) {
		return (int) num(o, field);
	}
}
