package kd.bos.service.tips;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import kd.bos.open.res.model.ThirdAppApplyDto;
import kd.bos.openapi.common.result.CustomApiResult;

/**
 * Requests to the resource centre signed with the applied third-party app: the signature is the
 * Base64 HmacSHA256, keyed by the app's secret, of its client id, the timestamp, a nonce and the body,
 * one a line.
 */
public class HottipsAuthUtil {

	public static <T> CustomApiResult<T> doDigestApiRequest(String url, ThirdAppApplyDto app, Class<T> dataClass,
			String body) throws Exception {
		String timestamp = String.valueOf(System.currentTimeMillis());
		String nonce = UUID.randomUUID().toString();
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(app.getClientSecret().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		String signed = app.getClientId() + "\n" + timestamp + "\n" + nonce + "\n" + body;
		HttpRequest request = HttpRequest.newBuilder(URI.create(url))
				.header("Content-Type", "application/json; charset=utf-8")
				.header("X-Api-ClientID", app.getClientId())
				.header("X-Api-Timestamp", timestamp)
				.header("X-Api-Nonce", nonce)
				.header("X-Api-Signature", Base64.getEncoder().encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8))))
				.POST(HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8)).build();
		String resp = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8)).body();
		return JSON.parseObject(resp, new TypeReference<CustomApiResult<T>>(dataClass) {});
	}
}
