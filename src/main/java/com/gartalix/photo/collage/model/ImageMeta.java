/*
 * Serializable description of how an image layer is shown: offsets on four sides, real pixel size,
 * source url and a scale type using 0 for stretch and 1 for tile.
 */
package com.gartalix.photo.collage.model;

import java.io.Serializable;

/**
 * 图片数据的描述类，主要是描述这张图片显示之后的图层的描述
 */
public class ImageMeta implements Serializable {

    public static final int FIT_XY = 0, REPEAT = 1;

    //图片的偏移信息
    public int offsetLeft, offsetTop, offsetRight, offsetBottom;

    //图片的真实尺寸大小
    public int width, height;

    //图片的地址
    public String url;

    public int scaleType = FIT_XY; //是否平铺，是为1，否为0


}
