/*
 * Tests the hot tips service end to end against a local resource centre that serves a temporary
 * JSON file of tips. Syncing stores the tips in t_bas_hottips and a sync time in
 * t_bas_hottips_syncinfo, and getHotTips answers a page's tips, later from the cache. start runs
 * once to fill the request context, the app settings and the sync URL. Before each test, clean
 * empties both tables and the cache, re-enables tips and serves three tips. The helpers build
 * tips, open pages and read back what was stored.
 */
package kd.bos.service.tips;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.open.res.ResourceCentre;
import kd.bos.service.ServiceFactory;

class HotTipsServiceTest {

	/**
	 * Shared by all tests and removed in stop after the server is closed.
	 */
	static Path tipsFile;
	static ResourceCentre centre;
	final IHotTipsService service = ServiceFactory.getService(IHotTipsService.class);

	@BeforeAll
	static void start() throws Exception {
		RequestContext rc = RequestContext.getOrCreate();
		rc.setAccountId("acct");
		rc.setTenantId("tenant");
		rc.setGlobalSessionId("session");
		// Both the app apply service and the server's signature check read these two settings, so
		// a sync only succeeds while both are set.
		System.setProperty("thirdapp.clientid", "tips-client");
		System.setProperty("thirdapp.secret", "tips-secret");
		tipsFile = Files.createTempFile("tips", ".json");
		centre = ResourceCentre.start(tipsFile);
		// Points the service's sync at the local server instead of a remote endpoint.
		System.setProperty("bos.hottips.sync.url", centre.getUrl());
	}

	@AfterAll
	static void stop() throws Exception {
		centre.close();
		Files.deleteIfExists(tipsFile);
	}

	@BeforeEach
	void clean() throws Exception {
		DB.execute(DBRoute.basedata, "delete from t_bas_hottips");
		DB.execute(DBRoute.basedata, "delete from t_bas_hottips_syncinfo");
		// Without this, tips cached by an earlier test would still be answered after the tables
		// are emptied.
		service.clearHotTipsCache();
		// tipsTurnedOffByTheTenant sets this tenant key ("tenant" plus "bos.hottips.on") and
		// leaves it set; removing it brings back the default for the other tests.
		System.clearProperty("tenant.bos.hottips.on");
		// The formType decides the page: "1" tips appear on the sal_order form page and "2" tips
		// on its list page.
		serve(tip("sal_order", "billno", "1", "Bill number", "2024-01-01 10:00:00"),
				tip("sal_order", "customer", "1", "Customer", "2024-01-01 10:00:00"),
				tip("sal_order", "toolbarap", "2", "List toolbar", "2024-01-01 10:00:00"));
	}

	/**
	 * The server compares modifyTime to lastSyncTime as plain strings, so it must keep the
	 * "yyyy-MM-dd HH:mm:ss" form to sort correctly.
	 */
	static String tip(String formId, String controlId, String formType, String title, String modifyTime) {
		Map<String, Object> tip = new HashMap<>();
		tip.put("formId", formId);
		tip.put("controlId", controlId);
		tip.put("formType", formType);
		tip.put("version", "1.0");
		tip.put("modifyTime", modifyTime);
		tip.put("tips", Map.of("title", title));
		return SerializationUtils.toJsonString(tip);
	}

	/**
	 * Overwrites the whole file, so the next sync is offered only these tips.
	 */
	static void serve(String... tips) throws Exception {
		Files.writeString(tipsFile, "[" + String.join(",", tips) + "]");
	}

	/**
	 * Initializing a view gives the parameter the page id that getHotTips looks up.
	 */
	static String open(FormShowParameter parameter, String formId) {
		parameter.setFormId(formId);
		new FormView().initialize(parameter);
		return parameter.getPageId();
	}

	/**
	 * Reduces each tip to "formId/key title" and sorts the result, so assertions do not depend on
	 * the order of the answer.
	 */
	@SuppressWarnings("unchecked")
	static List<String> titles(List<Object> tips) {
		return tips.stream().map(t -> (Map<String, Object>) t)
				.map(t -> t.get("formId") + "/" + t.get("key") + " " + ((Map<String, Object>) t.get("tips")).get("title")).sorted()
				.collect(Collectors.toList());
	}

	/**
	 * Ordered by fkey so that tests can pick rows by index, for example billno before customer.
	 */
	static List<String> stored() {
		return DB.query(DBRoute.basedata, "select fformid, fkey, fformtype, ftipsdata from t_bas_hottips order by fkey", rs -> {
			List<String> rows = new ArrayList<>();
			while (rs.next()) {
				rows.add(rs.getString(1) + "/" + rs.getString(2) + "/" + rs.getString(3) + " " + rs.getString(4));
			}
			return rows;
		});
	}

	/**
	 * Null while no sync has been recorded.
	 */
	static Date syncTime() {
		return DB.query(DBRoute.basedata, "select fsynctime from t_bas_hottips_syncinfo", rs -> rs.next() ? rs.getTimestamp(1) : null);
	}

	@Test
	void syncSavesTheServedTipsAndRecordsTheTime() {
		service.syncTips(null);
		assertEquals(List.of("sal_order/billno/1 {\"title\":\"Bill number\"}", "sal_order/customer/1 {\"title\":\"Customer\"}",
				"sal_order/toolbarap/2 {\"title\":\"List toolbar\"}"), stored());
		assertNotNull(syncTime());
	}

