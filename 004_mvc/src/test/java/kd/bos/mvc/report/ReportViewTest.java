/*
 * Drives ReportView as a client would: opening report forms, filter-panel and fast-filter
 * searches, tree-node and left-list clicks, async queries polled through the progress bar, Excel
 * and PDF export, column configuration, field permissions, virtual paging and closing. Tests see
 * results only through the client actions the view has queued, read by actions, calls and shown. A
 * bare actions(view) call drains the earlier ones, so the next read holds only the next step's
 * actions. Nested plugins control timing with a sleep, one-shot latches and a semaphore, so a test
 * can act while an async query is still running. Some tests insert setting, permission or currency
 * rows into the base database first.
 */
package kd.bos.mvc.report;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.RowMetaFactory;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.print.PaperSetting;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.AbstractReportTreeDataPlugin;
import kd.bos.entity.report.DecimalReportColumn;
import kd.bos.entity.report.ReportCacheManager;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.filter.FilterContainer;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.ProgressBar;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportForm;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.ReportTree;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

class ReportViewTest {

	@BeforeAll
	static void context() {
		// Reuses the request context of ReportServiceTest.
		ReportServiceTest.context();
	}

	/** Sales filtered by the filter panel's items and fast filter, and by the customer of a tree node or left list row. */
	public static class SaleQuery extends AbstractReportListDataPlugin {
		@Override
		public DataSet query(ReportQueryParam queryParam, Object selectedObj) {
			List<QFilter> filters = new ArrayList<>();
			queryParam.getFilter().getFilterItems().forEach(i -> filters.add(new QFilter(i.getPropName(), i.getCompareType(), i.getValue())));
			if (queryParam.getFilter().getFastFilter() != null) {
				filters.addAll(queryParam.getFilter().getFastFilter().getFastQFilters());
			}
			if (selectedObj != null) {
				Object id = selectedObj;
				if (selectedObj instanceof DynamicObject) {
					DynamicObject selected = (DynamicObject) selectedObj;
					id = selected.containsProperty("customer") ? selected.getDynamicObject("customer").getPkValue() : selected.getPkValue();
				}
				filters.add(new QFilter("customer", "=", Long.valueOf(id.toString())));
			}
			return ORM.create().queryDataSet("test", "rpt_sale", "number, customer, amount", filters.toArray(new QFilter[0]), "number");
		}
	}

	/** Slow enough for the progress bar to find the query running. */
	public static class SlowSaleQuery extends SaleQuery {
		@Override
		public DataSet query(ReportQueryParam queryParam, Object selectedObj) {
			try {
				// A fixed 100 ms delay before the real query.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// Restores the interrupt flag and still runs the query.
				Thread.currentThread().interrupt();
			}
			return super.query(queryParam, selectedObj);
		}
	}

	public static class FailingQuery extends SlowSaleQuery {
		@Override
		public DataSet query(ReportQueryParam queryParam, Object selectedObj) {
			super.query(queryParam, selectedObj);
			// Runs the slow query first so the failure comes while the task is visibly running;
			// asyncQueryShownByTheProgressListener expects this message.
			throw new KDBizException("sales store offline");
		}
	}

	public static class CustomerQuery extends AbstractReportListDataPlugin {
		@Override
		public DataSet query(ReportQueryParam queryParam, Object selectedObj) {
			// Customer ids aliased as customer, so a clicked left-list row carries the customer
			// property that SaleQuery reads.
			return ORM.create().queryDataSet("test", "rpt_customer", "id as customer", null, "id");
		}
	}

	public static class CustomerTree extends AbstractReportTreeDataPlugin {
		@Override
		public List<TreeNode> query(ReportQueryParam queryParam, String otherParam) {
			// Node 9 has no sales, which gives the empty list checked in the tree test.
			return List.of(new TreeNode(null, "1", "Alpha"), new TreeNode(null, "2", "Beta"), new TreeNode(null, "9", "Nobody"));
		}
	}

	/** 105 sales of 1 each, their amounts totalled. */
	public static class HundredSales extends AbstractReportListDataPlugin {
		/**
		 * 105 rows, each with amount 1, so the amount total is 105.
		 */
		@Override
		public DataSet query(ReportQueryParam queryParam, Object selectedObj) {
			List<Object[]> rows = new ArrayList<>();
			for (int i = 1; i <= 105; i++) {
				rows.add(new Object[] { "N" + i, BigDecimal.ONE });
			}
			return Algo.create("test").createDataSet(rows.iterator(), RowMetaFactory.createRowMeta(new String[] { "number", "amount" },
					new DataType[] { DataType.StringType, DataType.BigDecimalType }));
		}

