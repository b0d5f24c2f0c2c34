/*
 * Tests ListDataProvider against two tables created at class setup: four bills, each with one or
 * two entry lines. Every provider filters billno like "B%", so X004 never appears. provider wires
 * in the columns billno, currency, amount, tax and entryentity.qty, sorts by "weight desc, amount
 * desc", and takes a page id and group-by sum fields from each test. Distinct page ids keep the
 * cached totals of one test out of the others. Group-by totals run as a task that posts rows to
 * the root page's outbox, and sentRows waits for them there.
 */
package kd.bos.mvc.list;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.h2.engine.SessionLocal;
import org.h2.jdbc.JdbcConnection;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityItemTypes;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.list.SummaryResult;
import kd.bos.exception.KDBizException;
import kd.bos.msgjet.MsgSendFactory;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QFilter;

class ListDataProviderTest {

	static final MainEntityType TYPE = EntityMetadataCache.getDataEntityType("test_listbill");

	@BeforeAll
	static void data() {
		RequestContext rc = RequestContext.getOrCreate();
		rc.setAccountId("acct");
		// User "7" matches the row inserted into t_perm_fieldctrl below, together with app
		// testapp, entity test_listbill and field tax.
		rc.setUserId("7");
		DB.execute(DBRoute.base, "create table t_test_listbill (fid bigint, fbillno varchar(20), fcurrency varchar(10), "
				+ "famount decimal(19,2), ftax decimal(19,2), fweight decimal(19,3))");
		DB.execute(DBRoute.base, "create table t_test_listbillentry (fentryid bigint, fid bigint, fseq int, fqty int)");
		// Data as traced: B001 is 1000.00 with qtys 1 and 2, B002 is 50.50 with qty 3, B003 is
		// 20.00 with qty 4, and X004 is 999.00 with qty 5.
		bill(1, "B001", "CNY", "1000.00", "1", "2");
		bill(2, "B002", "USD", "50.50", "3");
		bill(3, "B003", "CNY", "20.00", "4");
		bill(4, "X004", "CNY", "999.00", "5");
		DB.execute(DBRoute.base, "insert into t_perm_fieldctrl values (7, 'testapp', 'test_listbill', 'tax')");
	}

	static void bill(long id, String no, String currency, String amount, String... qtys) {
		// Tax is the amount divided by ten (50.50 gives 5.05), and weight is always 1, so ordering
		// by weight alone ties every row.
		DB.execute(DBRoute.base, "insert into t_test_listbill values (?, ?, ?, ?, ?, ?)", id, no, currency,
				new BigDecimal(amount), new BigDecimal(amount).divide(BigDecimal.TEN), BigDecimal.ONE);
		for (int i = 0; i < qtys.length; i++) {
			DB.execute(DBRoute.base, "insert into t_test_listbillentry values (?, ?, ?, ?)", id * 10 + i, id, i,
					Integer.valueOf(qtys[i]));
		}
	}

	static List<ListField> fields(String... names) {
		List<ListField> fields = new ArrayList<>();
		for (String name : names) {
			ListField field = new ListField(name);
			// The regex must match the whole name, so only amount, tax and entryentity.qty get
			// summary 1.
			field.setSummary(name.matches("amount|tax|entryentity.qty") ? 1 : 0);
			fields.add(field);
		}
		return fields;
	}

	static ListDataProvider provider(String pageId, String... groupBySumFields) {
		ListDataProvider provider = new ListDataProvider(TYPE,
				fields("billno", "currency", "amount", "tax", "entryentity.qty"), fields("id"), fields());
		provider.setCustomListDataProvider(true);
		provider.addQFilters(new QFilter("billno", "like", "B%"));
		provider.setOrderByExpr("weight desc, amount desc");
		BillListContext context = new BillListContext();
		context.setPageId(pageId);
		context.setRootPageId("root-" + pageId);
		context.setAppId("testapp");
		// The fields are copied into an ArrayList because List.of returns an immutable list.
		context.setGroupBySumFields(new ArrayList<>(List.of(groupBySumFields)));
		provider.setBillListContext(context);
		return provider;
	}

