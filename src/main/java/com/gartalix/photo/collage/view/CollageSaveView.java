/*
 * Stands in for the on-screen view when a collage is rendered for saving: it reports the width and
 * height chosen by the caller and shares the context and Collage of the edit view it was built
 * from. Every editing, focus and redraw call does nothing and every focus query returns null, so
 * the rendering copy shows no selection and causes no screen updates.
 */
package com.gartalix.photo.collage.view;

import android.content.Context;

/**
 * 保存拼图所需要的Veiw
 */
public class CollageSaveView implements CollageView {

    private int        width;
    private int        height;
    Context            context;
    Collage collage;

    /**
     * Holds the edit view's collage as it is at construction; save then copies that collage into
     * this view.
     */
    public CollageSaveView(CollageEditView collageView, int width, int height) {
        this.width = width;
        this.height = height;
        context = collageView.getContext();
        collage = collageView.getCollage();
    }

    @Override
    public void invalidate() {
        
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public Collage getCollage() {
        return collage;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void panForInputText(int dialogH) {

    }

    @Override
    public void resetPanForInputText() {

    }

    @Override
    public StickerView getFocusSticker() {
        return null;
    }

    @Override
    public void focus(ImageShape shape) {

    }

    @Override
    public void add(StickerView sticker) {

    }

    @Override
    public void remove(StickerView sticker) {

    }

    @Override
    public void drop(StickerView sticker) {

    }

    @Override
    public void rise(StickerView sticker) {

    }

    @Override
    public void setCollageBgPath(String path) {

    }

    @Override
    public void setCollageFramePath(String path) {

    }

    @Override
    public void adjustStrokeWidth(float width) {

    }

    @Override
    public void adjustRound(int progress) {

    }

    @Override
    public String getFocusImage() {
        return null;
    }

    @Override
    public SVGShape getFocusSvgShape() {
        return null;
    }

    @Override
    public ImageShape getFocusImageShape() {
        return null;
    }
    
}
