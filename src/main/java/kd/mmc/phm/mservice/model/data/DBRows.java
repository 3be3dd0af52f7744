/*
 * A row set: column ids and a Matrix of rows, with the row count kept as its statistics. Gives
 * the column projection, the filter by a CompareSetting, the AND / OR of two subsets and the
 * inner, left and right joins with calculated columns that the calculation nodes use.
 */
package kd.mmc.phm.mservice.model.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Set;

import kd.mmc.phm.mservice.model.filter.CompareSetting;
import kd.mmc.phm.mservice.model.fomula.Expr;
import kd.mmc.phm.mservice.model.fomula.ExprContext;

/**
 * 功能描述: 行集
 */
public class DBRows implements Serializable {
    private final String[] colIds;
    private final Matrix datas;
    /**
     * Cached copy of datas.size(), updated only by refreshStatistics, so code that adds rows
     * directly must refresh it before toString reports it.
     */
    private int rowCount;

    public DBRows(Matrix datas) {
        this(new String[0], datas);
    }

    public DBRows(String[] colIds, Matrix datas) {
        this.colIds = colIds;
        this.datas = datas;
        refreshStatistics();
    }

    public Matrix getDatas() {
        return datas;
    }

    /**
     * 功能描述: 列id的索引, 不存在时为-1
     */
    public int getColIdx(String colId) {
        // Exact, case-sensitive match that returns the first column with that id, or -1 when there
        // is none.
        return Arrays.asList(colIds).indexOf(colId);
    }

    /**
     * 功能描述: 按给定顺序取出这些列
     */
    public DBRows selectCols(String[] ids) {
        // An unknown id gives index -1, and reading row[-1] then throws
        // ArrayIndexOutOfBoundsException. The new rows are fresh arrays, but the cell values are
        // shared with this row set.
        int[] idx = Arrays.stream(ids).mapToInt(this::getColIdx).toArray();
        Matrix rows = new Matrix();
        for (Object[] row : datas) {
            rows.add(Arrays.stream(idx).mapToObj(i -> row[i]).toArray());
        }
        return new DBRows(ids, rows);
    }

    /**
     * 功能描述: setting列的值与value按setting的比较符比较成立的行
     */
    public DBRows filter(Object value, CompareSetting setting) {
        // The row value is compared with the argument value, not with setting.getValue(). Kept
        // rows are the same array instances, which merge depends on.
        int idx = getColIdx(setting.getColId());
        Matrix rows = new Matrix();
        for (Object[] row : datas) {
            if (setting.accept(row[idx], value)) {
                rows.add(row);
            }
        }
        return new DBRows(colIds, rows);
    }

    /**
     * 功能描述: and为true时保留other中也有的本行集的行; 否则为本行集的行加上本行集没有的other的行
     */
    public DBRows merge(DBRows other, boolean and) {
        // Rows match by identity, so only subsets taken from the same source rows line up. Two
        // arrays with equal contents still count as different rows.
        Set<Object[]> otherRows = Collections.newSetFromMap(new IdentityHashMap<>());
        otherRows.addAll(other.datas);
        Matrix rows = new Matrix();
        for (Object[] row : datas) {
            if (!and || otherRows.contains(row)) {
                rows.add(row);
            }
        }
        if (!and) {
            // Removing this set's rows leaves the other's extra rows, which are then appended in
            // the other's order; for example, {1,2,4} OR {2,3} gives 1, 2, 4, 3.
            datas.forEach(otherRows::remove);
            other.datas.stream().filter(otherRows::contains).forEach(rows::add);
        }
        return new DBRows(colIds, rows);
    }

    public DBRows innerJoin(DBRows other, ArrayList<Object[]> expressions, CompareSetting[] settings) {
        return join(other, expressions, settings, false, false);
    }

    /**
     * 功能描述: 内连接, 并保留本行集中没有匹配的行(other的列为null)
     */
    public DBRows leftJoin(DBRows other, ArrayList<Object[]> expressions, CompareSetting[] settings) {
        return join(other, expressions, settings, true, false);
    }

    /**
     * 功能描述: 内连接, 并保留other中没有匹配的行(本行集的列为null)
     */
    public DBRows rightJoin(DBRows other, ArrayList<Object[]> expressions, CompareSetting[] settings) {
        return join(other, expressions, settings, false, true);
    }

