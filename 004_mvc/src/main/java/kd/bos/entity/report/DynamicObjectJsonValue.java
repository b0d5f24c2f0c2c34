package kd.bos.entity.report;

import java.io.Serializable;

/**
 * Dynamic objects as JSON, with the entity that reads them back.
 */
public class DynamicObjectJsonValue implements Serializable {

	private static final long serialVersionUID = 1L;
	private String entityId;
	private String[] data;

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public String[] getData() {
		return data;
	}

	public void setData(String[] data) {
		this.data = data;
	}
}
