package kd.bos.metadata.dao;

/**
 * Metadata resources by number: a form's lie in form/&lt;number&gt;.json, with the number as id.
 */
public class MetadataDao {

	public static String getIdByNumber(String number, MetaCategory category) {
		return MetadataDao.class.getClassLoader().getResource(category.name().toLowerCase() + "/" + number + ".json") == null
				? null : number;
	}
}
