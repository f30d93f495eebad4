/*
 * Mutable record for one gallery image: ids, bucket data, path, time and flags.
 */
package com.gartalix.photo.view;

public class CustomGallery {
    public long id;
    public long bucketId;
    public int bucketCount;
    public String bucketName;
    public boolean isSeleted = false;
    public boolean isFav = false;
    public String sdcardPath;
    public long modifyTime;

}
