package kd.bos.entity.filter;

import java.util.List;
import java.util.Map;

/**
 * The values last searched with in a filter panel: those of its fast filter and the others.
 */
public class ControlFilters {

	private final List<Map<String, Object>> fastFilterValues;
	private final List<Map<String, Object>> otherFilterValues;

	public ControlFilters(List<Map<String, Object>> fastFilterValues, List<Map<String, Object>> otherFilterValues) {
		this.fastFilterValues = fastFilterValues;
		this.otherFilterValues = otherFilterValues;
	}

	public List<Map<String, Object>> getFastFilterValues() {
		return fastFilterValues;
	}

	public List<Map<String, Object>> getOtherFilterValues() {
		return otherFilterValues;
	}
}
