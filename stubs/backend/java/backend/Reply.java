/*
 * 替代后台(见 Backend.java)的一个回答。ok / fail 是应用读的 {"result":1|0,"message":...,"data":...};
 * raw / html 给图片、网页、下载等。
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

public class Reply {

	public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	int status = 200;
	final String contentType;
	final byte[] body;

	private Reply(String contentType, byte[] body) {
		this.contentType = contentType;
		this.body = body;
	}

	/** result 1, message "成功"; data 可以是 JsonElement、字符串、数字或任何可由 Gson 转换的对象(null 为 JSON null) */
	public static Reply ok(Object data) {
		return ok(data, "成功");
	}

	public static Reply ok(Object data, String message) {
		return json(1, message, data);
	}

	/** result 0 和给用户看的 message (应用直接把它 Toast 出来) */
	public static Reply fail(String message) {
		return json(0, message, null);
	}

	public static Reply json(int result, String message, Object data) {
		JsonObject o = new JsonObject();
		o.addProperty("result", result);
		o.addProperty("message", message);
		o.add("data", data == null ? JsonNull.INSTANCE
				: data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
		return raw("application/json; charset=UTF-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
	}

	public static Reply html(String html) {
		return raw("text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	public static Reply raw(String contentType, byte[] body) {
		return new Reply(contentType, body);
	}

	/** 改 HTTP 状态码(默认 200) */
	public Reply status(int status) {
		this.status = status;
		return this;
	}
}
