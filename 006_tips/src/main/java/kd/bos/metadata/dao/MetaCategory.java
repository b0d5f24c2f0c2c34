package kd.bos.metadata.dao;

/**
 * A kind of metadata; its resources lie in the folder of its lower-case name.
 */
public enum MetaCategory {
	Form
}
