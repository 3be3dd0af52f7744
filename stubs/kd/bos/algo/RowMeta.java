/*
 * Stand-in for the host platform's RowMeta: the column names and types of a DataSet.
 */
package kd.bos.algo;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class RowMeta {
    private final String[] names;
    private final DataType[] types;

    public RowMeta(String[] names, DataType[] types) {
        this.names = names;
        this.types = types;
    }

    public int getFieldIndex(String name) {
        return Arrays.asList(names).indexOf(name);
    }

    public DataType getDataType(int index) {
        return types[index];
    }

    public Map<String, Object> toMap(Row row) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < names.length; i++) {
            map.put(names[i], row.get(i));
        }
        return map;
    }
}