    /**
     * 功能描述: 结果列为本行集的列、other的列、每个计算列; 每个比较条件在连接后的行上都成立时两行匹配
     */
    private DBRows join(DBRows other, ArrayList<Object[]> expressions, CompareSetting[] settings,
                        boolean keepThis, boolean keepOther) {
        int width = colIds.length + other.colIds.length;
        // copyOf pads with nulls. Then the other's ids go after this set's, and each calculated
        // column takes its name from expressions[i][0]; its Expr sits at [1].
        String[] cols = Arrays.copyOf(colIds, width + expressions.size());
        System.arraycopy(other.colIds, 0, cols, colIds.length, other.colIds.length);
        for (int i = 0; i < expressions.size(); i++) {
            cols[width + i] = (String) expressions.get(i)[0];
        }
        DBRows joined = new DBRows(cols, new Matrix());
        boolean[] otherMatched = new boolean[other.datas.size()];
        for (Object[] row : datas) {
            boolean matched = false;
            for (int j = 0; j < otherMatched.length; j++) {
                // Pads the pair to the full width so the calculated-column slots already exist.
                // The settings are checked on the combined row, so their column and value may name
                // columns of either side.
                Object[] pair = concat(row, other.datas.get(j), cols.length);
                if (joined.accept(pair, settings)) {
                    // Every pair is tested, so one row can match several others and appear once
                    // per match. otherMatched records the other's matched rows for the right-join
                    // pass.
                    matched = otherMatched[j] = true;
                    joined.datas.add(pair);
                }
            }
            if (keepThis && !matched) {
                // Concatenating with an empty array leaves the other's columns and the calculated
                // columns null.
                joined.datas.add(concat(row, new Object[0], cols.length));
            }
        }
        for (int j = 0; keepOther && j < otherMatched.length; j++) {
            if (!otherMatched[j]) {
                // An all-null left part places the other's values at their own offset, leaving
                // this set's columns null.
                joined.datas.add(concat(new Object[colIds.length], other.datas.get(j), cols.length));
            }
        }
        HashMap<String, Integer> colLabels = new HashMap<>();
        for (int i = 0; i < cols.length; i++) {
            // Labels are upper-cased to match Expr's upper-cased identifiers, and putIfAbsent
            // keeps the first column when names repeat, ignoring case.
            colLabels.putIfAbsent(cols[i].toUpperCase(), i);
        }
        for (Object[] row : joined.datas) {
            ExprContext ctx = new ExprContext();
            ctx.addPreDefinedParam("colLabels", colLabels);
            ctx.addPreDefinedParam("values", row);
            for (int i = 0; i < expressions.size(); i++) {
                // Results are written into the row at once, so a later calculated column can refer
                // to an earlier one by name.
                row[width + i] = ((Expr) expressions.get(i)[1]).execute(ctx);
            }
        }
        // Rows were added after construction, when the count was still 0.
        joined.refreshStatistics();
        return joined;
    }

    private boolean accept(Object[] row, CompareSetting[] settings) {
        for (CompareSetting setting : settings) {
            // The setting's value is taken as a column id, and an unknown name gives index -1,
            // which throws.
            if (!setting.accept(row[getColIdx(setting.getColId())], row[getColIdx((String) setting.getValue())])) {
                return false;
            }
        }
        return true;
    }

    private static Object[] concat(Object[] left, Object[] right, int width) {
        // Copies left and pads it with nulls to the full width, then places right directly after
        // left.length.
        Object[] row = Arrays.copyOf(left, width);
        System.arraycopy(right, 0, row, left.length, right.length);
        return row;
    }

    /**
     * 功能描述: 按当前数据重新统计行数
     */
    public void refreshStatistics() {
        rowCount = datas.size();
    }

    @Override
    public String toString() {
        // For example, "[ORDER_ID, O_PRODUCT, QTY] 4 rows", followed by one line per row.
        StringBuilder text = new StringBuilder(Arrays.toString(colIds)).append(' ').append(rowCount).append(" rows");
        datas.forEach(row -> text.append('\n').append(Arrays.toString(row)));
        return text.toString();
    }
}
