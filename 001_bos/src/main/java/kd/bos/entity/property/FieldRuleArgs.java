package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.RaiseEventType;

/**
 * What a field's rules are asked for: its entity, the field, the event and the bill status.
 */
public class FieldRuleArgs {

	private final String entityKey;
	private final IDataEntityProperty property;
	private final RaiseEventType raiseEventType;
	private final String billStatus;

	public FieldRuleArgs(String entityKey, IDataEntityProperty property, RaiseEventType raiseEventType,
			String billStatus) {
		this.entityKey = entityKey;
		this.property = property;
		this.raiseEventType = raiseEventType;
		this.billStatus = billStatus;
	}

	public String getEntityKey() {
		return entityKey;
	}

	public IDataEntityProperty getProperty() {
		return property;
	}

	public RaiseEventType getRaiseEventType() {
		return raiseEventType;
	}

	public String getBillStatus() {
		return billStatus;
	}
}
