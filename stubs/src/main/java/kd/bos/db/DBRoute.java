// Stand-in for the platform: a database route (there is one database, so the route is only a name).
package kd.bos.db;

public class DBRoute {
	private final String name;

	private DBRoute(String name) {
		this.name = name;
	}

	public static DBRoute of(String name) {
		return new DBRoute(name);
	}

	@Override
	public String toString() {
		return name;
	}
}
