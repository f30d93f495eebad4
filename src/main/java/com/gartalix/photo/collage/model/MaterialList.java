/*
 * Generic page of items with a title, preUrl and nextUrl strings and an error message; items
 * starts as an empty ArrayList.
 */
package com.gartalix.photo.collage.model;

import java.util.ArrayList;
import java.util.List;

public class MaterialList<T> {

    public String title;
    public List<T> items = new ArrayList<T>();

    public String preUrl;
    public String nextUrl;


    public String errorMsg;

}
