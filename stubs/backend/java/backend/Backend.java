/*
 * 替代后台: 真的服务器在这里拿不到, 这是它的一个小的可工作的替代品(JDK HttpServer, 只绑 127.0.0.1)。
 * 状态在内存里(每次 start 都从 stubs/backend/seed.json 重新载入), 每个回答都由状态和请求算出:
 * {"result":1|0,"message":...,"data":...}。
 * 接口按领域分在 *Api 类里(UserApi, ...), 每个类有 static register(Backend), 由 start 逐个调用。
 * 怎么加接口见 stubs/backend/README。
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Backend {

	/** 一个接口: 由请求(和 state)算出回答 */
	public interface Handler {
		Reply handle(Req req) throws Exception;
	}

	public final State state;
	private final Map<String, Handler> routes = new LinkedHashMap<String, Handler>();
	private HttpServer server;
	private ExecutorService executor;
	private String base;

	private Backend(State state) {
		this.state = state;
	}

	/** 载入种子, 注册所有 *Api, 在 127.0.0.1 的空闲端口上启动 */
	public static Backend start() throws IOException {
		return start(0);
	}

	public static Backend start(int port) throws IOException {
		Backend b = new Backend(State.load());
		BillingApi.register(b);
		CashierApi.register(b);
		CustomerApi.register(b);
		HomeApi.register(b);
		NewOrderApi.register(b);
		OrderApi.register(b);
		ProfitApi.register(b);
		SettleApi.register(b);
		UserApi.register(b);
		b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		b.server.createContext("/", b::serve);
		b.executor = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		});
		b.server.setExecutor(b.executor);
		b.server.start();
		b.base = "http://127.0.0.1:" + b.server.getAddress().getPort() + "/";
		return b;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** "http://127.0.0.1:PORT/", 就是应用的 server_head */
	public String baseUrl() {
		return base;
	}

	/**
	 * 注册一个接口。path 不带开头的 "/", 如 "user/sellerlogin"; 以 "/" 结尾的 path 接住以它开头的
	 * 所有路径(如 "files/" 接住 "files/a.png")。返回这个 path 原来的接口。
	 */
	public Handler register(String path, Handler handler) {
		return routes.put(path, handler);
	}

	private void serve(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			Req req = new Req(this, ex);
			Handler h = routes.get(req.path);
			if (h == null) {
				for (Map.Entry<String, Handler> e : routes.entrySet()) {
					if (e.getKey().endsWith("/") && req.path.startsWith(e.getKey())) {
						h = e.getValue();
					}
				}
			}
			if (h == null) {
				reply = Reply.fail("没有这个接口: " + req.path).status(404);
			} else {
				synchronized (state) {
					reply = h.handle(req);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.fail("服务器错误: " + e).status(500);
		}
		ex.getResponseHeaders().set("Content-Type", reply.contentType);
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		OutputStream out = ex.getResponseBody();
		out.write(reply.body);
		out.close();
	}
}
