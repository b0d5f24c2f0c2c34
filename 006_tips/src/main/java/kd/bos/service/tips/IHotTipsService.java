/*
 * Declares a boolean switch, a map-driven sync, a tip lookup by page id, and cache clearing.
 */
package kd.bos.service.tips;

import java.util.List;
import java.util.Map;

public interface IHotTipsService {

	boolean enableHotTips();

	void syncTips(Map<String, Object> param);

	List<Object> getHotTips(String pageId);

	void clearHotTipsCache();
}
