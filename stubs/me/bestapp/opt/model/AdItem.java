// Stand-in for the ad SDK's AdItem: the promoted package and its image.
package me.bestapp.opt.model;

public class AdItem {

    public String pkgName;
    public String instUrl;
}
