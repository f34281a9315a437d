package com.welrilia.dm.model;

/**
 * Utility class used to help pass key/value pairs around.
 */
public class StringPair {

    public String key;
    public String value;

    /**
     * Both fields are public and mutable; null is stored as given.
     */
    public StringPair(String key, String value) {
        this.key = key;
        this.value = value;
    }

}
