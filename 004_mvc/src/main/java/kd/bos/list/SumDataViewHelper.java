package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.list.SummaryResult;

/**
 * Lays out the totals of a list for its total rows.
 */
public class SumDataViewHelper {

	/**
	 * Rows of field to total shown: the n-th total of a group-by sum field (one per group value) in
	 * row n, any other field's total in the first row, the whole list's before the page's. Fields the
	 * user may not read are left out.
	 */
	public static List<Map<String, Object>> assembleSumResults(List<SummaryResult> summaryResults,
			List<SummaryResult> pageSummaryResults, List<String> groupBySumFields, Set<String> canNotReadFields,
			MainEntityType entityType) {
		List<Map<String, Object>> rows = new ArrayList<>();
		rows.add(new HashMap<>());
		List<SummaryResult> all = new ArrayList<>(summaryResults);
		all.addAll(pageSummaryResults);
		for (SummaryResult result : all) {
			String field = result.getFieldName();
			if (canNotReadFields.contains(field.substring(field.lastIndexOf('.') + 1))) {
				continue;
			}
			int row = 0;
			while (groupBySumFields.contains(field) && rows.get(row).containsKey(field)) {
				if (++row == rows.size()) {
					rows.add(new HashMap<>());
				}
			}
			rows.get(row).putIfAbsent(field, result.createSummaryResultMap());
		}
		return rows;
	}
}
