/*
 * Checks that BOSExpression collects variables and evaluates them on an entry row of
 * test_formbill. Through a RowDataModel set to row 0, header fields and entryentity fields are
 * read together.
 */
package kd.bos.entity.formula;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

class BOSExpressionTest {

	@Test
	void evaluatesOnEntryRowWithHeaderFields() {
		MainEntityType type = EntityMetadataCache.getDataEntityType("test_formbill");
		DynamicObject bill = new DynamicObject(type);
		bill.set("billtype", "B");
		bill.set("amount", new BigDecimal("10.5"));
		DynamicObject row = bill.getDynamicObjectCollection("entryentity").addNew();
		row.set("qty", 3);
		RowDataModel model = new RowDataModel("entryentity", type);
		model.setRowContext(row, 0);
		ExpressionContext ctx = new ExpressionContext(model);

		// Mixed-case AND and and, the <> operator and = null all parse, and the entryentity prefix
		// stays on the variable as written.
		BOSExpression expr = new BOSExpression("billtype = 'B' AND entryentity.qty > 2 and amount <> 0 and note = null");
		assertEquals(Set.of("billtype", "entryentity.qty", "amount", "note"), expr.getVars());
		assertEquals(Boolean.TRUE, CalcExprParser.getExpressionValue(expr, ctx, null));
		// qty is 3, so 3 * 2 >= 7 is false; billtype is B, not the quoted A=B, so the Or is false,
		// and the = inside the quotes does not split the comparison.
		assertEquals(Boolean.FALSE, CalcExprParser.getExpressionValue(new BOSExpression("qty * 2 >= 7 Or billtype == \"A=B\""), ctx, null));
		assertEquals(Boolean.TRUE, CalcExprParser.getExpressionValue(new BOSExpression("1=1"), ctx, null));
		assertEquals(Boolean.TRUE, CalcExprParser.getExpressionValue(new BOSExpression("isNull(note)"), ctx, java.util.Objects.class));
		assertTrue(new BOSExpression("billtype = = 'B'").isError());
	}
}
