/*
 * Carries an event to RuleContainer.raise: its type decides how rules are looked up, the rows are
 * what the rules run on, and the entity type or changed property narrows the lookup. The type and
 * rows are fixed at construction.
 */
package kd.bos.entity.rule;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.datamodel.RaiseEventType;
import kd.bos.entity.datamodel.RowDataEntity;

/**
 * The event that raises rules: its type, the rows it happened on and the entity or changed field.
 */
public class RaiseEventSource {

	private final RaiseEventType raiseEventType;
	private final List<RowDataEntity> dataEntities;
	private IDataEntityType dataEntityType;
	private IDataEntityProperty property;

	/**
	 * For entity events; the property stays null.
	 */
	public RaiseEventSource(RaiseEventType raiseEventType, List<RowDataEntity> dataEntities,
			IDataEntityType dataEntityType) {
		this.raiseEventType = raiseEventType;
		this.dataEntities = dataEntities;
		this.dataEntityType = dataEntityType;
	}

	/**
	 * For field changes; the property must not be null, because its parent is read to become the
	 * event's entity type.
	 */
	public RaiseEventSource(RaiseEventType raiseEventType, List<RowDataEntity> dataEntities,
			IDataEntityProperty property) {
		this.raiseEventType = raiseEventType;
		this.dataEntities = dataEntities;
		this.property = property;
		this.dataEntityType = property.getParent();
	}

	public RaiseEventType getRaiseEventType() {
		return raiseEventType;
	}

	public List<RowDataEntity> getDataEntities() {
		return dataEntities;
	}

	public IDataEntityType getDataEntityType() {
		return dataEntityType;
	}

	/** The changed field, for a FieldChanged event. */
	public IDataEntityProperty getProperty() {
		return property;
	}
}
