/*
 * Serializable record of one material: id, icon url, layout data, name and url.
 */
package com.gartalix.photo.collage.model;

import java.io.Serializable;

public class Material implements Serializable {
    public long id;
    public String iconUrl;
    public String layoutData;
    public String name;
    public String url;
}
