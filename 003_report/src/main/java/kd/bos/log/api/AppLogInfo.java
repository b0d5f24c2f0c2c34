/*
 * Collects one operation record through setters and renders it as a single readable line in
 * toString; with no getters, that line is the only way its values leave the object.
 */
package kd.bos.log.api;

import java.util.Date;

/**
 * A record of an operation in an application: who, where, when, what.
 */
public class AppLogInfo {

	private Long userID;
	private String bizAppID;
	private String bizObjID;
	/**
	 * A primitive long, so an unset org shows as 0 where unset object fields show as null.
	 */
	private long orgID;
	private Date opTime;
	private String clientType;
	private String clientIP;
	private String opName;
	private String opDescription;

	public void setUserID(Long userID) {
		this.userID = userID;
	}

	public void setBizAppID(String bizAppID) {
		this.bizAppID = bizAppID;
	}

	public void setBizObjID(String bizObjID) {
		this.bizObjID = bizObjID;
	}

	public void setOrgID(long orgID) {
		this.orgID = orgID;
	}

	public void setOpTime(Date opTime) {
		this.opTime = opTime;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	public void setClientIP(String clientIP) {
		this.clientIP = clientIP;
	}

	public void setOpName(String opName) {
		this.opName = opName;
	}

	public void setOpDescription(String opDescription) {
		this.opDescription = opDescription;
	}

	@Override
	public String toString() {
		// Concatenation prints "null" for each unset object field, for example "user null, app
		// null".
		return "user " + userID + ", app " + bizAppID + ", entity " + bizObjID + ", org " + orgID + ", at " + opTime
				+ ", client " + clientType + " " + clientIP + ", operation " + opName + ": " + opDescription;
	}
}
