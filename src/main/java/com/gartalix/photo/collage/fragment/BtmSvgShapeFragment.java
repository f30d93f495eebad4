/*
 * Reuses the material grid to change the frame shape of the focused photo sticker, listing shape
 * JSON instead of backgrounds.
 */
package com.gartalix.photo.collage.fragment;

import android.support.v4.app.FragmentManager;

import com.gartalix.photo.collage.R;
import com.gartalix.photo.collage.model.Material;
import com.gartalix.photo.collage.view.StickerView;
import com.gartalix.photo.collage.view.SvgSticker;

public class BtmSvgShapeFragment extends BtmBaseBgListFragment {
    public static String DEFAULT_URL = "file:///android_asset/json/shape_simple.json";
    public static String DEFAULT_CATE_URL = "file:///android_asset/json/shape_cate.json";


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
        // Nothing happens unless the focused sticker is an SvgSticker; the material's layoutData
        // and url become its new frame and the view is redrawn.
        StickerView sticker = collageView.getFocusSticker();
        if (null != sticker && sticker instanceof SvgSticker) {
            ((SvgSticker) sticker).updateFramePath(material.layoutData, material.url);
            collageView.invalidate();
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.shape);
    }

    @Override
    public void goBack() {
        FragmentManager fm = getFragmentManager();
        fm.popBackStack();
    }
}
