package kd.bos.dataentity.message;

/**
 * Which open web pages a push message goes to.
 */
public enum PushRange {
	RootPage, Session, Account
}