	@Test
	void secondSyncReplacesAChangedTip() throws Exception {
		service.syncTips(null);
		// One minute ahead of now, so this modifyTime sorts after the time of the first sync and
		// the server serves the tip again.
		String later = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 60000));
		serve(tip("sal_order", "billno", "1", "Number of the bill", later),
				tip("sal_order", "customer", "1", "Customer", "2024-01-01 10:00:00"));
		service.syncTips(null);
		List<String> rows = stored();
		// toolbarap was not served this time yet still counts among the three rows, so a sync
		// replaces tips one by one and does not replace the whole table.
		assertEquals(3, rows.size());
		assertEquals("sal_order/billno/1 {\"title\":\"Number of the bill\"}", rows.get(0));

		serve(tip("sal_order", "billno", "1", "x".repeat(4000), later));
		// A 4000-character title cannot be stored; the sync throws and the rows saved earlier stay
		// as they were.
		assertThrows(KDException.class, () -> service.syncTips(null));
		assertEquals(rows, stored(), "a tip too long to store keeps the old ones");
	}

	@Test
	void tipsOfAFormPageAndAListPageThenFromTheCache() throws Exception {
		// The remark tip has no formType and still counts among the form page's tips.
		serve(tip("sal_order", "billno", "1", "Bill number", "2024-01-01 10:00:00"),
				tip("sal_order", "remark", null, "Remark", "2024-01-01 10:00:00"),
				tip("sal_order", "toolbarap", "2", "List toolbar", "2024-01-01 10:00:00"));
		service.syncTips(null);
		String formPage = open(new FormShowParameter(), "sal_order");
		ListShowParameter list = new ListShowParameter();
		list.setBillFormId("sal_order");
		String listPage = open(list, "bos_list");
		assertEquals(List.of("sal_order/billno Bill number", "sal_order/remark Remark"), titles(service.getHotTips(formPage)));
		assertEquals(List.of("sal_order/toolbarap List toolbar"), titles(service.getHotTips(listPage)));

		// With the rows gone, the unchanged counts below prove the answers now come from the
		// cache.
		DB.execute(DBRoute.basedata, "delete from t_bas_hottips");
		assertEquals(2, service.getHotTips(formPage).size());
		assertEquals(1, service.getHotTips(listPage).size());

		String later = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 60000));
		serve(tip("sal_order", "billno", "1", "Number of the bill", later));
		// A newer sync refreshes the form page's cached tips, while the list page still answers
		// its single tip.
		service.syncTips(null);
		assertEquals(List.of("sal_order/billno Number of the bill"), titles(service.getHotTips(formPage)));
		assertEquals(1, service.getHotTips(listPage).size());
	}

	@Test
	@SuppressWarnings("unchecked")
	void productAndVersionsAsked() {
		// A database version of "5.0" is reported padded to three parts, "5.0.0", as both the
		// cosmic and the business version.
		DB.execute(DBRoute.basedata, "insert into t_bas_dbversion (fversion) values (?)", "5.0");
		service.syncTips(null);
		Map<String, Object> in = (Map<String, Object>) SerializationUtils.fromJsonString(centre.getLastRequest(), Map.class).get("syncTipsParaIn");
		assertEquals(List.of("constellation", "5.0.0", "5.0.0", "acct"),
				List.of(in.get("product"), in.get("cosmicVersion"), in.get("bizVersion"), in.get("dataCenterId")));

		DB.execute(DBRoute.basedata, "insert into t_bas_industryversion (fproductnumber, fversion, fmodetype) values (?, ?, 1), (?, ?, 1)",
				"cosmic_bos", "5.0.12.3", "scm", "6.1");
		System.setProperty("license.modetype", "1");
		try {
			service.syncTips(null);
		} finally {
			// Cleared in finally so that later tests are back to mode 0 even if this sync fails.
			System.clearProperty("license.modetype");
		}
		in = (Map<String, Object>) SerializationUtils.fromJsonString(centre.getLastRequest(), Map.class).get("syncTipsParaIn");
		assertEquals(List.of("galaxy", "5.0.12", "6.1.0"), List.of(in.get("product"), in.get("cosmicVersion"), in.get("bizVersion")));
		// A second sync sends the time of the first one.
		assertNotNull(in.get("lastSyncTime"));
	}

	@Test
	void tipsTurnedOffByTheTenant() {
		System.setProperty("tenant.bos.hottips.on", "false");
		assertFalse(service.enableHotTips());
		// With tips switched off, the sync stores nothing and records no time.
		service.syncTips(null);
		assertTrue(stored().isEmpty());
		assertNull(syncTime());
	}

	@Test
	void failedAnswersRaiseTheirErrors() throws Exception {
		// Without the file the server answers status false with "no tips". The service raises this
		// as a KDException wrapped in a RuntimeException.
		Files.delete(tipsFile);
		RuntimeException e = assertThrows(RuntimeException.class, () -> service.syncTips(null));
		KDException cause = (KDException) e.getCause();
		assertEquals("bos-exception", cause.getErrorCode().getCode());
		assertTrue(cause.getMessage().contains("no tips"));
		assertTrue(stored().isEmpty());

		// Without a client id the app apply service answers error code "1", and the sync fails
		// before any request is sent.
		System.clearProperty("thirdapp.clientid");
		try {
			e = assertThrows(RuntimeException.class, () -> service.syncTips(null));
		} finally {
			// Restored so that later tests can sign their requests again.
			System.setProperty("thirdapp.clientid", "tips-client");
		}
		assertEquals("第三方应用参数申请中，获取申请参数失败，请稍后再试。", e.getCause().getMessage());
	}

	@Test
	void blankPageGivesNoTips() {
		// Both a blank page id and an unknown page id give an empty list and no error.
		assertTrue(service.getHotTips(" ").isEmpty());
		assertTrue(service.getHotTips("no-such-page").isEmpty());
	}
}
