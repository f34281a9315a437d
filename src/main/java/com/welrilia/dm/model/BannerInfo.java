/*
 * Serializable banner data; BannerManager compares its id with the last shown id.
 */
package com.welrilia.dm.model;

import java.io.Serializable;

public class BannerInfo implements Serializable {
    public long id;
    public String imageUrl;
    public String link;
}
