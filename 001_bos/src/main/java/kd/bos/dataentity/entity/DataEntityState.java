package kd.bos.dataentity.entity;

/**
 * What is known of an object's life: whether it was read from the database.
 */
public class DataEntityState implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private boolean fromDatabase;

	public boolean getFromDatabase() {
		return fromDatabase;
	}

	public void setFromDatabase(boolean fromDatabase) {
		this.fromDatabase = fromDatabase;
	}
}
