/*
 * A key and a value carried together.
 */
package kd.mmc.phm.mservice.model;

/**
 * @Description 键值对
 */
public class KV<K, V> {
    public K key;
    public V value;

    public KV(K key, V value) {
        this.key = key;
        this.value = value;
    }
}
