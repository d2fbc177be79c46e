/*
 * Stand-in for the game's login server, which is not rebuilt here: a small HTTP server on this machine
 * (127.0.0.1, at the port that R.string.userlogin_url names), started by the start command and the tests.
 * POST /checkUserLogin checks PlatformSDK's login JSON and answers with a new login key, the notice
 * (only when the posted anncVersion is not the server's) and the server list; POST /orderCallBack
 * answers 200.
 */
package loginserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginServer {
	public static final String ANNC_VERSION = "3";
	public static final String ANNC = "[{\"title\":\"公告\",\"content\":\"欢迎来到游戏\"}]";
	public static final String SERVER_VERSION = "1";

	private static HttpServer server;

	public static synchronized void start(int port) throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/checkUserLogin", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					JSONObject request = new JSONObject(
							new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
					answer(exchange, checkUserLogin(request).toString());
				} catch (JSONException e) {
					answer(exchange, "{\"code\":2,\"message\":\"请求格式有误\"}");
				}
			}
		});
		server.createContext("/orderCallBack", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange, "success");
			}
		});
		server.start();
	}

	static JSONObject checkUserLogin(JSONObject request) throws JSONException {
		JSONObject response = new JSONObject();
		if (request.optString("token").isEmpty() || request.optString("accountId").isEmpty()) {
			return response.put("code", 1).put("message", "登录验证失败，请重新登录");
		}
		JSONObject player = new JSONObject().put("loginKey", UUID.randomUUID().toString().replace("-", ""))
				.put("distributor", request.optString("dist"));
		JSONObject data = new JSONObject().put("player", player);
		if (!ANNC_VERSION.equals(request.optString("anncVersion"))) {
			data.put("anncInfo", new JSONObject().put("version", ANNC_VERSION).put("annc", ANNC));
		}
		JSONArray servers = new JSONArray().put(new JSONObject().put("id", 1).put("name", "一区").put("state", 1))
				.put(new JSONObject().put("id", 2).put("name", "二区").put("state", 0));
		data.put("serverInfo", new JSONObject().put("version", SERVER_VERSION).put("servers", servers));
		return response.put("code", 0).put("message", "ok").put("data", data);
	}

	private static void answer(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
