/*
 * Lists what a Collage and its stickers can ask of their host: redraw, size, context, focus,
 * sticker add and removal and ordering, background and frame paths, stroke and corner adjustment,
 * and panning for a text-input dialog. CollageEditView implements it on screen and CollageSaveView
 * for saving.
 */
package com.gartalix.photo.collage.view;

import android.content.Context;

/**
 * 拼图界面
 */
public interface CollageView {

    public void invalidate();

    public void panForInputText(int dialogH);

    public void resetPanForInputText();

    public Context getContext();

    public Collage getCollage();

    public StickerView getFocusSticker();

    public void focus(ImageShape shape);

    public void add(StickerView sticker);

    public void remove(StickerView sticker);

    public void drop(StickerView sticker);

    public void rise(StickerView sticker);

    public void setCollageBgPath(String path);

    public void setCollageFramePath(String path);

    public void adjustStrokeWidth(float progress);

    public void adjustRound(int roundWidth);

    public int getWidth();

    public int getHeight();

    public String getFocusImage();

    public SVGShape getFocusSvgShape();

    public ImageShape getFocusImageShape();
}
