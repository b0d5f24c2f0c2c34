/*
 * Checks that CompareTypeModel carries its id, name, constant class and needInput flag into the
 * CompareType it creates. It also checks that each CompareTypeField it creates takes the model's
 * input type at that moment.
 */
package kd.bos.filter;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.CompareTypeField;
import kd.bos.entity.filter.CompareInputType;
import kd.bos.entity.filter.CompareType;

class CompareTypeModelTest {

	@Test
	void create() {
		CompareTypeModel model = new CompareTypeModel("67", new LocaleString("等于"), "text", "EqualsConstant");
		model.setNeedInput(true);
		CompareType type = model.createCompareType();
		assertEquals("67", type.getId());
		assertEquals("等于", type.getName().getLocaleValue());
		assertEquals("EqualsConstant", type.getContantClass());
		assertTrue(type.isNeedInput());
		// The created CompareType has no input type, while the model's default for fields is Text.
		assertNull(type.getInputType());
		assertEquals(CompareInputType.Text, model.createCompareTypeField().getCompareInputType());
		// Changing the model affects only fields created afterwards.
		model.setCompareInputType(CompareInputType.Select);
		CompareTypeField field = model.createCompareTypeField();
		assertEquals("67", field.getId());
		assertTrue(field.isNeedInput());
		assertEquals(CompareInputType.Select, field.getCompareInputType());
	}
}
