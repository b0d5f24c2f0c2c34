package kd.bos.form;

/**
 * Values a page keeps between requests.
 */
public interface IPageCache {

	String get(String key);

	void put(String key, String value);

	void remove(String key);

	void saveChanges();
}
