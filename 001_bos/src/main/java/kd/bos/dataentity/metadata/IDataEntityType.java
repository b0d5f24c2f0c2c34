package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public interface IDataEntityType {

	String getName();

	/** The table the entity is stored in. */
	String getAlias();

	DataEntityPropertyCollection getProperties();

	IDataEntityProperty getPrimaryKey();

	/** The entity holding this one as an entry, or null. */
	IDataEntityType getParent();
}
