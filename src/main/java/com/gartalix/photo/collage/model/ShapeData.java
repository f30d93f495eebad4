/*
 * Serializable record of a shape: image and frame paths, a layer string and an angle.
 */
package com.gartalix.photo.collage.model;

import java.io.Serializable;

public class ShapeData implements Serializable {
    public String imagePath;
    public String framePath;
    public String layer;
    public int angle;

}
