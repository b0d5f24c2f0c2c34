/*
 * Runs the bos ReportService's doQuery and doQueryByBatch through DispatchServiceHelper and checks
 * what they leave in the report cache. Each test builds a ReportTaskParam (plugin class or data
 * source, report name, columns) and a ReportQueryParam. It stores both under a fresh page id and
 * the control key, runs the query, then reads the task result, its cached rows, totals, tree
 * model, progress and exception text back from the same cache. The static pageId always holds the
 * page of the latest query call, and later assertions depend on that. Several nested plugins and
 * helpers are reused by ReportViewTest.
 */
package kd.bos.mvc.report;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.RowMetaFactory;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.report.*;
import kd.bos.entity.report.queryds.ReportFilterField;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDException;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;

class ReportServiceTest {

	/**
	 * Control key under which every task param and task result of these tests is stored and read
	 * back.
	 */
	static final String CTRL = "reportlistap";
	static final IReportCache cache = ReportCacheManager.getInstance().getCache();

	/**
	 * Gives the current request an account, user and global session before any test runs;
	 * ReportViewTest calls this too.
	 */
	@BeforeAll
	static void context() {
		RequestContext rc = RequestContext.getOrCreate();
		rc.setAccountId("acct");
		rc.setUserId("1");
		rc.setGlobalSessionId("s1");
	}

	/**
	 * Sets the field key and, when dataIndex is true, a date index equal to the key; otherwise the
	 * date index is cleared to null. Only the queryDataSource tests pass true.
	 */
	static ReportColumn col(ReportColumn col, String key, boolean dataIndex) {
		col.setFieldKey(key);
		col.setDateIndex(dataIndex ? key : null);
		return col;
	}

	/**
	 * A decimal column with no date index whose summary is set to 1, the kind pluginListWithTotal
	 * expects a total for.
	 */
	static DecimalReportColumn sum(String key) {
		DecimalReportColumn col = (DecimalReportColumn) col(new DecimalReportColumn(), key, false);
		col.setSummary(1);
		return col;
	}

	/**
	 * A null plugin leaves the plugin class name null; the data-source tests then set a data
	 * source, while the errors test leaves both unset and expects a failure. Columns are appended
	 * in the order given.
	 */
	static ReportTaskParam task(Class<?> plugin, AbstractReportColumn... cols) {
		ReportTaskParam param = new ReportTaskParam();
		param.setPluginClassName(plugin == null ? null : plugin.getName());
		param.setReportName("rpt_sale");
		param.getColumns().addAll(List.of(cols));
		return param;
	}

	/**
	 * Overwritten by each call to query, even one that then throws, so errors() can read the
	 * exception text of the page that just failed.
	 */
	static String pageId;

	/**
	 * A fresh random page id keeps each query's cache entries apart from earlier ones. A null
	 * param stores no task param, the case errors() checks first; the query param is always
	 * stored. Callers read the result from the cache right after this returns.
	 */
	static String query(ReportTaskParam param, ReportQueryParam queryParam) {
		pageId = UUID.randomUUID().toString();
		if (param != null) {
			cache.setReportTaskParam(pageId, CTRL, param);
		}
		cache.setReportQueryParam(pageId, queryParam);
		DispatchServiceHelper.invokeBOSService("bos", "ReportService", "doQuery", pageId, CTRL);
		return pageId;
	}

	/**
	 * Collects one field from every row in iteration order; forEach consumes the data set.
	 */
	static List<Object> values(DataSet ds, String field) {
		List<Object> list = new ArrayList<>();
		ds.forEach(row -> list.add(row.get(field)));
		return list;
	}

	/**
	 * Reads rows 0 to 99 of the cached data set (start 0, count 100), more than any fixture here
	 * holds.
	 */
	static List<Object> values(String cacheId, String field) {
		return values(Algo.getCacheDataSet(cacheId).toDataSet(0, 100), field);
	}

	/**
	 * Column field keys in result order, including any column the service adds, such as fseq.
	 */
	static List<String> keys(ReportTaskResult rs) {
		List<String> keys = new ArrayList<>();
		rs.getReportColumnList().forEach(c -> keys.add(c.getFieldKey()));
		return keys;
	}

	/**
	 * Sales ordered by number, restricted only by the query param's custom filters turned into a
	 * QFilter array.
	 */
	public static class SalePlugin extends AbstractReportListDataPlugin {
		@Override
		public DataSet query(ReportQueryParam queryParam, Object selectedObj) {
			return ORM.create().queryDataSet("test", "rpt_sale", "number, customer, qty, amount",
					queryParam.getCustomFilter().toArray(new QFilter[0]), "number");
		}
	}

