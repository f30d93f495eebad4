/*
 * Gson-serialized list of Tpl templates with a title and count; TemplateGen leaves the three
 * string fields null.
 */
package com.gartalix.photo.collage.utils.template;

import java.util.List;

public class TpList {
    public int imageCount;
    public String title;
    public List<Tpl> items;
    public String nextUrl;
    public String preUrl;
    public String errorMsg;
}
