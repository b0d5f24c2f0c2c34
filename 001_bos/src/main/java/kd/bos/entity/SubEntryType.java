package kd.bos.entity;

/**
 * The rows of an entry below an entry row.
 */
public class SubEntryType extends EntryType {

	public SubEntryType(String name) {
		super(name);
	}
}