	@Test
	void pluginListWithTotal() {
		pageId = query(task(SalePlugin.class, col(new ReportColumn(), "number", false), sum("qty"), sum("amount")),
				new ReportQueryParam());
		ReportTaskResult rs = cache.getReportTaskResult(pageId, CTRL);
		// The service puts fseq ahead of the three task columns.
		assertEquals(List.of("fseq", "number", "qty", "amount"), keys(rs));
		assertEquals(List.of("S1", "S2", "S3", "S4"), values(rs.getResultId(), "number"));
		assertEquals(new BigDecimal("42.75"), rs.getSummaryValueMap().get("amount"));
		assertFalse(rs.getSummaryValueMap().containsKey("qty"), "a desensitized field takes no total");
		assertEquals(100, cache.getProgress(pageId));
	}

	/**
	 * Rows arrive as b, a1, a; a1's pid "1" is a's rowid, so the tree order expected below puts a1
	 * after its parent a, while b and a keep their input order.
	 */
	public static class TreeListPlugin extends AbstractReportListDataPlugin {
		@Override
		public DataSet query(ReportQueryParam queryParam, Object selectedObj) {
			List<Object[]> rows = List.of(new Object[] { "b", "0", "2" }, new Object[] { "a1", "1", "3" },
					new Object[] { "a", "0", "1" });
			return Algo.create("test").createDataSet(rows.iterator(), RowMetaFactory.createRowMeta(
					new String[] { "name", "pid", "rowid" }, new DataType[] { DataType.StringType, DataType.StringType, DataType.StringType }));
		}
	}

	@Test
	void treeStyleListInTreeOrder() {
		ReportQueryParam queryParam = new ReportQueryParam();
		queryParam.setTreeReportList(true);
		ReportTaskResult rs = cache.getReportTaskResult(query(task(TreeListPlugin.class, col(new ReportColumn(), "name", false)), queryParam), CTRL);
		// Tree-list mode adds pid, isgroupnode and rowid after fseq, ahead of the task's only
		// column.
		assertEquals(List.of("fseq", "pid", "isgroupnode", "rowid", "name"), keys(rs));
		assertEquals(List.of("b", "a", "a1"), values(rs.getResultId(), "name"));
		assertEquals(List.of(1, 2, 3), values(rs.getResultId(), "fseq"));
	}

	/**
	 * Without a plugin, the data source rpt_sale is queried and filter items are bound to its
	 * fields by key through ReportFilterField. The item "other" is bound to rpt_other, not the
	 * data source, and the expected result is S2 alone.
	 */
	@Test
	void queryDataSourceWithFilter() {
		ReportTaskParam param = task(null, col(new ReportColumn(), "number", true), col(new ReportColumn(), "customer", true),
				col(new ReportColumn(), "amount", true));
		param.setQueryDataSource("rpt_sale");
		ReportQueryParam queryParam = new ReportQueryParam();
		// The customer filter value is the rpt_customer object whose primary key is 2.
		queryParam.getFilter().addFilterItem("cust", BusinessDataReader.load(new Object[] { 2L },
				EntityMetadataCache.getDataEntityType("rpt_customer"), false)[0], "=");
		queryParam.getFilter().addFilterItem("amt", "6", "<");
		queryParam.getFilter().addFilterItem("other", "x", "=");
		List<ReportFilterField> fields = queryParam.getReportFilterFieldConfig().getReportFilterFields();
		fields.add(new ReportFilterField("cust", "rpt_sale", "customer", ""));
		fields.add(new ReportFilterField("amt", "rpt_sale", "amount", ">"));
		fields.add(new ReportFilterField("other", "rpt_other", "number", ""));
		ReportTaskResult rs = cache.getReportTaskResult(query(param, queryParam), CTRL);
		assertEquals(List.of("S2"), values(rs.getResultId(), "number"));
		// Index 2 is customer (fseq, number, customer, amount), whose column gets rpt_customer as
		// its entity.
		assertEquals("rpt_customer", rs.getReportColumnList().get(2).getEntityId());
	}

	/**
	 * qty is a field of rpt_bill bound to the filter key lineqty; only bill X-2 has a qty of 7.
	 */
	@Test
	void queryDataSourceFilteredOnAnEntryField() {
		ReportTaskParam param = task(null, col(new ReportColumn(), "number", true));
		param.setQueryDataSource("rpt_bill");
		ReportQueryParam queryParam = new ReportQueryParam();
		queryParam.getFilter().addFilterItem("lineqty", 7, "=");
		queryParam.getReportFilterFieldConfig().getReportFilterFields().add(new ReportFilterField("lineqty", "rpt_bill", "qty", ""));
		assertEquals(List.of("X-2"), values(cache.getReportTaskResult(query(param, queryParam), CTRL).getResultId(), "number"));
	}

