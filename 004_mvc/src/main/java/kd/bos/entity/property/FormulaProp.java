package kd.bos.entity.property;

/**
 * A field whose value a formula over other fields gives.
 */
public class FormulaProp extends FieldProp {

	private String formula;

	public void setFormula(String formula) {
		this.formula = formula;
	}
}