	static List<String> billnos(DynamicObjectCollection rows) {
		return rows.stream().map(row -> row.getString("billno")).collect(Collectors.toList());
	}

	@Test
	void rowsOfFilteredOrderedList() {
		ListDataProvider provider = provider("rows");
		// the order keeps amount (a list field) only; the id query pages by bill
		assertEquals(List.of("B001", "B001", "B002"), billnos(provider.getData(0, 2)));
		assertEquals(List.of(1, 2, 3), provider.getData(0, 2).stream().map(r -> r.get("entryentity.qty"))
				.collect(Collectors.toList()));
		assertEquals(List.of("B003"), billnos(provider.getData(2, 2)));
		ListDataProvider sql = provider("rows");
		sql.setForceSqlQuery(true);
		// A forced SQL query pages by row, so the same page holds only B001's two lines.
		assertEquals(List.of("B001", "B001"), billnos(sql.getData(0, 2)));
		ListDataProvider unordered = provider("rows");
		unordered.setOrderByExpr("weight desc");
		unordered.getData(0, 10);
		// With weight as the only order key, the provider must not choose IdQuery.
		assertFalse(unordered.getQuery() instanceof kd.bos.list.query.impl.IdQuery);
	}

	@Test
	void capAndExport() {
		ListDataProvider provider = provider("cap");
		provider.getOrCreateBillListContext().setMaxReturnData(2);
		// A cap of two bills gives B001's two rows plus B002. Export ignores the cap and returns
		// all four rows of B001, B002 and B003.
		assertEquals(List.of("B001", "B001", "B002"), billnos(provider.getData(0, 10)));
		provider.setForExport(true);
		assertEquals(4, provider.getData(0, 10).size());
	}

	@Test
	void counts() {
		ListDataProvider provider = provider("count");
		provider.getOrCreateBillListContext().setMaxReturnData(2);
		// After capped data is read, the real and bill counts are 2 and the max count is 4. The
		// second getBillDataCount returns 3 after getMaxCount, so the order of these calls
		// matters.
		provider.getData(0, 10);
		assertEquals(2, provider.getRealCount());
		assertEquals(2, provider.getBillDataCount());
		assertTrue(provider.isExceedMaxCount());
		assertEquals(4, provider.getMaxCount());
		assertEquals(3, provider.getBillDataCount());
	}

	@Test
	void synchronousTotals() {
		ListDataProvider provider = provider("sum");
		// an entry filter: B001's two lines count its amount once, B003 drops out
		provider.addQFilters(new QFilter("entryentity.qty", "<>", 4));
		provider.getData(0, 10);
		// Traced: amount is 1000.00 + 50.50 = 1,050.50, tax is 100.00 + 5.05 = 105.05, and qty is
		// 1 + 2 + 3 = 6.
		Map<String, String> expected = Map.of("amount", "1,050.50", "tax", "105.05", "entryentity.qty", "6");
		assertEquals(expected, texts(provider.getSummaryResults()));
		assertNotNull(new PageCache("sum").get("billlistap_tfbd"));
		// read back from the page cache, in the user's format again
		assertEquals(expected, texts(provider.getSummaryResults()));
	}

	static List<String> names(List<SummaryResult> results) {
		return results.stream().map(SummaryResult::getFieldName).collect(Collectors.toList());
	}

	static Map<String, String> texts(List<SummaryResult> results) {
		Map<String, String> texts = new HashMap<>();
		for (SummaryResult result : results) {
			texts.put(result.getFieldName(), (String) result.createSummaryResultMap().get("text"));
		}
		return texts;
	}

	static JSONArray sentRows(String rootPageId) throws InterruptedException {
		List<String> outbox = MsgSendFactory.getOutbox(rootPageId);
		// Polls up to 100 times at 50 ms, about five seconds, and then reads the first message; an
		// outbox that is still empty makes get(0) throw.
		for (int i = 0; i < 100 && outbox.isEmpty(); i++) {
			Thread.sleep(50);
		}
		return (JSONArray) JSONPath.eval(JSON.parse(outbox.get(0)), "$[0].p[0].actions[0].p[0].args[0]");
	}

