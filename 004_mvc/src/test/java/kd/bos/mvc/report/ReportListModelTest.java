/*
 * Tests ReportListModel through a ReportList on a View built for each test. open shows form
 * rpt_saleform, optionally sets a report plugin class, and adds the columns number, customer and
 * an amount sum with scale 1. A test then submits a query and pages rows with getRowData, and
 * numbers renders each row as number#fseq. The tests cover inline and async queries, batch
 * loading, tree children, selected rows, expired cached results and data source classes.
 */
package kd.bos.mvc.report;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.*;
import kd.bos.entity.report.ds.DataSource;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.ORM;
import kd.bos.report.IReportView;
import kd.bos.report.ReportForm;
import kd.bos.report.ReportList;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.report.plugin.ReportViewPluginProxy;

class ReportListModelTest {

	static final IReportCache cache = ReportCacheManager.getInstance().getCache();

	@BeforeAll
	static void context() {
		ReportServiceTest.context();
	}

	/** The report screen's part that the list uses. */
	static class View extends FormView implements IReportView {
		@Override
		public boolean isAsynQuery() {
			// The async flag is read from the root ReportForm, which the async test sets before
			// submitting.
			return ((ReportForm) getRootControl()).isAsynQuery();
		}

		@Override
		protected FormViewPluginProxy createPluginProxy() {
			return new ReportViewPluginProxy();
		}
	}

	public static class RowPlugin extends AbstractReportFormPlugin {
		/**
		 * The list is static and never cleared, so assertions look only at its last entries.
		 */
		static final List<String> pages = new ArrayList<>();

		@Override
		public void processRowData(String gridPK, DynamicObjectCollection rowData, ReportQueryParam queryParam) {
			pages.add(gridPK + ":" + rowData.size());
		}
	}

	View view;
	ReportList list;
	ReportListModel model;

	/**
	 * Must run before a test touches view, list or model.
	 */
	void open(Class<?> plugin) {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("rpt_saleform");
		view = new View();
		view.initialize(parameter);
		list = view.getControl(ReportServiceTest.CTRL);
		if (plugin != null) {
			list.setReportPluginClassName(plugin.getName());
		}
		DecimalReportColumn amount = ReportServiceTest.sum("amount");
		amount.setScale(1);
		list.getColumns().addAll(List.of(ReportServiceTest.col(new ReportColumn(), "number", false),
				ReportServiceTest.col(new ReportColumn(), "customer", false), amount));
		model = (ReportListModel) list.getReportModel();
	}

	static List<String> numbers(DynamicObjectCollection rows) {
		List<String> list = new ArrayList<>();
		rows.forEach(row -> list.add(row.getString("number") + "#" + row.getInt("fseq")));
		return list;
	}

	@Test
	void inlineQueryPagedWithReferencesAndPluginEvent() {
		open(null);
		assertNull(model.getOtherQueryParam(), "no task yet");
		// The "node1" given at submit is what getOtherQueryParam returns afterwards. The plugin
		// sees pages of 3 rows and then 1 row.
		list.submitTask(new ReportQueryParam(), "node1");
		DynamicObjectCollection first = model.getRowData(0, 3);
		assertEquals(List.of("S1#1", "S2#2", "S3#3"), numbers(first));
		DynamicObject customer = first.get(1).getDynamicObject("customer");
		assertEquals("Beta", customer.getString("name"));
		assertEquals(List.of("S4#4"), numbers(model.getRowData(3, 3)));
		assertEquals(List.of("reportlistap:3", "reportlistap:1"), RowPlugin.pages.subList(RowPlugin.pages.size() - 2, RowPlugin.pages.size()));
		// The amount total comes back with one decimal place because of setScale(1) in open.
		assertEquals(new BigDecimal("42.8"), model.formatSummaryValue().get("amount"));
		assertEquals("node1", model.getOtherQueryParam());
	}

	@Test
	void asyncQueryReachesFullProgressThenRows() throws InterruptedException {
		open(null);
		((ReportForm) view.getRootControl()).setAsynQuery(true);
		list.submitTask(new ReportQueryParam(), null);
		// A task id in the page cache shows the query was dispatched. Rows are read only after
		// progress reaches 100, waiting about five seconds at most.
		assertNotNull(view.getPageCache().get("taskId"));
		ReportCacheTest.await(100, () -> cache.getProgress(view.getPageId()));
		assertEquals(List.of("S1#1", "S2#2", "S3#3", "S4#4"), numbers(model.getRowData(0, 10)));
	}

