/*
 * Serializable category node: subItems nests child categories of the same type, and the flags mark
 * selected, default and new. count is a boxed Integer, so it can be null.
 */
package com.gartalix.photo.collage.model;

import java.io.Serializable;
import java.util.List;

public class MaterialCate implements Serializable {
    public String name;
    public String url;
    public String icon;
    public List<MaterialCate> subItems;
    public Integer count;
    //当前分类是否被选中
    public boolean isSelect;
    public boolean isDefault;
    public boolean isNew;
}
