/*
 * Serializable user profile that adds name, contact and avatar, counters for points, feeds,
 * follows and fans, unread-notification counts, privacy and follow flags, and device identifiers
 * to the inherited id and timestamp.
 */
package com.gartalix.photo.model;

public class User extends BaseObject {
    private static final long serialVersionUID = 1L;
    
    /**
     * Codes for the sex field.
     */
    public static final int SEX_MALE = 0;
    public static final int SEX_FEMALE = 1;
    public static final int SEX_UNKNOWN = 2;
    
    public String name;
    public String avatar;
    public String email;
    public int points;
    public int pubFeeds;
    public int follows;
    public int fans;
    public int recommendFriends;
    public int sex;
    public String country;
    public int newCommentsOfFeed;
    public int newRaisesOfFeed;
    public int newFans;
    public int newSystemMsg;
    public boolean isPrivate;
    public boolean isFollow;
    public String imei;
    public String imsi;
    public String mac;
    
}
