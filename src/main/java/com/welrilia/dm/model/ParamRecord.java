/*
 * Serializable header, URL and description, with string parameters kept in insertion order by the
 * LinkedHashMap.
 */
package com.welrilia.dm.model;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class ParamRecord implements Serializable{
    public String header;
    public String url;
    public String description;
    public LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
}
