package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSONObject;

/**
 * Applications read from the resources metadata/app/&lt;number&gt;.json ({"id": ...}) and kept.
 */
public class AppMetadataCache {

	private static final Map<String, AppInfo> apps = new ConcurrentHashMap<>();

	/**
	 * The application of that number, or null when there is none.
	 */
	public static AppInfo getAppInfo(String appNumber) {
		return apps.computeIfAbsent(appNumber, number -> {
			JSONObject json = EntityMetadataCache.readResource("metadata/app/" + number + ".json");
			return json == null ? null : json.toJavaObject(AppInfo.class);
		});
	}
}
