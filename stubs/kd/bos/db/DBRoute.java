/*
 * Stand-in for the host platform's DBRoute: names the database a statement goes to. The stand-in
 * has one database, so the route is only carried.
 */
package kd.bos.db;

public class DBRoute {
    private final String routeKey;

    public DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    @Override
    public String toString() {
        return routeKey;
    }
}
