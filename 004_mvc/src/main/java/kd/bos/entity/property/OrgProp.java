package kd.bos.entity.property;

/**
 * A reference to an organisation, with the organisation functions it may take.
 */
public class OrgProp extends BasedataProp {

	private String orgFunc;

	public String getOrgFunc() {
		return orgFunc;
	}
}
