package kd.bos.permission.model;

/**
 * One object of a batch permission check: its id and the organisations it belongs to.
 */
public class CheckDimObjParam {

	private Object id;
	private Long dimensionOrg;
	private Long assistDimensionOrg;

	public Object getId() {
		return id;
	}

	public void setId(Object id) {
		this.id = id;
	}

	public Long getDimensionOrg() {
		return dimensionOrg;
	}

	public void setDimensionOrg(Long dimensionOrg) {
		this.dimensionOrg = dimensionOrg;
	}

	public Long getAssistDimensionOrg() {
		return assistDimensionOrg;
	}

	public void setAssistDimensionOrg(Long assistDimensionOrg) {
		this.assistDimensionOrg = assistDimensionOrg;
	}
}
