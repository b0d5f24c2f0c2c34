/*
 * Tests FunctionPermValidator against seeded t_perm_userperm and t_perm_datarule rows, with a
 * fresh user for each test. Bills are either saved and reloaded, or built new in memory. Each run
 * follows the call order described on AbstractValidator. Errors are gathered by bill primary key,
 * and new bills appear under 0L, the key ExtendedDataEntitySet gives them.
 */
package kd.bos.service.operation.validate;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.validate.ValidateContext;
import kd.bos.exception.KDBizException;
import kd.bos.orm.ORM;

class FunctionPermValidatorTest {

	static final String ADD = "47156aff000000ac";
	static final String NO_RIGHT = "无“权限单”的“保存”权限，请联系管理员。";
	static final String NO_RULE = "不能保存。您没有【权限单】【新增】的数据规则权限，请联系管理员。";
	static final MainEntityType TYPE = EntityMetadataCache.getDataEntityType("test_permbill");
	/**
	 * One counter supplies user ids, row ids and bill ids, so the values never collide within a
	 * run.
	 */
	static long nextId = 100;
	long user;

	@BeforeEach
	void user() {
		// A fresh user per test keeps grants and rules made by other tests from applying.
		user = ++nextId;
		RequestContext.getOrCreate().setUserId(String.valueOf(user));
	}

	void grant(long org) {
		DB.execute(DBRoute.base, "insert into t_perm_userperm (fid, fuserid, fdimtype, fdimid, fappid, fentitytypeid, "
				+ "fpermitemid) values (?, ?, 'DIM_ORG', ?, 'test', 'test_permbill', ?)", ++nextId, user, org, ADD);
	}

	void rule(String script) {
		DB.execute(DBRoute.base, "insert into t_perm_datarule (fid, fuserid, fentitytypeid, fpermitemid, frule) "
				+ "values (?, ?, 'test_permbill', ?, ?)", ++nextId, user, ADD, script);
	}

	/** Bills saved to the database and loaded as the operation service loads them. */
	static DynamicObject[] saved(long org, int... amounts) {
		Object[] ids = new Object[amounts.length];
		for (int i = 0; i < amounts.length; i++) {
			ids[i] = ++nextId;
			// Merge keeps a single organisation row per id even when several bills share that id.
			DB.execute(DBRoute.basedata, "merge into t_test_permorg (fid, fnumber) key (fid) values (?, ?)", org, "org" + org);
			DB.execute(DBRoute.basedata, "insert into t_test_permbill (fid, fbillno, forgid, famount) values (?, ?, ?, ?)",
					ids[i], "B" + ids[i], org, amounts[i]);
		}
		return BusinessDataReader.load(ids, TYPE, true);
	}

	/** A new bill with entry rows of those quantities. */
	static DynamicObject created(int... qtys) {
		DynamicObject bill = new DynamicObject(TYPE);
		bill.set("amount", BigDecimal.ONE);
		for (int qty : qtys) {
			bill.getDynamicObjectCollection("entryentity").addNew().set("qty", qty);
		}
		return bill;
	}

	/** New bills saved and loaded again as the operation service loads them. */
	static DynamicObject[] stored(DynamicObject... bills) {
		// Saving assigns the primary keys that are then used to reload the bills.
		ORM.create().save(TYPE, bills);
		return BusinessDataReader.load(Arrays.stream(bills).map(DynamicObject::getPkValue).toArray(), TYPE, true);
	}

	/** Does the operation service's part and returns the fatal errors by bill primary key. */
	static Map<Object, String> validate(String dimFldKey, OperateOption option, DynamicObject... bills) {
		ValidateContext ctx = new ValidateContext(TYPE, TYPE, "save", "保存", option, new ExtendedDataEntitySet(bills));
		ctx.setDimFldKey(dimFldKey);
		FunctionPermValidator validator = new FunctionPermValidator();
		validator.setValidateContext(ctx);
		validator.preparePropertys();
		validator.initializeConfiguration();
		validator.setDataEntities(ctx.getExtendedDataEntitySet().FindByEntityKey(validator.getEntityKey()));
		validator.validate();
		Map<Object, String> errors = new HashMap<>();
		// Several errors on one bill are concatenated, so a doubled message fails the equality
		// asserts.
		validator.getValidateResult().forEach(e -> errors.merge(e.getPkValue(), e.getMessage(), (a, b) -> a + b));
		return errors;
	}

	@Test
	void saveWithPermissionAndNoDataRulePasses() {
		grant(1);
		assertTrue(validate("org", OperateOption.create(), saved(1, 10, 20)).isEmpty());
	}

