package com.baijiayun.livecore.models;

import java.util.Objects;

/**
 * A broadcast key with its value. A value of "*" is a wildcard: such a model equals every model
 * with the same key, which is how the broadcast white list matches incoming broadcasts.
 */
public class LPKVModel {
    private static final String ANY_VALUE = "*";

    public String key;
    public Object value;

    public LPKVModel() {
    }

    public LPKVModel(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LPKVModel that = (LPKVModel) o;
        if (!Objects.equals(key, that.key)) return false;
        return ANY_VALUE.equals(value) || ANY_VALUE.equals(that.value) || Objects.equals(value, that.value);
    }

    /**
     * Only the key is hashed, so wildcard entries and concrete values land in the same bucket.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(key);
    }
}
