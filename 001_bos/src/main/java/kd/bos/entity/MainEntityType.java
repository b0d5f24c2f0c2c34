package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * A bill or base data entity with its entries, as built from its metadata.
 */
public class MainEntityType extends EntityType {

	private String appId;
	private LocaleString displayName;

	public MainEntityType(String name) {
		super(name);
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public LocaleString getDisplayName() {
		return displayName;
	}

	public void setDisplayName(LocaleString displayName) {
		this.displayName = displayName;
	}

	/**
	 * The property of that name on this entity or on any of its entries.
	 */
	public IDataEntityProperty findProperty(String name) {
		for (DynamicObjectType type : getAllEntities().values()) {
			IDataEntityProperty property = type.getProperty(name);
			if (property != null) {
				return property;
			}
		}
		return null;
	}

	/**
	 * The fields of this entity and of its entries, by name.
	 */
	public Map<String, IDataEntityProperty> getAllFields() {
		Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
		for (DynamicObjectType type : getAllEntities().values()) {
			for (IDataEntityProperty property : type.getProperties()) {
				if (!(property instanceof DynamicCollectionProperty)) {
					fields.put(property.getName(), property);
				}
			}
		}
		return fields;
	}

	/**
	 * This entity and its entries at every depth, by name.
	 */
	public Map<String, EntityType> getAllEntities() {
		Map<String, EntityType> all = new LinkedHashMap<>();
		collect(this, all);
		return all;
	}

	private static void collect(EntityType type, Map<String, EntityType> all) {
		all.put(type.getName(), type);
		for (IDataEntityProperty property : type.getProperties()) {
			if (property instanceof DynamicCollectionProperty) {
				collect((EntityType) ((DynamicCollectionProperty) property).getItemType(), all);
			}
		}
	}
}