	@Test
	void withoutFunctionPermissionEveryBillFails() {
		grant(1);
		DynamicObject[] bills = saved(1, 10, 20);
		// Switches to a user with no grant after the bills are saved.
		RequestContext.get().setUserId(String.valueOf(++nextId));
		Map<Object, String> errors = validate(null, OperateOption.create(), bills);
		assertEquals(Map.of(bills[0].getPkValue(), NO_RIGHT, bills[1].getPkValue(), NO_RIGHT), errors);
	}

	@Test
	void batchCheckFailsOnlyTheBillOfTheOrgNotGranted() {
		grant(1);
		DynamicObject granted = saved(1, 10)[0];
		DynamicObject other = saved(2, 10)[0];
		// Only org 1 is granted, so only the bill of org 2 is expected to fail.
		assertEquals(Map.of(other.getPkValue(), NO_RIGHT), validate("org", OperateOption.create(), granted, other));
	}

	@Test
	void dataRuleFailsOneBillOfTwo() {
		grant(0);
		// Both bills are in org1, so the amount decides: 50 fails and 200 passes.
		rule("amount > 100 and org.number = 'org1'");
		DynamicObject[] bills = saved(1, 50, 200);
		assertEquals(Map.of(bills[0].getPkValue(), NO_RULE), validate(null, OperateOption.create(), bills));
	}

	@Test
	void billPassesWhenOneOfItsRowsMatches() {
		grant(0);
		rule("entryentity.qty > 5");
		// This bill has a row with qty 9 above 5, so it passes. The next bill, with rows 1 and 2,
		// has no such row.
		Map<Object, String> errors = validate(null, OperateOption.create(), created(1, 9));
		assertTrue(errors.isEmpty());
		errors = validate(null, OperateOption.create(), created(1, 2));
		assertEquals(Map.of(0L, NO_RULE), errors);
		// saved bills: checked by key through the permission service
		DynamicObject[] bills = stored(created(1, 9), created(1, 2));
		// After saving, the second bill (rows 1 and 2) is expected to fail under its own key.
		assertEquals(Map.of(bills[1].getPkValue(), NO_RULE), validate(null, OperateOption.create(), bills));
	}

	@Test
	void ruleOnAnEmptySubEntryIsEvaluatedOnTheEntryRows() {
		grant(0);
		rule("amount > 0 or subentryentity.subqty > 5");
		// The bill has one entry row but no sub-entry rows, and amount is 1, so a pass is
		// expected.
		assertTrue(validate(null, OperateOption.create(), created(1)).isEmpty());
		// no entry rows either: the bill itself fails
		assertEquals(Map.of(0L, NO_RULE), validate(null, OperateOption.create(), created()));
	}

	@Test
	void newBillIsCheckedAgainstItsOrg() {
		grant(1);
		DynamicObject org = new DynamicObject(EntityMetadataCache.getDataEntityType("test_permorg"));
		org.set("id", 2L);
		DynamicObject bill = created(9);
		bill.set("org", org);
		// Org id 2 has no grant, so the new bill fails under 0L. Changing the id to 1 makes it
		// pass.
		assertEquals(Map.of(0L, NO_RIGHT), validate("org", OperateOption.create(), bill));
		org.set("id", 1L);
		assertTrue(validate("org", OperateOption.create(), bill).isEmpty());
	}

	@Test
	void ruleNamingAMissingFieldIsASyntaxError() {
		grant(0);
		rule("nofield = 1");
		KDBizException e = assertThrows(KDBizException.class,
				() -> validate(null, OperateOption.create(), created(1)));
		// Expects the exception message to quote the rule and name the missing field.
		assertEquals("权限单-保存，数据规则的表达式(nofield = 1)：字段nofield不存在", e.getMessage());
	}

	@Test
	void skips() {
		// The rule "1!=1" is never true, and this user has no grant.
		rule("1!=1");
		DynamicObject[] bills = saved(1, 10);
		OperateOption option = OperateOption.create();
		option.setVariableValue("ishasright", "true");
		// With ishasright set, only the data rule error is expected.
		assertEquals(Map.of(bills[0].getPkValue(), NO_RULE), validate(null, option, bills));
		option.setVariableValue("skipCheckDataPermission", "true");
		// Adding skipCheckDataPermission is expected to remove that error as well.
		assertTrue(validate(null, option, bills).isEmpty());

		RequestContext.get().setUserId("-1");
		// User id -1 is expected to pass even with no grant and a failing rule.
		assertTrue(validate("org", OperateOption.create(), bills).isEmpty());
	}
}
