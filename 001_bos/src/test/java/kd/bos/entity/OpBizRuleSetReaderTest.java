/*
 * Tests OpBizRuleSetReader against rows inserted directly into the rule set table and its entry
 * table. It covers reading rule names for an entity and an operation key, and loading rule set
 * objects with their entries by filter, both directly and through loadFromCache.
 */
package kd.bos.entity;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;

class OpBizRuleSetReaderTest {

	@BeforeAll
	static void context() {
		RequestContext.getOrCreate().setAccountId("acct");
	}

	/**
	 * Inserts one rule set header and one entry per operation key. Entry ids are id * 100 + i, and
	 * fseq starts at 0, so id 1 with two keys gives entries 100 and 101.
	 */
	static void ruleSet(long id, String entity, String rule, String... ops) {
		DB.execute(DBRoute.basedata, "insert into t_bas_opbizruleset (fid, fobjecttype, fopbizrule) values (?, ?, ?)", id,
				entity, rule);
		for (int i = 0; i < ops.length; i++) {
			DB.execute(DBRoute.basedata,
					"insert into t_bas_opbizrulesetentry (fentryid, fid, fseq, foperationkey) values (?, ?, ?, ?)",
					id * 100 + i, id, i, ops[i]);
		}
	}

	@Test
	void rulesOfTheOperation() {
		ruleSet(1, "bill_a", "ruleA", "save", "submit");
		ruleSet(2, "bill_a", "ruleB", "SAVE");
		ruleSet(3, "bill_a", " ", "save");
		ruleSet(4, "bill_a", "ruleA", "save");
		ruleSet(5, "bill_a", "ruleC", "audit");
		ruleSet(6, "bill_b", "ruleD", "save");
		// Two rules are expected. ruleA from sets 1 and 4 counts once, ruleB matches although its
		// key is "SAVE", the blank rule of set 3 is dropped, and sets 5 and 6 differ in operation
		// or in entity.
		List<String> rules = OpBizRuleSetReader.getOpBizRuleSet("bill_a", "save");
		assertEquals(2, rules.size());
		assertTrue(rules.containsAll(List.of("ruleA", "ruleB")));
		// An empty entity id, or a null operation key, yields an empty list.
		assertTrue(OpBizRuleSetReader.getOpBizRuleSet("", "save").isEmpty());
		assertTrue(OpBizRuleSetReader.getOpBizRuleSet("bill_a", null).isEmpty());

		// The next read must include a rule set added after the first read.
		ruleSet(7, "bill_a", "ruleE", "save");
		rules = OpBizRuleSetReader.getOpBizRuleSet("bill_a", "save");
		assertEquals(3, rules.size());
		assertTrue(rules.contains("ruleE"));
	}

	@Test
	void loadWithEntries() {
		ruleSet(11, "bill_c", "ruleX", "save", "delete");
		List<DynamicObject> objs = OpBizRuleSetReader.load(new QFilter[] { new QFilter("objecttype", "=", "bill_c") });
		assertEquals(1, objs.size());
		assertEquals("ruleX", objs.get(0).getString("opbizrule"));
		// Entries come back in fseq order, matching the order of the keys given.
		assertEquals(List.of("save", "delete"), objs.get(0).getDynamicObjectCollection("entryentity").stream()
				.map(row -> row.getString("operationkey")).collect(java.util.stream.Collectors.toList()));
		// The filter may follow a path into the entry entity; set 11 is found by its delete entry.
		assertEquals(1, OpBizRuleSetReader.loadFromCache(
				new QFilter[] { new QFilter("entryentity.operationkey", "=", "delete") }).size());
	}
}
