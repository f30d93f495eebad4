/*
 * Mutable record for one gallery image, with its bucket, file path, modification time and
 * selection flag.
 */
package com.gartalix.photo.photopick;

public class CustomGallery {
	public long id;
	public long bucketId;
	public String bucketName;
	public String sdcardPath;
	public long modifyTime;
	public int bucketCount;
	public boolean isSeleted = false;

}
