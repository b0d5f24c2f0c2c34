package kd.bos.open.res;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the resource centre's tips sync endpoint: an HTTP server on a free loopback port. A
 * request signed with the applied app's secret (settings "thirdapp.clientid", "thirdapp.secret") is
 * answered with the tips of a JSON data file (an array of tips, each with its "modifyTime") changed
 * since the request's lastSyncTime; a bad signature or a missing file is answered with status false.
 * The body of the last request is kept for a reader.
 */
public class ResourceCentre implements AutoCloseable {

	private final HttpServer server;
	private final Path tipsFile;
	private volatile String lastRequest;

	private ResourceCentre(Path tipsFile) throws IOException {
		this.tipsFile = tipsFile;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			byte[] out;
			try {
				out = answer(ex.getRequestHeaders(), new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
						.toJSONString().getBytes(StandardCharsets.UTF_8);
			} catch (Exception e) {
				out = result(false, "500", e.toString()).toJSONString().getBytes(StandardCharsets.UTF_8);
			}
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
	}

	public static ResourceCentre start(Path tipsFile) throws IOException {
		return new ResourceCentre(tipsFile);
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/kapi/v2/kdec/kdec_poa/tips/syncTips";
	}

	public String getLastRequest() {
		return lastRequest;
	}

	private JSONObject answer(Headers headers, String body) throws Exception {
		lastRequest = body;
		String signed = headers.getFirst("X-Api-ClientID") + "\n" + headers.getFirst("X-Api-Timestamp") + "\n"
				+ headers.getFirst("X-Api-Nonce") + "\n" + body;
		if (!System.getProperty("thirdapp.clientid", "").equals(headers.getFirst("X-Api-ClientID"))
				|| !sign(System.getProperty("thirdapp.secret", ""), signed).equals(headers.getFirst("X-Api-Signature"))) {
			return result(false, "401", "signature refused");
		}
		if (!Files.exists(tipsFile)) {
			return result(false, "404", "no tips");
		}
		String since = JSON.parseObject(body).getJSONObject("syncTipsParaIn").getString("lastSyncTime");
		JSONArray tips = new JSONArray();
		String auditTime = null;
		for (Object obj : JSON.parseArray(Files.readString(tipsFile))) {
			String modified = ((JSONObject) obj).getString("modifyTime");
			if (since == null || modified.compareTo(since) > 0) {
				tips.add(obj);
				auditTime = auditTime == null || modified.compareTo(auditTime) > 0 ? modified : auditTime;
			}
		}
		JSONObject data = new JSONObject();
		data.put("data", tips);
		data.put("tipsCount", tips.size());
		data.put("syncTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		data.put("auditTime", auditTime);
		JSONObject result = result(true, "0", "");
		result.put("data", data);
		return result;
	}

	private static JSONObject result(boolean status, String errorCode, String message) {
		JSONObject result = new JSONObject();
		result.put("status", status);
		result.put("errorCode", errorCode);
		result.put("message", message);
		return result;
	}

	private static String sign(String secret, String text) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
