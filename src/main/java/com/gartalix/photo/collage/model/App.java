/*
 * Public-field record of an app entry: title, ids, package name, version code and name, download
 * address and file size.
 */
package com.gartalix.photo.collage.model;

public class App {
	public String title;
	public String publishId;
	public String package_name;
	public int version_code;
	public String version_name;
	public String package_id;
	public String download_address;
	public long fileSize;
}