		@Override
		public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) {
			DecimalReportColumn amount = ReportServiceTest.sum("amount");
			amount.setScale(1);
			return List.of(ReportServiceTest.col(new ReportColumn(), "number", false), amount);
		}
	}

	/** Sales held, once entered, until the test lets the opening query or a fast filter's on. */
	public static class HeldSaleQuery extends SaleQuery {
		/**
		 * entered is released once per query that starts, so each acquire waits for one more query
		 * to begin. The opening query (no fast filter) waits on opening, and the fast-filter
		 * search waits on searched. Either wait ends after 5 seconds even if nobody counts the
		 * latch down, and the query runs anyway.
		 */
		static final Semaphore entered = new Semaphore(0);
		static final CountDownLatch opening = new CountDownLatch(1);
		static final CountDownLatch searched = new CountDownLatch(1);

		@Override
		public DataSet query(ReportQueryParam queryParam, Object selectedObj) {
			entered.release();
			try {
				(queryParam.getFilter().getFastFilter() == null ? opening : searched).await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return super.query(queryParam, selectedObj);
		}
	}

	/** Sales held until the test lets them on. */
	public static class GatedSaleQuery extends SaleQuery {
		/**
		 * One-shot gate released only by exportBeforeTheFirstResultIsBlank; once counted down it
		 * stays open.
		 */
		static final CountDownLatch gate = new CountDownLatch(1);

		@Override
		public DataSet query(ReportQueryParam queryParam, Object selectedObj) {
			try {
				gate.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return super.query(queryParam, selectedObj);
		}
	}

	/**
	 * The plugin override and the async flag are set before loadData, because loadData runs the
	 * opening query. A null plugin keeps the form's own list plugin.
	 */
	static ReportView open(String formId, Class<?> plugin, boolean asyn) {
		ReportShowParameter parameter = new ReportShowParameter();
		parameter.setFormId(formId);
		ReportView view = new ReportView();
		view.initialize(parameter);
		if (plugin != null) {
			view.getReportList().setReportPluginClassName(plugin.getName());
		}
		((ReportForm) view.getRootControl()).setAsynQuery(asyn);
		view.loadData();
		return view;
	}

	/** The client actions of the view so far, by action name or control method. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> actions(ReportView view) {
		Map<String, Object> actions = new HashMap<>();
		for (Map<String, Object> action : view.getClientProxy().getActionResult()) {
			Object param = action.get("param");
			if (param instanceof Map && ((Map<String, Object>) param).containsKey("methodname")) {
				Object[] args = (Object[]) ((Map<String, Object>) param).get("args");
				actions.put((String) ((Map<String, Object>) param).get("methodname"), args.length == 0 ? null : args[0]);
			} else {
				actions.put((String) action.get("action"), param);
			}
		}
		return actions;
	}

	/** The sale numbers of the grid the actions show. */
	@SuppressWarnings("unchecked")
	static List<Object> shown(Map<String, Object> actions) {
		List<Object> numbers = new ArrayList<>();
		((List<List<Object>>) ((Map<String, Object>) actions.get("initGrid")).get("rows")).forEach(r -> numbers.add(r.get(1)));
		return numbers;
	}

	/** The first argument of each control method the view sends, by control key and method name. */
	static Map<String, Object> calls(ReportView view) {
		Map<String, Object> calls = new HashMap<>();
		for (Map<String, Object> action : view.getClientProxy().getActionResult()) {
			if (action.get("param") instanceof Map && ((Map<?, ?>) action.get("param")).containsKey("methodname")) {
				Map<?, ?> param = (Map<?, ?>) action.get("param");
				Object[] args = (Object[]) param.get("args");
				calls.put(param.get("key") + "." + param.get("methodname"), args.length == 0 ? null : args[0]);
			}
		}
		return calls;
	}

	/**
	 * A filter-panel item matching sales whose customer number equals the given value.
	 */
	static void search(ReportView view, String customer) {
		FilterContainer filter = view.getFilterContainer();
		filter.search(Map.of("customfilter", List.of(Map.of("fieldName", "customer.number", "compareType", "=", "value", customer))));
	}

	/**
	 * Waits until the cache reports progress 100 for the page, then polls the progress bar once,
	 * which is when the view sends the result or error to the client.
	 */
	static void awaitQuery(ReportView view) throws InterruptedException {
		ReportCacheTest.await(100, () -> ReportCacheManager.getInstance().getCache().getProgress(view.getPageId()));
		((ProgressBar) view.getControl("progressbarap")).onProgress();
	}

	@Test
	void openingQueriesAndSearchShowsFilteredRows() {
		ReportView view = open("rpt_sale", null, false);
		Map<String, Object> opened = actions(view);
		assertEquals(List.of("S1", "S2", "S3", "S4"), shown(opened));
		// The first caption is the sequence column's; number is captioned "No.".
		assertEquals(List.of("序号", "No.", "customer", "amount"), ((Map<?, ?>) opened.get("initGrid")).get("columns"));
		search(view, "C2");
		assertEquals(List.of("S2", "S3"), shown(actions(view)));
		assertFalse(view.getControlFilters().getOtherFilterValues().isEmpty());
	}

	@Test
	void treeShowsNodesAndNodeClickQueriesTheList() {
		ReportView view = open("rpt_saletree", null, false);
		// The tree and left-list forms show data only after refresh.
		view.refresh();
		Map<String, Object> shown = actions(view);
		assertEquals(3, ((List<?>) shown.get("setNodes")).size());
		assertEquals(List.of("S1"), shown(shown), "the first node has the focus");
		ReportTree tree = view.getReportTree();
		tree.treeNodeClick("2");
		assertEquals(List.of("S2", "S3"), shown(actions(view)));
		tree.treeNodeClick("9");
		assertEquals(List.of(), shown(actions(view)), "a node of no customer empties the list");
	}

	@Test
	void leftListRowClickQueriesTheList() {
		ReportView view = open("rpt_salebycustomer", null, false);
		view.refresh();
		assertEquals(List.of("S1"), shown(actions(view)), "the first customer's sales");
		view.getLeftList().rowClick(2);
		assertEquals(List.of("S2", "S3"), shown(actions(view)));
	}

	@Test
	void asyncQueryShownByTheProgressListener() throws InterruptedException {
		ReportView view = open("rpt_sale", SlowSaleQuery.class, true);
		// An async opening starts the progress bar instead of sending rows.
		assertTrue(actions(view).containsKey("start"));
		awaitQuery(view);
		Map<String, Object> done = actions(view);
		assertEquals(List.of("S1", "S2", "S3", "S4"), shown(done));
		assertTrue(done.containsKey("stop"));

		view = open("rpt_sale", FailingQuery.class, true);
		awaitQuery(view);
		Map<String, Object> failed = actions(view);
		assertTrue(((Map<?, ?>) failed.get("showErrMessage")).get("msg").toString().contains("sales store offline"));
		// After a failed async query the searching flag is reset and the cached exception text is
		// cleared.
		assertEquals("false", view.getPageCache().get("isReportSearching"));
		assertNull(ReportCacheManager.getInstance().getCache().getExcptionMsg(view.getPageId()));
	}

	@Test
	void queryWhileAnotherRunsAsksThenRunsOnYes() throws InterruptedException {
		ReportView view = open("rpt_sale", SlowSaleQuery.class, true);
		((ProgressBar) view.getControl("progressbarap")).onProgress();
		ReportCacheTest.await(100, () -> ReportCacheManager.getInstance().getCache().getProgress(view.getPageId()));
		actions(view);
		// The fast filter "amm" is matched against number and customer name; only S4 matches.
		view.getFilterContainer().search(Map.of("fastfilter", List.of(Map.of("fieldName", List.of("number", "customer.name"), "value", List.of("amm")))));
		Map<?, ?> confirm = (Map<?, ?>) actions(view).get("showConfirm");
		assertEquals("ReportSearchCallBack", confirm.get("callBackId"));
		view.confirmCallBack("ReportSearchCallBack", MessageBoxResult.Yes);
		awaitQuery(view);
		assertEquals(List.of("S4"), shown(actions(view)));
	}

	@Test
	void excelExportReadsBackWithTheRows() throws Exception {
		ReportView view = open("rpt_sale", null, false);
		search(view, "C2");
		// The exportexcel operation runs first, and the export itself comes from exportExcel; the
		// download URL carries the temp file id after "id=".
		view.invokeOperation("exportexcel");
		actions(view);
		view.exportExcel();
		Map<String, Object> exported = actions(view);
		String fileId = ((String) exported.get("download")).split("id=")[1];
		// The sessionless cache keeps a check record for the file id, holding the permission item
		// the download is checked against.
		assertTrue(CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(null).get("ReportTempFileCheckId:" + fileId)
				.toString().contains("\"permissionItemId\":\"4730fc9f000004ae\""));
		try (InputStream in = TempFileCache.getInputStream((String) exported.get("download"));
				XSSFWorkbook book = new XSSFWorkbook(in)) {
			List<String> rows = new ArrayList<>();
			for (Row row : book.getSheetAt(0)) {
				// Sheet row 0 is the header. Cells 1 and 2 hold number and customer, with the
				// customer written by name; cell 3 of row 2 holds S3's amount.
				rows.add(row.getCell(1).getStringCellValue() + "|" + row.getCell(2).getStringCellValue());
			}
			assertEquals(List.of("No.|customer", "S2|Beta", "S3|Beta"), rows);
			assertEquals(5.25, book.getSheetAt(0).getRow(2).getCell(3).getNumericCellValue());
		}
	}

	@Test
	void exportBeforeTheFirstResultIsBlank() throws InterruptedException {
		ReportView view = open("rpt_sale", GatedSaleQuery.class, true);
		actions(view);
		// Before the gated first query returns there is no result, so Excel export queues nothing
		// and PDF export returns an empty string.
		view.exportExcel();
		assertEquals("", view.exportPdf(new PaperSetting()));
		assertEquals(Map.of(), actions(view), "no download and no notice");
		// Releasing the gate lets the held opening query finish and show every sale.
		GatedSaleQuery.gate.countDown();
		awaitQuery(view);
		assertEquals(List.of("S1", "S2", "S3", "S4"), shown(actions(view)));
	}

	@Test
	void largeDataExportReachesItsDownload() throws Exception {
		// BatchPlugin makes the page large data, so export runs as a task tracked by the view's
		// progress. Polling the bar after it reaches 100 sends the download and resets the
		// exporting flag.
		ReportView view = open("rpt_sale", ReportServiceTest.BatchPlugin.class, false);
		assertTrue(view.isLargeData());
		view.exportExcel();
		ReportCacheTest.await(100, view::getProgress);
		((ProgressBar) view.getControl("progressbarap")).onProgress();
		String url = (String) actions(view).get("download");
		assertEquals("false", view.getPageCache().get("isReportExporting"));
		try (InputStream in = TempFileCache.getInputStream(url); XSSFWorkbook book = new XSSFWorkbook(in)) {
			// One header row plus S1–S3 from batch 0 and S4 from batch 1.
			assertEquals(5, book.getSheetAt(0).getPhysicalNumberOfRows(), "the head and every batch's rows");
		}
	}

	@Test
	void configureHidesTheColumnsSavedHidden() {
		// A saved user setting, keyed by form, control and "reportcolumnsmap", marks amount as
		// hidden for user 1.
		DB.execute(DBRoute.base, "insert into t_bas_usersetting (fuserid, fkey, fvalue) values (?, ?, ?)", 1L,
				"rpt_sale_reportlistap_reportcolumnsmap", SerializationUtils.serializeToBase64(new HashMap<>(Map.of("amount", true))));
		ReportView view = open("rpt_sale", null, false);
		// configurereport passes the columns serialized in Base64 as the operation option variable
		// reportcolumns, with the saved hidden flag applied.
		assertNotNull(view.invokeOperation("configurereport"));
		@SuppressWarnings("unchecked")
		List<ReportColumn> passed = (List<ReportColumn>) SerializationUtils.deSerializeFromBase64(
				view.getFormOperate().getOption().getVariableValue("reportcolumns"));
		assertTrue(passed.get(2).isHide());
		view.refresh();
		assertEquals(List.of("序号", "No.", "customer"), ((Map<?, ?>) actions(view).get("initGrid")).get("columns"));
	}

	@Test
	void updateViewHidesFieldsTheUserMayNotRead() {
		ReportView view = open("rpt_sale", null, false);
		// A field-control row for customer on rpt_sale; updateView hides it and refresh drops it
		// from the grid. The finally block deletes the row so later tests still see customer.
		DB.execute(DBRoute.base, "insert into t_perm_fieldctrl values (?, ?, ?, ?)", 1L, "bos", "rpt_sale", "customer");
		try {
			actions(view);
			view.updateView();
			assertArrayEquals(new String[] { "customer" }, (Object[]) ((Map<?, ?>) actions(view).get("setVisible")).get("keys"));
			view.refresh();
			assertEquals(List.of("序号", "No.", "amount"), ((Map<?, ?>) actions(view).get("initGrid")).get("columns"));
		} finally {
			DB.execute(DBRoute.base, "delete from t_perm_fieldctrl where fentitynum = ?", "rpt_sale");
		}
	}

	@Test
	void queryDataSourceShowsADateIndexCurrencyColumnAndFastFilters() {
		// Currency ids 1 and 2 are given numbers; the rpt_bill grid shows each bill's currency
		// number, read through its date-index column.
		DB.execute(DBRoute.base, "merge into t_bd_currency key (fid) values (?, ?), (?, ?)", 1L, "CNY", 2L, "USD");
		ReportView view = open("rpt_bill", null, false);
		assertEquals(List.of(List.of(1, "X-1", "CNY"), List.of(2, "X-2", "USD"), List.of(3, "X-3", "CNY")),
				((Map<?, ?>) actions(view).get("initGrid")).get("rows"));
		view.getFilterContainer().search(Map.of("fastfilter", List.of(Map.of("fieldName", List.of("number"), "value", List.of("X-1")))));
		assertEquals(List.of("X-1"), shown(actions(view)));
		// The custom filter (number not X-1) and the fast filter on currency id 1 both apply: X-1
		// and X-2 drop out, leaving X-3.
		view.getFilterContainer().search(Map.of("customfilter", List.of(Map.of("fieldName", "number", "compareType", "<>", "value", "X-1")),
				"fastfilter", List.of(Map.of("fieldName", List.of("currency"), "value", List.of("1")))));
		assertEquals(List.of("X-3"), shown(actions(view)));
	}

	@Test
	void gridPagesOnRequestWithTotalsAndTreeRowChildren() {
		ReportView view = open("rpt_sale", HundredSales.class, false);
		Map<?, ?> grid = (Map<?, ?>) actions(view).get("initGrid");
		// The first page holds 100 of the 105 rows, while total and summary cover all 105.
		assertEquals(100, ((List<?>) grid.get("rows")).size());
		assertEquals(105, grid.get("total"));
		assertEquals(Map.of("amount", new BigDecimal("105.0")), grid.get("summary"));
		ReportList list = view.getReportList();
		// Asking for 100 rows from index 100 returns the last five. The page cache records the
		// requested start and length, 100 each, not the five returned.
		list.getVirtualData(100, 100, null);
		assertEquals(List.of("N101", "N102", "N103", "N104", "N105"), shown(Map.of("initGrid", actions(view).get("setVirtualData"))));
		assertEquals("100", view.getPageCache().get("lastGetVirtualDataStartIndex"));
		assertEquals("100", view.getPageCache().get("lastGetVirtualDataLength"));

		// The list is switched to TreeListPlugin in tree-list mode with a text name column, then
		// refreshed. getVirtualData with parent "1" then returns only row a's single child a1.
		list.setReportPluginClassName(ReportServiceTest.TreeListPlugin.class.getName());
		ReportColumn name = ReportServiceTest.col(new ReportColumn(), "name", false);
		name.setFieldType("text");
		list.getColumns().add(name);
		view.getQueryParam().setTreeReportList(true);
		view.refresh();
		actions(view);
		list.getVirtualData(0, 10, "1");
		List<?> children = (List<?>) ((Map<?, ?>) actions(view).get("setVirtualData")).get("rows");
		assertEquals(1, children.size());
		assertTrue(((List<?>) children.get(0)).contains("a1"));
	}

	@Test
	void linkedListsQueriedInlineOnAnAsyncFormAndFirstLeftRowSelected() throws InterruptedException {
		// On an async tree form the linked list is queried inline, so rows come without waiting
		// for progress. The left-list form still needs awaitQuery, after which the left list's
		// first row is selected and the main list shows that customer's sales.
		ReportView view = open("rpt_saletree", null, true);
		view.refresh();
		assertEquals(List.of("S1"), shown(actions(view)));
		view.getReportTree().treeNodeClick("2");
		assertEquals(List.of("S2", "S3"), shown(actions(view)));

		view = open("rpt_salebycustomer", null, true);
		view.refresh();
		awaitQuery(view);
		Map<String, Object> shown = calls(view);
		assertEquals(List.of(1), ((Map<?, ?>) shown.get("reportllistap.initGrid")).get("selRows"));
		assertEquals(List.of("S1"), shown(Map.of("initGrid", shown.get("reportlistap.initGrid"))));
		assertEquals("false", view.getPageCache().get("isReportSearching"));
		view.getLeftList().rowClick(2);
		assertEquals(List.of("S2", "S3"), shown(actions(view)));

		// A synchronous open selects the same first left row.
		view = open("rpt_salebycustomer", null, false);
		view.refresh();
		assertEquals(List.of(1), ((Map<?, ?>) calls(view).get("reportllistap.initGrid")).get("selRows"));
	}

	@Test
	void largeDataExportAfterAnAsyncQueryReachesItsDownload() throws Exception {
		ReportView view = open("rpt_sale", ReportServiceTest.BatchPlugin.class, true);
		// The async opening query must finish before the large-data export task is started.
		awaitQuery(view);
		actions(view);
		view.exportExcel();
		ReportCacheTest.await(100, view::getProgress);
		((ProgressBar) view.getControl("progressbarap")).onProgress();
		assertNotNull(actions(view).get("download"));
	}

	@Test
	void supersededAsyncQueryLeavesTheNewQueryRunning() throws InterruptedException {
		ReportView view = open("rpt_sale", HeldSaleQuery.class, true);
		// Waits until the opening query has entered and holds, then records its task id.
		HeldSaleQuery.entered.acquire();
		String first = view.getPageCache().get("taskId");
		ProgressBar bar = view.getControl("progressbarap");
		bar.onProgress();
		view.getFilterContainer().search(Map.of("fastfilter", List.of(Map.of("fieldName", List.of("number", "customer.name"), "value", List.of("amm")))));
		// Confirming Yes starts a second query while the first is still held; the next acquire
		// waits for it to enter.
		view.confirmCallBack("ReportSearchCallBack", MessageBoxResult.Yes);
		HeldSaleQuery.entered.acquire();
		// Lets the first query finish and waits for its task to reach 100. The following poll must
		// not show its rows, because the page now follows the second task.
		HeldSaleQuery.opening.countDown();
		ReportCacheTest.await(100, () -> ScheduleServiceHelper.queryTask(first).getProgress());
		actions(view);
		bar.onProgress();
		assertFalse(actions(view).containsKey("initGrid"), "the new query still runs");
		// Releases the search query, whose fast filter "amm" leaves S4.
		HeldSaleQuery.searched.countDown();
		awaitQuery(view);
		assertEquals(List.of("S4"), shown(actions(view)));
	}

	@Test
	void searchThatThrowsLeavesThePageFreeToSearch() {
		ReportView view = open("rpt_sale", null, false);
		// The row event throws only for a two-row result. The C2 search (S2, S3) fails, but the C1
		// search that follows must still run and show S1.
		view.addPlugin(new AbstractReportFormPlugin() {
			@Override
			public void processRowData(String gridPK, DynamicObjectCollection rowData, ReportQueryParam queryParam) {
				if (rowData.size() == 2) {
					throw new KDBizException("row event failed");
				}
			}
		});
		assertThrows(KDBizException.class, () -> search(view, "C2"));
		search(view, "C1");
		assertEquals(List.of("S1"), shown(actions(view)));
	}

	@Test
	void pluginDefaultsReachTheFilterPanelAndTheFirstQuery() {
		ReportShowParameter parameter = new ReportShowParameter();
		parameter.setFormId("rpt_sale");
		ReportView view = new ReportView();
		view.initialize(parameter);
		// Added before loadData so the default filter item reaches both the filter panel's default
		// value and the opening query.
		view.addPlugin(new AbstractReportFormPlugin() {
			@Override
			public void initDefaultQueryParam(ReportQueryParam queryParam) {
				queryParam.getFilter().addFilterItem("customer.number", "C2", "=");
			}
		});
		view.loadData();
		Map<String, Object> opened = actions(view);
		assertEquals("C2", ((List<Map<?, ?>>) ((Map<?, ?>) opened.get("setFilterConfig")).get("columns")).get(0).get("defaultValue"));
		assertEquals(List.of("S2", "S3"), shown(opened));
	}

	@Test
	void closingThePageReleasesTheViewAndItsLists() {
		ReportView view = open("rpt_sale", null, false);
		// Closing removes the view from the session and the list's task result from the report
		// cache.
		view.close();
		assertNull(SessionManager.getCurrent().getView(view.getPageId()));
		assertNull(ReportCacheManager.getInstance().getCache().getReportTaskResult(view.getPageId(), "reportlistap"));
	}
}
