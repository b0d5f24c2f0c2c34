package kd.bos.entity;

/**
 * The rows of an entry; its table holds the parent's primary key column and fseq.
 */
public class EntryType extends EntityType {

	public EntryType(String name) {
		super(name);
	}
}