	/**
	 * Sets progress to 60 mid-query; the root's text is the task's otherParam, and the one child
	 * names the root's id "1" as parent.
	 */
	public static class TreePlugin extends AbstractReportTreeDataPlugin {
		@Override
		public List<TreeNode> query(ReportQueryParam queryParam, String otherParam) {
			getProgressRecorder().setProgress(60);
			TreeNode root = new TreeNode("", "1", otherParam);
			root.getChildren().add(new TreeNode("1", "2", "child"));
			return List.of(root);
		}
	}

	@Test
	void treeReport() {
		ReportTaskParam param = task(TreePlugin.class);
		param.setReportTree(true);
		param.setOtherParam("root");
		pageId = query(param, new ReportQueryParam());
		TreeNode root = cache.getReportTreeModel(pageId).getNodes().get(0);
		assertEquals("root", root.getText());
		assertEquals("child", root.getChildren().get(0).getText());
		// The service finishes at 100 although the plugin stopped at 60.
		assertEquals(100, cache.getProgress(pageId));
	}

	/**
	 * queryBatchBy caches every customer id ordered by id and sets two ids per batch. query then
	 * reads only the current batch's slice, from index × count: batch 1 reads rows 2 and 3. It
	 * returns the sales of those customers.
	 */
	public static class BatchPlugin extends AbstractReportListDataPlugin {
		@Override
		public DataSet queryBatchBy(ReportQueryParam queryParam) {
			queryParam.byBatchInfo().setCountPerBatch(2);
			return ORM.create().queryDataSet("test", "rpt_customer", "id", null, "id");
		}

		@Override
		public DataSet query(ReportQueryParam queryParam, Object selectedObj) {
			ReportBatchQueryInfo info = queryParam.byBatchInfo();
			List<Object> ids = values(Algo.getCacheDataSet(info.getBatchByDataSetCacheId())
					.toDataSet(info.getCurrentBatchIndex() * info.getCountPerBatch(), info.getCountPerBatch()), "id");
			return ORM.create().queryDataSet("test", "rpt_sale", "number", new QFilter[] { new QFilter("customer", "in", ids) }, "number");
		}
	}

	@Test
	void largeDataInBatches() {
		pageId = query(task(BatchPlugin.class, col(new ReportColumn(), "number", false)), new ReportQueryParam());
		ReportTaskResult rs = cache.getReportTaskResult(pageId, CTRL);
		// A batch query yields the batch result type, and the cache flags the page as large data.
		assertTrue(rs instanceof ReportByBatchTaskResult && cache.isLargeData(pageId));
		assertEquals(List.of("S1", "S2", "S3"), values(rs.getResultId(), "number"));
		// Batch 1 comes back as the cache id of its data set; batch 2 finds no ids left and
		// returns null.
		Object second = DispatchServiceHelper.invokeBOSService("bos", "ReportService", "doQueryByBatch", pageId, CTRL, 1);
		assertEquals(List.of("S4"), values((String) second, "number"));
		assertNull(DispatchServiceHelper.invokeBOSService("bos", "ReportService", "doQueryByBatch", pageId, CTRL, 2));
	}

	/**
	 * Declares only a String constructor, so the class has no no-argument constructor; errors()
	 * expects plugin initialization to fail for it.
	 */
	public static class BrokenPlugin extends SalePlugin {
		public BrokenPlugin(String arg) {
		}
	}

	/**
	 * Asserts that running the query throws a KDException whose message contains the given text;
	 * the full message is shown when it does not.
	 */
	static void fails(ReportTaskParam param, ReportQueryParam queryParam, String message) {
		KDException e = assertThrows(KDException.class, () -> query(param, queryParam));
		assertTrue(e.getMessage().contains(message), e.getMessage());
	}

	@Test
	void errors() {
		fails(null, new ReportQueryParam(), "缓存失效导致无法展示数据");
		// An unknown page asked for a batch returns null directly from the service implementation
		// rather than throwing.
		assertNull(new kd.bos.mservice.report.ReportServiceImpl().doQueryByBatch("nopage", CTRL, 1));
		fails(task(BrokenPlugin.class), new ReportQueryParam(), "报表查询插件初始化异常");
		ReportQueryParam queryParam = new ReportQueryParam();
		// A table-head filter value that is not a number for the decimal amount column; the
		// expected message quotes "12x".
		queryParam.getFilter().getTableHeadFilterItems().add(new FilterItemInfo("amount", "12x", "="));
		fails(task(SalePlugin.class, sum("amount")), queryParam, "“12x”不是有效的数字");

		// Neither plugin class nor data source is set; pageId now names this failed page.
		fails(task(null), new ReportQueryParam(), "没有设置报表数据源插件或没有设置报表数据源");
		// The cached exception text holds the full stack trace, not just the message, and progress
		// still reaches 100 after a failure.
		assertTrue(cache.getExcptionMsg(pageId).contains("KDBizException"), "the whole stack trace is kept");
		assertEquals(100, cache.getProgress(pageId));
	}
}
