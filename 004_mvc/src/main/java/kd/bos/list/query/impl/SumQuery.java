/*
 * Computes the totals a list shows below its rows. Without a group-by, sum runs on the calling
 * thread over the sum fields. With one, it runs on the common pool over the group-by sum fields,
 * and the caller waits at most the builder's timeout in seconds. Each total's precision type
 * follows its field's property type and uses the current user's format.
 */
package kd.bos.list.query.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AmountPrecision;
import kd.bos.entity.datamodel.DecimalPrecision;
import kd.bos.entity.datamodel.IntegerPrecision;
import kd.bos.entity.datamodel.NumberPrecision;
import kd.bos.entity.format.FormatFactory;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.list.AsyncSummaryEnum;
import kd.bos.entity.list.GroupBySummaryResult;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.list.SummaryResult;
import kd.bos.entity.list.SummaryType;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.DecimalProp;

/**
 * The totals of a list. With a group-by field, each group-by sum field per value of that field,
 * given up after the builder's timeout; else each sum field over all rows.
 */
public class SumQuery {

	public static List<SummaryResult> getSummaryResults(QueryBuilder queryBuilder) {
		// Read once on the calling thread and passed into sum, including in the async branch.
		FormatObject format = FormatFactory.getFormat(RequestContext.get().getCurrUserId());
		if (queryBuilder.getGroupBy() == null) {
			return sum(queryBuilder, queryBuilder.getSumFields(), format);
		}
		CompletableFuture<List<SummaryResult>> future = CompletableFuture
				.supplyAsync(() -> sum(queryBuilder, queryBuilder.getGroupBySumFields(), format));
		try {
			return future.get(queryBuilder.getTimeOutSecends(), TimeUnit.SECONDS);
		} catch (TimeoutException e) {
			// For a CompletableFuture, cancel(true) only marks the future cancelled; it does not
			// interrupt the supplyAsync task, which may still run to its end.
			future.cancel(true);
			// One placeholder per group-by sum field, with no precision and the TIMEOUT state, in
			// place of real totals.
			List<SummaryResult> results = new ArrayList<>();
			for (String field : queryBuilder.getGroupBySumFields()) {
				GroupBySummaryResult result = new GroupBySummaryResult(field, null, SummaryType.SUM.getValue());
				result.setAsyncSummaryEnum(AsyncSummaryEnum.TIMEOUT);
				results.add(result);
			}
			return results;
		} catch (InterruptedException | ExecutionException e) {
			// An exception thrown inside sum arrives wrapped in an ExecutionException and is
			// rethrown unchecked with the same message.
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/**
	 * One query per field, so that a bill field is not counted once per entry row of another field;
	 * as an entry filter joins the entry rows, a bill field counts once per bill and group value.
	 */
	private static List<SummaryResult> sum(QueryBuilder queryBuilder, List<String> fields, FormatObject format) {
		List<SummaryResult> results = new ArrayList<>();
		String groupBy = queryBuilder.getGroupBy();
		// A null field list yields no results.
		for (String field : fields == null ? new ArrayList<String>() : fields) {
			Map<Object, BigDecimal> totals = new LinkedHashMap<>();
			if (groupBy == null) {
				// The null key makes an ungrouped field always yield exactly one total, which is
				// zero when no row matches; grouped totals get only the group values that occur.
				totals.put(null, BigDecimal.ZERO);
			}
			// A field whose first path segment is an entry collection is summed over every row.
			// Any other field belongs to the bill, so its id is selected to drop the rows that
			// joined entries repeat.
			boolean perBill = !(((MainEntityType) queryBuilder.getEntityType())
					.getProperty(field.split("\\.")[0]) instanceof DynamicCollectionProperty);
			// For example, bill field amount grouped by org selects "id, org, amount"; entry field
			// entry.qty without a group-by selects "entry.qty".
			String select = (perBill ? "id, " : "") + (groupBy == null ? field : groupBy + ", " + field);
			Set<List<Object>> bills = new HashSet<>();
			for (Object[] row : AbstractQuery.rows(queryBuilder, select, groupBy, null)) {
				// The dedup key is every column but the value, that is id and group value. A bill
				// joined to three entry rows with one group value therefore adds its amount once.
				if (perBill && !bills.add(Arrays.asList(row).subList(0, row.length - 1))) {
					continue;
				}
				Object key = groupBy == null ? null : row[row.length - 2];
				Object value = row[row.length - 1];
				BigDecimal total = totals.getOrDefault(key, BigDecimal.ZERO);
				// Each value goes through toString into a BigDecimal, so any numeric type adds
				// exactly, and nulls are skipped. For example, 1.50 plus 2 gives 3.50.
				totals.put(key, value == null ? total : total.add(new BigDecimal(value.toString())));
			}
			IDataEntityProperty prop = ((MainEntityType) queryBuilder.getEntityType())
					.findProperty(field.substring(field.lastIndexOf('.') + 1));
			for (Map.Entry<Object, BigDecimal> total : totals.entrySet()) {
				NumberPrecision precision = precision(prop, total.getValue(), format);
				if (groupBy == null) {
					results.add(new SummaryResult(field, precision, SummaryType.SUM.getValue()));
				} else {
					GroupBySummaryResult result = new GroupBySummaryResult(field, precision, SummaryType.SUM.getValue());
					result.setGroupValue(total.getKey());
					results.add(result);
				}
			}
		}
		return results;
	}

	/**
	 * Amount and decimal totals keep the total's own scale, so 3.50 gives scale 2; any other
	 * property gets scale 0.
	 */
	private static NumberPrecision precision(IDataEntityProperty prop, BigDecimal total, FormatObject format) {
		if (prop instanceof AmountProp) {
			return new AmountPrecision(total.scale(), null, false, total, format);
		}
		if (prop instanceof DecimalProp) {
			return new DecimalPrecision(total.scale(), null, false, total, format);
		}
		return new IntegerPrecision(0, null, false, total, format);
	}
}
