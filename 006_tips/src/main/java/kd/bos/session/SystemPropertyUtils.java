package kd.bos.session;

/**
 * System properties: a tenant's own value ("&lt;tenant id&gt;.&lt;key&gt;"), else the value for every tenant.
 */
public class SystemPropertyUtils {

	public static String getProptyByTenant(String key, String tenantId) {
		return System.getProperty(tenantId + "." + key, System.getProperty(key));
	}
}
