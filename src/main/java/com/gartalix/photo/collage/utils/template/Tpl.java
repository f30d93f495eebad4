/*
 * One template record; TemplateGen stores raw SVG text in layoutData.
 */
package com.gartalix.photo.collage.utils.template;

public class Tpl {
    public long id;
    public int margin;
    public int imageCount;
    public String iconUrl;
    public String layoutData;
    public boolean isDrag;
}