	@Test
	void largeDataPageCrossesBatchBorder() {
		open(ReportServiceTest.BatchPlugin.class);
		list.submitTask(new ReportQueryParam(), null);
		// Paging from row 2 crosses into a second batch. A start of 5 lies past the 4 loaded rows,
		// so that page is empty.
		assertEquals(List.of("S3#3", "S4#4"), numbers(model.getRowData(2, 2)));
		ReportByBatchTaskResult cached = (ReportByBatchTaskResult) cache.getReportTaskResult(view.getPageId(), list.getKey());
		assertEquals(4, cached.getBatchLoadInfo().getLoadedRowCount(), "the batch read is kept for later pages");
		assertTrue(model.getRowData(5, 2).isEmpty());
	}

	@Test
	void childrenOfATreeStyleListRow() {
		open(ReportServiceTest.TreeListPlugin.class);
		ReportColumn name = ReportServiceTest.col(new ReportColumn(), "name", false);
		name.setFieldType("text");
		list.getColumns().add(name);
		ReportQueryParam queryParam = new ReportQueryParam();
		// getRowData with "1" returns that row's children, and the name column added above
		// supplies "a1".
		queryParam.setTreeReportList(true);
		list.submitTask(queryParam, null);
		DynamicObjectCollection children = model.getRowData(0, 10, "1");
		assertEquals(1, children.size());
		assertEquals("a1", children.get(0).getString("name"));
	}

	@Test
	void onlyWithSelectedRows() {
		open(null);
		list.submitTask(new ReportQueryParam(), null);
		// selRows [2, 4] select S2 and S4, matching fseq, even though the key's case differs from
		// reportlistap. selectAllRows with notSelRows [1] keeps S2 to S4.
		view.getPageCache().put("controlstates", "{\"ReportListAp\": {\"selRows\": [2, 4]}}");
		assertEquals(List.of("S2#2", "S4#4"), numbers(model.getRowData(0, 10, true)));
		view.getPageCache().put("controlstates", "{\"reportlistap\": {\"selectAllRows\": true, \"notSelRows\": [1]}}");
		assertEquals(List.of("S2#2", "S3#3", "S4#4"), numbers(model.getRowData(0, 10, true)));
		list.clearEntryState();
		assertTrue(model.getRowData(0, 10, true).isEmpty());
	}

	@Test
	void expiredDataSetQueriedAgainThenClosedListFails() {
		open(null);
		list.submitTask(new ReportQueryParam(), null);
		// The cache now points to a result id "expired", and the model's own result is cleared.
		// The next read therefore goes through the cache and runs the query again.
		cache.setReportTaskResult(view.getPageId(), list.getKey(), new ReportTaskResult("expired", new ArrayList<>()));
		model.setReportTaskResult(null);
		assertEquals(List.of("S1#1", "S2#2"), numbers(model.getRowData(0, 2)));

		list.close();
		KDBizException e = assertThrows(KDBizException.class, () -> model.getRowData(0, 10));
		assertEquals("缓存失效导致无法展示数据，请刷新或重新查询。", e.getMessage());
	}

	public static class BillSource implements DataSource {
		/**
		 * The constructor arguments are ignored. getDataSet queries rpt_bill's number ordered by
		 * number.
		 */
		public BillSource(ReportQueryParam queryParam, Object selectedObj) {
		}

		@Override
		public DataSet getDataSet() {
			return ORM.create().queryDataSet("test", "rpt_bill", "number", null, "number");
		}

		@Override
		public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) {
			return columns;
		}
	}

	@Test
	void dataSourceClassAndColumnTypesOfTheForm() {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("rpt_bill");
		view = new View();
		view.initialize(parameter);
		list = view.getControl("sourcelistap");
		list.submitTask(new ReportQueryParam(), null);
		// The same form holds three lists: sourcelistap reads through BillSource, taglistap gives
		// one row per tag (X-2 appears twice, with tags 1 and 3), and amountlistap totals 42.75.
		assertEquals(List.of("X-1#1", "X-2#2", "X-3#3"), numbers(list.getReportModel().getRowData(0, 10)));

		list = view.getControl("taglistap");
		list.submitTask(new ReportQueryParam(), null);
		List<String> tags = new ArrayList<>();
		list.getReportModel().getRowData(0, 10).forEach(row -> tags.add(row.getString("number") + ":"
				+ row.getDynamicObjectCollection("tags").get(0).get("fbasedataid_id")));
		assertEquals(List.of("X-1:2", "X-2:1", "X-2:3", "X-3:2"), tags);

		list = view.getControl("amountlistap");
		list.submitTask(new ReportQueryParam(), null);
		assertEquals(Map.of("amount", new BigDecimal("42.75")), ((ReportListModel) list.getReportModel()).formatSummaryValue());
	}
}
