/*
 * 替代后台(见 Backend.java)的一个请求: 路径、GET 查询参数和 POST 表单参数合在 params 里,
 * JSON 请求体在 json 里(它的顶层简单字段也进 params), multipart 的文件在 files 里。
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Req {

	/** multipart 里的一个文件 */
	public static class Part {
		public String name, filename, contentType;
		public byte[] data;
	}

	public final Backend backend;
	public final State state;
	public final String method;
	/** 不带开头的 "/", 如 "user/sellerlogin" */
	public final String path;
	public final Map<String, String> params = new LinkedHashMap<String, String>();
	public final Map<String, Part> files = new LinkedHashMap<String, Part>();
	/** 请求体是 JSON 对象时的内容, 否则 null */
	public JsonObject json;
	public final byte[] body;
	private final HttpExchange ex;

	Req(Backend backend, HttpExchange ex) throws IOException {
		this.backend = backend;
		this.state = backend.state;
		this.ex = ex;
		method = ex.getRequestMethod();
		String p = ex.getRequestURI().getRawPath();
		path = p.startsWith("/") ? p.substring(1) : p;
		parseForm(ex.getRequestURI().getRawQuery());
		body = readAll(ex.getRequestBody());
		String type = header("Content-Type");
		type = type == null ? "" : type.toLowerCase();
		if (type.startsWith("multipart/")) {
			parseMultipart(header("Content-Type").substring(type.indexOf("boundary=") + 9).replace("\"", ""));
		} else if (type.contains("json") || (body.length > 0 && body[0] == '{')) {
			JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
			if (e.isJsonObject()) {
				json = e.getAsJsonObject();
				for (Map.Entry<String, JsonElement> f : json.entrySet()) {
					if (f.getValue().isJsonPrimitive()) {
						params.put(f.getKey(), f.getValue().getAsString());
					}
				}
			}
		} else if (body.length > 0) {
			parseForm(new String(body, StandardCharsets.UTF_8));
		}
	}

	public String header(String name) {
		return ex.getRequestHeaders().getFirst(name);
	}

	/** 参数值, 没有时 null */
	public String str(String name) {
		return params.get(name);
	}

	/** 参数值, 没有或为空时 def */
	public String str(String name, String def) {
		String v = params.get(name);
		return v == null || v.isEmpty() ? def : v;
	}

	/** 参数有且不为空 */
	public boolean has(String name) {
		return str(name, null) != null;
	}

	public int integer(String name, int def) {
		String v = str(name, null);
		try {
			return v == null ? def : (int) Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public double dbl(String name, double def) {
		String v = str(name, null);
		try {
			return v == null ? def : Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** 后台地址 "http://127.0.0.1:PORT/" */
	public String base() {
		return backend.baseUrl();
	}

	private void parseForm(String s) {
		if (s == null) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			params.put(decode(k), decode(v));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private void parseMultipart(String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, delim, start);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = new byte[Math.max(0, next - 2 - (headEnd + 4))];
			System.arraycopy(body, headEnd + 4, data, 0, data.length);
			Part part = new Part();
			for (String line : head.split("\r\n")) {
				String lower = line.toLowerCase();
				if (lower.startsWith("content-disposition:")) {
					part.name = attr(line, "name");
					part.filename = attr(line, "filename");
				} else if (lower.startsWith("content-type:")) {
					part.contentType = line.substring(13).trim();
				}
			}
			part.data = data;
			if (part.filename != null) {
				files.put(part.name, part);
			} else if (part.name != null) {
				params.put(part.name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String attr(String line, String key) {
		int i = line.indexOf("; " + key + "=\"");
		if (i < 0) {
			return null;
		}
		i += key.length() + 4;
		return line.substring(i, line.indexOf('"', i));
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}
}
