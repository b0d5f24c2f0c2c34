package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.map.CaseInsensitiveMap;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IPageCache;

/**
 * A grid control. What the client reports of its grids (selected rows and so on) stands in the
 * page cache under "controlstates", a JSON object keyed by control key.
 */
public class AbstractGrid extends Control {

	/** Forgets the client's state of this grid, such as its selected rows. */
	@SuppressWarnings("unchecked")
	public void clearEntryState() {
		IPageCache pageCache = getView().getPageCache();
		String states = pageCache.get("controlstates");
		if (StringUtils.isNotBlank(states)) {
			Map<String, Object> map = SerializationUtils.fromJsonString(states, CaseInsensitiveMap.class);
			map.remove(getKey());
			pageCache.put("controlstates", SerializationUtils.toJsonString(map));
		}
	}

	/**
	 * The state of a grid: "selRows" the selected row numbers (from 1), or with "selectAllRows"
	 * true, "notSelRows" those left out of the selection of all rows.
	 */
	public static class GridState extends HashMap<String, Object> {

		private static final long serialVersionUID = 1L;
		private final String key;

		public GridState(String key, Map<String, Object> state) {
			super(state);
			this.key = key;
			putIfAbsent("selRows", new ArrayList<Integer>());
			putIfAbsent("notSelRows", new ArrayList<Integer>());
		}

		public boolean isSelectAllRows() {
			return Boolean.TRUE.equals(get("selectAllRows"));
		}
	}
}
