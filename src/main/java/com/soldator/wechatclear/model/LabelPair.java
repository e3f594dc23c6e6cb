/*
 * Immutable key and value string pair, both fixed at construction and read through getters.
 */
package com.soldator.wechatclear.model;

public class LabelPair {
    private String key;
    private String value;

    public LabelPair(String key, String value) {
        this.value = value;
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }
}
