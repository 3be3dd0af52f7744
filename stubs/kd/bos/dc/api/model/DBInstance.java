/*
 * Stand-in for the host platform's DBInstance: plain fields behind the getters.
 */
package kd.bos.dc.api.model;

public class DBInstance {
    public String dbInstance, dbip, dbpassword, dbport, dbtype, dbuser, routeKey;
    public int loadFactor;
    public boolean readOnly;

    public String getDBInsatnce() { return dbInstance; }
    public String getDbip() { return dbip; }
    public String getDbpassword() { return dbpassword; }
    public String getDbport() { return dbport; }
    public String getDbtype() { return dbtype; }
    public String getDbuser() { return dbuser; }
    public int getLoadFactor() { return loadFactor; }
    public boolean getReadOnly() { return readOnly; }
    public String getRouteKey() { return routeKey; }
}
