package kd.bos.db;

/**
 * The database route of a kind of data; every route goes to the one database of {@link DB}.
 */
public class DBRoute {

	public static final DBRoute base = new DBRoute("sys");
	public static final DBRoute basedata = new DBRoute("basedata");
	public static final DBRoute meta = new DBRoute("meta");

	private final String routeKey;

	public DBRoute(String routeKey) {
		this.routeKey = routeKey;
	}

	public static DBRoute of(String routeKey) {
		return new DBRoute(routeKey);
	}

	public String getRouteKey() {
		return routeKey;
	}
}
