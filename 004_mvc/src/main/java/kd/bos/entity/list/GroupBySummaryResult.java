/*
 * Extends a field total with the group value it was computed for and, when the background
 * computation did not finish normally, the way it ended.
 */
package kd.bos.entity.list;

import java.util.Map;

import kd.bos.entity.datamodel.NumberPrecision;

/**
 * The total of a field over the rows holding one value of the group-by field, computed in the
 * background.
 */
public class GroupBySummaryResult extends SummaryResult {

	private Object groupValue;
	private AsyncSummaryEnum asyncSummaryEnum;

	public GroupBySummaryResult() {
	}

	public GroupBySummaryResult(String fieldName, NumberPrecision numberPrecision, int summary) {
		super(fieldName, numberPrecision, summary);
	}

	public Object getGroupValue() {
		return groupValue;
	}

	public void setGroupValue(Object groupValue) {
		this.groupValue = groupValue;
	}

	public AsyncSummaryEnum getAsyncSummaryEnum() {
		return asyncSummaryEnum;
	}

	public void setAsyncSummaryEnum(AsyncSummaryEnum asyncSummaryEnum) {
		this.asyncSummaryEnum = asyncSummaryEnum;
	}

	@Override
	public Map<String, Object> createSummaryResultMap() {
		Map<String, Object> map = super.createSummaryResultMap();
		map.put("groupValue", groupValue);
		// groupValue is always put, even when null; asyncStatus appears only when a status was
		// set, as the enum name such as TIMEOUT.
		if (asyncSummaryEnum != null) {
			map.put("asyncStatus", asyncSummaryEnum.name());
		}
		return map;
	}
}
