package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;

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
			try (InputStream in = AppMetadataCache.class.getClassLoader()
					.getResourceAsStream("metadata/app/" + number + ".json")) {
				return in == null ? null : JSON.parseObject(in.readAllBytes(), AppInfo.class);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		});
	}
}
