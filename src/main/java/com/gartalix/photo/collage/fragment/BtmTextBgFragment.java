/*
 * Reuses the material grid to set the background image of the focused text sticker, loading
 * text-background JSON by default.
 */
package com.gartalix.photo.collage.fragment;

import com.gartalix.photo.collage.model.Material;
import com.gartalix.photo.collage.view.StickerView;
import com.gartalix.photo.collage.view.TextSticker;

public class BtmTextBgFragment extends BtmBaseBgListFragment {
    public static String DEFAULT_URL = "file:///android_asset/json/text_bg_simple.json";
    public static String DEFAULT_CATE_URL = "file:///android_asset/json/text_bg_cate.json";

    @Override
    public String getDefaultUrl() {
        return DEFAULT_URL;
    }

    @Override
    public String getDefaultCateUrl() {
        return DEFAULT_CATE_URL;
    }

    @Override
    public void onBgSelected(Material material) {
        // Only a focused TextSticker is changed; unlike the shape list, no invalidate is called
        // here.
        StickerView sticker = collageView.getFocusSticker();
        if (null != sticker && sticker instanceof TextSticker) {
            ((TextSticker) sticker).updateBgPath(material.url);
        }
    }
}
