/*
 * Callback with four notifications: add, remove, update and delete. Each one receives a key and
 * value string pair.
 */
package com.torletro.beautycircle.utility.doserver;

public interface PairCallback {
    void onAdd(String key, String value);

    void onRemove(String key, String value);

    void onUpdate(String key, String value);

    void onDelete(String key, String value);
}
