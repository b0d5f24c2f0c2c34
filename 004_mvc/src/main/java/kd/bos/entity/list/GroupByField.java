package kd.bos.entity.list;

import java.util.List;

/**
 * Total fields that are summed per value of one group-by field (null: no such field).
 */
public class GroupByField {

	private final String groupBy;
	private final List<String> sums;

	public GroupByField(String groupBy, List<String> sums) {
		this.groupBy = groupBy;
		this.sums = sums;
	}

	public String getGroupBy() {
		return groupBy;
	}

	public List<String> getSums() {
		return sums;
	}
}
