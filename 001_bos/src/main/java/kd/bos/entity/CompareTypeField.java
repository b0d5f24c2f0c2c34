package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.filter.CompareInputType;

/**
 * A compare type as the filter field of a form offers it; the value is typed in unless set
 * otherwise.
 */
public class CompareTypeField {

	private final String id;
	private final LocaleString name;
	private final String contantClass;
	private boolean needInput;
	private CompareInputType compareInputType = CompareInputType.Text;

	public CompareTypeField(String id, LocaleString name, String contantClass) {
		this.id = id;
		this.name = name;
		this.contantClass = contantClass;
	}

	public String getId() {
		return id;
	}

	public LocaleString getName() {
		return name;
	}

	public String getContantClass() {
		return contantClass;
	}

	public boolean isNeedInput() {
		return needInput;
	}

	public void setNeedInput(boolean needInput) {
		this.needInput = needInput;
	}

	public CompareInputType getCompareInputType() {
		return compareInputType;
	}

	public void setCompareInputType(CompareInputType compareInputType) {
		this.compareInputType = compareInputType;
	}
}
