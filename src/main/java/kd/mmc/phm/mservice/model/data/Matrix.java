/*
 * The rows of a DBRows, each an Object[] in the order of its column ids.
 */
package kd.mmc.phm.mservice.model.data;

import java.util.ArrayList;
import java.util.Comparator;

import kd.mmc.phm.mservice.model.KV;
import kd.mmc.phm.mservice.model.filter.CompareSetting;

/**
 * 功能描述: 数据矩阵
 */
public class Matrix extends ArrayList<Object[]> {

    /**
     * 功能描述: 按列排序, key为列索引, value为true升序、false降序, 先按第一列, 相同再按下一列
     */
    public void sortBy(ArrayList<KV<Integer, Boolean>> keys) {
        Comparator<Object[]> order = (a, b) -> 0;
        for (KV<Integer, Boolean> key : keys) {
            Comparator<Object[]> byKey = (a, b) -> CompareSetting.compare(a[key.key], b[key.key]);
            order = order.thenComparing(key.value ? byKey : byKey.reversed());
        }
        sort(order);
    }
}
