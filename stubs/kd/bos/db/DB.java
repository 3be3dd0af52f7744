/*
 * Stand-in for the host platform's DB facade, on JDBC. It connects to the database that the
 * system property phm.db.url names, by default an in-memory H2, and on first use runs the
 * module's schema file, as the platform deploys a module's tables. The platform's paging form
 * "SELECT TOP n,m ..." (n rows from offset m) is translated to "... LIMIT n OFFSET m".
 */
package kd.bos.db;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

public class DB {
    private static final Pattern TOP = Pattern.compile("(?is)SELECT\\s+TOP\\s+(\\d+)\\s*,\\s*(\\d+)\\s+(.*)");
    private static boolean deployed;

    public interface ResultSetHandler<T> {
        T handle(ResultSet rs) throws SQLException;
    }

    private static synchronized Connection connect() throws SQLException {
        Connection con = DriverManager.getConnection(
                System.getProperty("phm.db.url", "jdbc:h2:mem:phm;DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE"));
        if (!deployed) {
            try (InputStream in = DB.class.getResourceAsStream("/phm-schema.sql")) {
                for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
                    if (!sql.isBlank()) {
                        con.createStatement().execute(sql);
                    }
                }
            } catch (IOException e) {
                throw new SQLException(e);
            }
            deployed = true;
        }
        return con;
    }

    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        return query(route, sql, new Object[0], handler);
    }

    /**
     * The route is ignored here: every statement goes to the single database that connect opens,
     * whereas the platform sends it to the database the route names.
     */
    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        Matcher top = TOP.matcher(sql);
        if (top.matches()) {
            sql = "SELECT " + top.group(3) + " LIMIT " + top.group(1) + " OFFSET " + top.group(2);
        }
        try (Connection con = connect(); PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            if (!ps.execute()) {
                return null;
            }
            try (ResultSet rs = ps.getResultSet()) {
                return handler.handle(rs);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + ": " + sql, e);
        }
    }

    public static void execute(DBRoute route, String sql, Object... params) {
        query(route, sql, params, rs -> null);
    }

    /**
     * algoKey is ignored too, and all rows are read into memory before the DataSet is returned.
     */
    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return query(route, sql, rs -> {
            ResultSetMetaData md = rs.getMetaData();
            String[] names = new String[md.getColumnCount()];
            DataType[] types = new DataType[names.length];
            for (int i = 0; i < names.length; i++) {
                names[i] = md.getColumnLabel(i + 1);
                types[i] = DataType.of(md.getColumnType(i + 1));
            }
            RowMeta meta = new RowMeta(names, types);
            List<Row> rows = new ArrayList<>();
            while (rs.next()) {
                Object[] values = new Object[names.length];
                for (int i = 0; i < names.length; i++) {
                    values[i] = DataType.convertValue(types[i], rs.getObject(i + 1));
                }
                rows.add(new Row(meta, values));
            }
            return new DataSet(meta, rows);
        });
    }

    public static List<String> getPrimaryKeys(DBRoute route, String table) {
        return metaData(table, true);
    }

    public static List<String> getColumnNames(DBRoute route, String table) {
        return metaData(table, false);
    }

    private static List<String> metaData(String table, boolean primaryKeys) {
        try (Connection con = connect();
             ResultSet rs = primaryKeys ? con.getMetaData().getPrimaryKeys(null, null, table)
                     : con.getMetaData().getColumns(null, null, table, null)) {
            TreeMap<Integer, String> names = new TreeMap<>();
            while (rs.next()) {
                names.put(rs.getInt(primaryKeys ? "KEY_SEQ" : "ORDINAL_POSITION"), rs.getString("COLUMN_NAME"));
            }
            return new ArrayList<>(names.values());
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
