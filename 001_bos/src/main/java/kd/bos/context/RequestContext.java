/*
 * Keeps one RequestContext per thread in a ThreadLocal. The get method returns the thread's
 * context or null, getOrCreate makes and binds an empty one when none is bound, and set replaces
 * it. The context is a plain mutable bean of the caller's account, tenant, user, organisation,
 * session, client, login address and language. A thread started from here does not see it unless
 * it is set there.
 */
package kd.bos.context;

import kd.bos.lang.Lang;

/**
 * The context of the work a thread does: who, in which account and tenant, in which session.
 */
public class RequestContext {

	private static final ThreadLocal<RequestContext> current = new ThreadLocal<>();

	private String accountId;
	private String tenantId;
	private String userId;
	private long orgId;
	private String globalSessionId;
	private String client;
	private String loginIP;
	private Lang lang;

	public static RequestContext get() {
		return current.get();
	}

	public static RequestContext getOrCreate() {
		RequestContext rc = current.get();
		if (rc == null) {
			rc = new RequestContext();
			current.set(rc);
		}
		return rc;
	}

	public static void set(RequestContext rc) {
		current.set(rc);
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public long getCurrUserId() {
		// userId is held as text; a null id gives 0, and one that isn't a decimal long throws
		// NumberFormatException.
		return userId == null ? 0L : Long.parseLong(userId);
	}

	public long getOrgId() {
		return orgId;
	}

	public void setOrgId(long orgId) {
		this.orgId = orgId;
	}

	public String getGlobalSessionId() {
		return globalSessionId;
	}

	public void setGlobalSessionId(String globalSessionId) {
		this.globalSessionId = globalSessionId;
	}

	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public String getLoginIP() {
		return loginIP;
	}

	public void setLoginIP(String loginIP) {
		this.loginIP = loginIP;
	}

	public Lang getLang() {
		return lang;
	}

	public void setLang(Lang lang) {
		this.lang = lang;
	}
}