	@Test
	void groupByTotalsSentAndCached() throws Exception {
		ListDataProvider provider = provider("group", "amount", "tax");
		provider.addQFilters(new QFilter("entryentity.qty", "<>", 4));
		provider.getData(0, 10);
		// amount and tax go to the scheduler; the other totals come at once
		assertEquals(List.of("entryentity.qty"), names(provider.getSummaryResults()));
		JSONArray rows = sentRows("root-group");
		assertEquals(2, rows.size());
		JSONObject cny = rows.getJSONObject(0).getJSONObject("amount");
		assertEquals("CNY", cny.getString("groupValue"));
		// B003 is dropped by the qty filter, so the CNY group holds only B001's 1000.00.
		assertEquals(0, new BigDecimal("1000.00").compareTo(cny.getBigDecimal("value")));
		assertEquals("USD", rows.getJSONObject(1).getJSONObject("amount").getString("groupValue"));
		assertFalse(rows.getJSONObject(0).containsKey("tax"));
		assertEquals(2, JSON.parseArray(new PageCache("group").get("billlistap_FieldSumData_tax")).size());
		// cached now: no second dispatch, so no refusal either
		assertEquals(5, provider.getSummaryResults().size());
	}

	@Test
	void secondDispatchWithinTwoSecondsRefused() {
		// Both providers share the page id "often", which ties the second dispatch to the first.
		ListDataProvider first = provider("often", "amount", "weight");
		first.getData(0, 10);
		// weight has no currency: no job, a placeholder at once
		assertEquals(List.of("weight", "tax", "entryentity.qty"), names(first.getSummaryResults()));
		ListDataProvider second = provider("often", "tax");
		second.getData(0, 10);
		KDBizException e = assertThrows(KDBizException.class, second::getSummaryResults);
		assertEquals("GroupBySummaryLimited", e.getErrorCode().getCode());
		assertTrue(e.getMessage().startsWith("系统因操作频繁关闭合计"));
	}

	@Test
	void timedOutGroupByResult() throws Exception {
		QueryBuilder queryBuilder = new QueryBuilder();
		queryBuilder.setEntityName(TYPE.getName());
		queryBuilder.setGroupBy("currency");
		queryBuilder.setGroupBySumFields(List.of("amount", "tax"));
		// A timeout of zero seconds is set, and SumGroupTask runs directly on this thread with the
		// parameters it reads.
		queryBuilder.setTimeOutSecends(0);
		Map<String, Object> params = new HashMap<>();
		params.put("queryBuilder", queryBuilder);
		params.put("entityType", EntityItemTypes.toJsonString(TYPE));
		params.put("qfilters", List.of(new QFilter("billno", "like", "B%").toSerializedString()));
		params.put("rootPageId", "root-timeout");
		params.put("pageId", "timeout");
		params.put("controlKey", "billlistap");
		params.put("appId", "testapp");
		// While this thread holds the database, another cannot open a session: the sums are never in time.
		try (Connection con = DB.getConnection()) {
			synchronized (((SessionLocal) con.unwrap(JdbcConnection.class).getSession()).getDatabase()) {
				new SumGroupTask().execute(RequestContext.get(), params);
			}
		}
		JSONArray rows = sentRows("root-timeout");
		// Both sum fields come back marked TIMEOUT in the sent rows, and the cached tax data holds
		// the same status.
		assertEquals("TIMEOUT", rows.getJSONObject(0).getJSONObject("amount").getString("asyncStatus"));
		assertEquals("TIMEOUT", rows.getJSONObject(0).getJSONObject("tax").getString("asyncStatus"));
		assertTrue(new PageCache("timeout").get("billlistap_FieldSumData_tax").contains("TIMEOUT"));
	}
}
