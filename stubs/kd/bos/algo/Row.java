/*
 * Stand-in for the host platform's Row: one row of a DataSet, read by column name or index.
 */
package kd.bos.algo;

public class Row {
    private final RowMeta rowMeta;
    private final Object[] values;

    public Row(RowMeta rowMeta, Object[] values) {
        this.rowMeta = rowMeta;
        this.values = values;
    }

    public Object get(String name) {
        return values[rowMeta.getFieldIndex(name)];
    }

    public Object get(int index) {
        return values[index];
    }
}
