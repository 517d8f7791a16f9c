/*
 * 替代后台(见 Backend.java): 首页 —— 上下班、包厢状态、融云 token、头像上传、安装包下载、
 * 推荐二维码、常见问题、快捷买单页面、系统消息。
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class HomeApi {

	private static final SecureRandom RANDOM = new SecureRandom();

	public static void register(final Backend b) {
		final State s = b.state;

		// 上下班: onDuty (0 上班, 1 下班), id
		b.register("user/updateStatus", r -> {
			JsonObject m = s.manager(r.str("id"));
			if (m == null) {
				return Reply.fail("用户不存在");
			}
			int duty = r.integer("onDuty", -1);
			if (duty != 0 && duty != 1) {
				return Reply.fail("状态不正确");
			}
			m.addProperty("onDuty", duty);
			return Reply.ok(duty, duty == 0 ? "已上班" : "已下班");
		});

		// 包厢状态: restaurantId, status (0 有包厢, 1 包厢紧张, 2 包厢已满)
		b.register("restaurant/updateRestaurantStatus", r -> {
			JsonObject rest = s.restaurant(r.str("restaurantId"));
			if (rest == null) {
				return Reply.fail("餐厅不存在");
			}
			int status = r.integer("status", -1);
			if (status < 0 || status > 2) {
				return Reply.fail("状态不正确");
			}
			rest.addProperty("status", status);
			return Reply.ok(status, "修改成功");
		});

		// 融云 token: userId ("m_" + 经理 id); 每次发一个新 token "m_1:随机串"
		b.register("im/rong/user/getToken", r -> {
			String userId = r.str("userId", "");
			if (!userId.startsWith("m_") || s.manager(userId.substring(2)) == null) {
				return Reply.fail("用户不存在");
			}
			// The token is a user id plus 16 random bytes, not one issued by Rong Cloud's own
			// server, so Rong Cloud will refuse it when the app tries to connect; only fetching
			// the token and reading it out of data.result works here.
			byte[] bytes = new byte[16];
			RANDOM.nextBytes(bytes);
			String token = userId + ":" + Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
			JsonObject result = new JsonObject();
			result.addProperty("code", 200);
			result.addProperty("userId", userId);
			result.addProperty("token", token);
			JsonObject data = new JsonObject();
			data.addProperty("result", Reply.GSON.toJson(result));
			return Reply.ok(data);
		});

		// 上传头像: adminId, multipart 的 "file"; 存下图片, 它的地址成为经理的 adminRealUrl, data = 地址
		b.register("upload/fileUploadAdmin", r -> {
			JsonObject m = s.manager(r.str("adminId"));
			Req.Part file = r.files.get("file");
			if (m == null) {
				return Reply.fail("用户不存在");
			}
			if (file == null || file.data.length == 0) {
				return Reply.fail("请选择图片");
			}
			JsonObject row = new JsonObject();
			row.addProperty("contentType", file.contentType);
			row.addProperty("data", Base64.getEncoder().encodeToString(file.data));
			s.add("uploads", row);
			String url = r.base() + "upload/files/" + State.str(row, "id");
			m.addProperty("adminRealUrl", url);
			return Reply.ok(url, "上传成功");
		});

		// 上传过的图片: upload/files/<id>
		b.register("upload/files/", r -> {
			JsonObject row = s.byId("uploads", r.path.substring("upload/files/".length()));
			if (row == null) {
				return Reply.fail("文件不存在").status(404);
			}
			return Reply.raw(State.str(row, "contentType"), Base64.getDecoder().decode(State.str(row, "data")));
		});

		// 新版本安装包 (版本信息的 downurl): 一个按当前版本打出的 zip 包, 没有签名
		b.register("download/", r -> {
			JsonObject v = s.root.getAsJsonObject("version");
			if (!r.path.endsWith(".apk")) {
				return Reply.fail("文件不存在").status(404);
			}
			// The body is a zip that holds only assets/version.txt, with no AndroidManifest.xml,
			// no code and no signature, so Android's package installer cannot install it; only the
			// download itself and the version text inside can be checked.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(bos)) {
				zip.putNextEntry(new ZipEntry("assets/version.txt"));
				zip.write(("versionCode=" + State.integer(v, "code") + "\nversionName=" + State.str(v, "name") + "\n")
						.getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
			return Reply.raw("application/vnd.android.package-archive", bos.toByteArray());
		});

		// 会员推荐二维码: phone, id (经理); 二维码内容是带推荐人的注册地址
		b.register("qrcode/recommend", r -> qrcode(r, "2"));
		// 推荐二维码: type (0 普通会员, 1 包厢经理), phone, id
		b.register("qrcode/recommendQRCode", r -> {
			String type = r.str("type", "");
			return type.equals("0") || type.equals("1") ? qrcode(r, type) : Reply.fail("类型不正确").status(404);
		});

		// 常见问题: adminType; 种子 faqs 里适用于该类型的问答, 一个网页
		b.register("qa/qaBusiness", r -> {
			String type = r.str("adminType", "");
			StringBuilder html = new StringBuilder();
			for (JsonObject q : s.filter("faqs", null, null)) {
				for (JsonElement t : q.getAsJsonArray("adminTypes")) {
					if (t.getAsString().equals(type)) {
						html.append("<h3>").append(esc(State.str(q, "question"))).append("</h3><p>")
								.append(esc(State.str(q, "answer"))).append("</p>");
					}
				}
			}
			if (html.length() == 0) {
				html.append("<p>暂无常见问题</p>");
			}
			return Reply.html(page("常见问题", html.toString()));
		});

		// 快捷买单首页: managerId; 经理的客户(点进 quickPay)、下单、结算单、订单、返回
		b.register("quickpay/quick_index", r -> {
			JsonObject m = s.manager(r.str("managerId"));
			if (m == null) {
				return Reply.html(page("快捷买单", "<p>用户不存在</p>")).status(404);
			}
			String id = State.str(m, "id");
			JsonObject rest = s.restaurant(State.str(m, "restaurantId"));
			StringBuilder html = new StringBuilder("<p>" + esc(rest == null ? "" : State.str(rest, "name")) + " · "
					+ esc(State.str(m, "realname")) + "</p><h3>我的客户</h3><ul>");
			for (JsonObject u : s.filter("users", "managerId", id)) {
				html.append(link(r.base() + "quickorder/quickPay?managerId=" + id + "&phone=" + enc(State.str(u, "phone")),
						State.str(u, "userName") + " " + State.str(u, "phone"))).append("<br>");
			}
			html.append("</ul>")
					.append(link(r.base() + "quickpay/quicklist?t=1&managerId=" + id, "快捷下单")).append("<br>")
					.append(link(r.base() + "quickpay/quicklist?t=0&managerId=" + id, "生成结算单")).append("<br>")
					.append(link(r.base() + "quickpay/checkOrderList?managerId=" + id, "查看订单")).append("<br>")
					.append(link(r.base() + "quickpay/back", "返回"));
			return Reply.html(page("快捷买单", html.toString()));
		});

		// 快捷买单(某个客户): managerId, phone; 客户在本店未完成的订单和待付金额
		b.register("quickorder/quickPay", r -> {
			JsonObject m = s.manager(r.str("managerId"));
			JsonObject u = s.find("users", "phone", r.str("phone", ""));
			if (m == null || u == null) {
				return Reply.html(page("快捷买单", "<p>未找到该客户</p>" + link(r.base() + "quickpay/back", "返回")))
						.status(404);
			}
			StringBuilder html = new StringBuilder("<p>" + esc(State.str(u, "userName")) + " "
					+ esc(State.str(u, "phone")) + "</p><ul>");
			double total = 0;
			for (JsonObject o : s.filter("orders", "userId", State.str(u, "id"))) {
				int status = State.integer(o, "status");
				if (State.str(o, "restaurantId").equals(State.str(m, "restaurantId")) && status >= 0 && status <= 2) {
					html.append("<li>").append(esc(State.str(o, "orderNo"))).append(" ￥")
							.append(State.num(o, "needPay")).append("</li>");
					total += State.num(o, "needPay");
				}
			}
			html.append("</ul><p>待付合计 ￥").append(total).append("</p>")
					.append(link(r.base() + "quickpay/checkOrderList?managerId=" + State.str(m, "id"), "查看订单"))
					.append("<br>").append(link(r.base() + "quickpay/back", "返回"));
			return Reply.html(page("快捷买单", html.toString()));
		});

		// 系统消息: 种子 messages, 新的在前; pageNo 从 1 起, pageSize 默认 20
		b.register("message/message", r -> {
			List<JsonObject> list = s.filter("messages", null, null);
			return Reply.ok(ProfitApi.page(list, "createTime", r.integer("pageNo", 1), r.integer("pageSize", 20)));
		});
	}

	/** 经理 (id 与 phone 相符) 的推荐二维码 PNG */
	private static Reply qrcode(Req r, String type) throws Exception {
		JsonObject m = r.state.manager(r.str("id"));
		if (m == null || !r.str("phone", "").equals(State.str(m, "phone"))) {
			return Reply.fail("用户不存在").status(404);
		}
		String text = r.base() + "user/register?type=" + type + "&recommendId=" + State.str(m, "id")
				+ "&recommendPhone=" + State.str(m, "phone");
		BitMatrix bits = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
				Collections.singletonMap(EncodeHintType.MARGIN, 2));
		BufferedImage img = new BufferedImage(bits.getWidth(), bits.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < bits.getWidth(); x++) {
			for (int y = 0; y < bits.getHeight(); y++) {
				img.setRGB(x, y, bits.get(x, y) ? 0x000000 : 0xFFFFFF);
			}
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bos);
		return Reply.raw("image/png", bos.toByteArray());
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
				+ body + "</body></html>";
	}

	private static String link(String href, String text) {
		return "<a href=\"" + esc(href) + "\">" + esc(text) + "</a>";
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
