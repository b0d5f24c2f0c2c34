package kd.bos.mvc.form;

import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MobLocation;

/**
 * The last location the mobile client of the current session reported (keys longitude, latitude,
 * address, cityId), kept in the distributed cache.
 */
public class MobLocationProvider {

	private static final DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
			.getDistributeSessionlessCache("mobile-location");

	public static void setLocation(Map<String, String> location) {
		cache.put(RequestContext.get().getGlobalSessionId(), SerializationUtils.toJsonString(location));
	}

	/** The location, or null when none was reported. */
	@SuppressWarnings("unchecked")
	public static MobLocation getMobLocation() {
		String json = cache.get(RequestContext.get().getGlobalSessionId());
		if (json == null) {
			return null;
		}
		Map<String, String> map = SerializationUtils.fromJsonString(json, Map.class);
		return new MobLocation(toDouble(map.get("longitude")), toDouble(map.get("latitude")), map.get("address"),
				map.get("cityId") == null ? 0L : Long.parseLong(map.get("cityId")));
	}

	private static double toDouble(String value) {
		return value == null ? 0 : Double.parseDouble(value);
	}

	/** The city of the location, 0 when unknown. */
	public static long getCurrentCityId() {
		MobLocation location = getMobLocation();
		return location == null ? 0L : location.getCityId();
	}
}
