package kd.bos.filter;

import java.util.List;
import java.util.Map;

/**
 * The values a filter panel was last searched with: "fastfilter" and "customfilter", each a list
 * of conditions.
 */
public class FilterContainerFilterValues {

	private final Map<String, Object> values;

	FilterContainerFilterValues(Map<String, Object> values) {
		this.values = values;
	}

	public boolean isEmpty() {
		return values.isEmpty();
	}

	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> getFastFilterValues() {
		return (List<Map<String, Object>>) values.get("fastfilter");
	}

	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> getOtherFilterValues() {
		return (List<Map<String, Object>>) values.get("customfilter");
	}
}
