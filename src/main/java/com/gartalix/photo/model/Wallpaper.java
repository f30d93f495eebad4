/*
 * Wallpaper model with a title, three image strings by size, a favorite flag and boxed counts that
 * may be null.
 */
package com.gartalix.photo.model;

public class Wallpaper extends BaseObject {
    private static final long serialVersionUID = 1L;
    
    public String title;
    public String image;
    public String downloadImg;
    public String smallImg;
    public boolean isFavorite;
    public Integer download;
    public Integer favorite;
    public Integer share;
}
