/*
 * Tests the report cache returned by ReportCacheManager, using the context that ReportServiceTest
 * sets up. Each test works on its own page id, p1 to p5, so entries do not clash between tests.
 * The tests cover these cases: a task parameter holding a DynamicObject, a query parameter read
 * from a second local cache and then cleared, progress written from a scheduled task, results
 * dropped when the query id has changed, and a selected row rebuilt as an object.
 */
package kd.bos.mvc.report;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.IntSupplier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.algo.Algo;
import kd.bos.algo.CacheHint;
import kd.bos.algo.DataType;
import kd.bos.algo.RowMetaFactory;
import kd.bos.cache.ThreadCache;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.report.*;
import kd.bos.mvc.cache.PageCache;
import kd.bos.report.ReportSelectedRow;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.schedule.executor.JobClient;

class ReportCacheTest {

	static final IReportCache cache = ReportCacheManager.getInstance().getCache();

	@BeforeAll
	static void context() {
		ReportServiceTest.context();
	}

	static DynamicObject customer(long id) {
		return BusinessDataReader.load(new Object[] { id }, EntityMetadataCache.getDataEntityType("rpt_customer"), true)[0];
	}

	@Test
	void taskParamWithObjectParameter() {
		ReportTaskParam param = new ReportTaskParam();
		// Customer 2 is loaded from rpt_customer, and its name "Beta" must survive the round trip.
		param.setOtherParam(customer(2));
		cache.setReportTaskParam("p1", "list", param);
		DynamicObject back = (DynamicObject) cache.getReportTaskParam("p1", "list").getOtherParam();
		assertEquals("rpt_customer", back.getDataEntityType().getName());
		assertEquals(2L, back.getPkValue());
		assertEquals("Beta", back.getString("name"));
	}

	@Test
	void queryParamLocalAndDistributedThenClear() {
		ReportQueryParam queryParam = new ReportQueryParam();
		queryParam.setTreeReportList(true);
		cache.setReportQueryParam("p2", queryParam);
		assertTrue(cache.getReportQueryParam("p2").isTreeReportList());
		// Switching the account makes the read go through another local cache. The account is set
		// back to "acct" afterwards so later calls use the first one.
		RequestContext.get().setAccountId("acct2");
		assertTrue(cache.getReportQueryParam("p2").isTreeReportList(), "another local cache reads the distributed copy");
		RequestContext.get().setAccountId("acct");
		cache.setProgress("p2", 30);
		assertEquals(30, cache.getProgress("p2"));
		// Clearing restores a default query parameter, whose tree flag is false, and resets
		// progress to 0.
		cache.clear("p2", "list");
		assertFalse(cache.getReportQueryParam("p2").isTreeReportList());
		assertEquals(0, cache.getProgress("p2"));
	}

	/**
	 * Both latches start at one and are static, so ProgressTask pauses only while the test has not
	 * yet counted them down.
	 */
	static final CountDownLatch started = new CountDownLatch(1);
	static final CountDownLatch release = new CountDownLatch(1);

	public static class ProgressTask extends AbstractTask {
		@Override
		public void execute(RequestContext rc, Map<String, Object> params) {
			try {
				started.await(5, TimeUnit.SECONDS);
				// The progress written is the run-by user id, 40 from the test, cast to int.
				// ProgressTask never writes 100, so that value is written by something other than
				// this task.
				ReportCacheManager.getInstance().getCache().setProgress((String) params.get("pageId"), (int) rc.getCurrUserId());
				release.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	static void await(int expected, IntSupplier actual) throws InterruptedException {
		// Polls up to 100 times at 50 ms and then asserts on the last value read.
		for (int i = 0; i < 100 && actual.getAsInt() != expected; i++) {
			Thread.sleep(50);
		}
		assertEquals(expected, actual.getAsInt());
	}

	@Test
	void progressOfTheScheduledTask() throws InterruptedException {
		JobInfo job = new JobInfo();
		job.setJobType(JobType.REALTIME);
		job.setTaskClassname(ProgressTask.class.getName());
		job.setRunByUserId(40);
		job.setParams(Map.of("pageId", "p3"));
		// The dispatched task id is stored under "taskId" in p3's page cache, the same page whose
		// progress is then read.
		new PageCache("p3").put("taskId", JobClient.dispatch(job));
		started.countDown();
		await(40, () -> cache.getProgress("p3"));
		release.countDown();
		await(100, () -> cache.getProgress("p3"));
	}

	@Test
	void stoppedQueryKeepsNoResult() {
		// The page's query id q2 differs from the thread's q1, so the result is dropped and get
		// returns null. Once both are q2 the result is kept, and the thread value is reset to null
		// afterwards.
		new PageCache("p4").put("reportQueryId", "q2");
		ThreadCache.put("reportQueryId", "q1");
		cache.setReportTaskResult("p4", "list", new ReportTaskResult("r", new ArrayList<>()));
		assertNull(cache.getReportTaskResult("p4", "list"));
		ThreadCache.put("reportQueryId", "q2");
		cache.setReportTaskResult("p4", "list", new ReportTaskResult("r", new ArrayList<>()));
		assertEquals("r", cache.getReportTaskResult("p4", "list").getResultId());
		ThreadCache.put("reportQueryId", null);
	}

	static ReportColumn col(String key, String type, String entityId) {
		ReportColumn col = new ReportColumn();
		col.setFieldKey(key);
		col.setFieldType(type);
		col.setEntityId(entityId);
		return col;
	}

	@Test
	void selectedRowAsObjectOfTheReportRowType() {
		// Row index 1 is S8. Its customer 1 resolves to "Alpha" even though that column gives no
		// type or entity, while cust2 names rpt_customer and resolves to "Beta".
		List<Object[]> rows = List.of(new Object[] { "S9", 3L, 1L, "n1" }, new Object[] { "S8", 1L, 2L, "n2" });
		String cacheId = Algo.create("test").createDataSet(rows.iterator(), RowMetaFactory.createRowMeta(
				new String[] { "number", "customer", "cust2", "note" },
				new DataType[] { DataType.StringType, DataType.LongType, DataType.LongType, DataType.StringType }))
				.cache(CacheHint.getDefault()).getCacheId();
		List<AbstractReportColumn> cols = List.of(col("number", "text", null), col("customer", null, null),
				col("cust2", "basedata", "rpt_customer"), col("note", "text", null));
		cache.setReportTaskResult("p5", "list", new ReportTaskResult(cacheId, new ArrayList<>(cols)));
		ReportSelectedRow row = new ReportSelectedRow();
		row.setCtrlId("list");
		row.setRowIndex(1);
		row.setEntityId("rpt_sale");
		ReportTaskParam param = new ReportTaskParam();
		param.setOtherParam(row);

		DynamicObject obj = (DynamicObject) cache.getOtherQueryParam(param, "p5");
		assertEquals("S8", obj.getString("number"));
		assertEquals("Alpha", obj.getDynamicObject("customer").getString("name"));
		assertEquals("Beta", obj.getDynamicObject("cust2").getString("name"));
		assertEquals("n2", obj.getString("note"));
		// Rebuilding the row does not add the note column to rpt_sale's metadata.
		assertNull(EntityMetadataCache.getDataEntityType("rpt_sale").getProperty("note"), "the entity keeps its fields");
	}
}
