package com.gartalix.photo.collage;

/**
 * name is mutable static state; every reader sees the latest assignment.
 */
public class Stat {

    /** File name, under the app's files folder, of the unpacked bundled data. */
    public static String name = "sample";
}
