/*
 * Shows a collage on screen and turns touches into edits on it. The view fills the screen width at
 * the current height/width ratio, shrinks to the parent's height when taller, and draws the bitmap
 * the Collage renders. initCollage builds the Collage only once the laid-out size matches the
 * template ratio, re-running itself from onLayout through a one-shot runnable until it does.
 * onTouchEvent and the inner gesture listener send each gesture to a hit sticker, a shape's image
 * or the draggable rectangle edges, and a long press starts a drag that swaps images between two
 * shapes through a floating window. save renders a copy at a chosen size through CollageSaveView
 * and writes a PNG and a JSON description.
 */
package com.gartalix.photo.collage.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.gartalix.photo.base.BaseApplication;
import com.gartalix.photo.collage.R;
import com.gartalix.photo.collage.fragment.CollageActionBar;
import com.gartalix.photo.collage.model.Template;
import com.gartalix.photo.photopick.PhotoPickActivity;
import com.gartalix.photo.utils.DensityUtil;
import com.gartalix.photo.utils.FileUtil;
import com.gartalix.photo.utils.Util;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 拼图编辑视图
 */
public class CollageEditView extends View implements CollageView {
    private final static String           TAG                         = "CollageView";

    public static final int               SELECT_IMAGE_FOR_EDIT       = 2;
    public static final int               SELECT_IMAGE_FOR_COLLAGE_REQ_CODE  = 3;
    public static final int               SELECT_IMAGE_TO_ADD_REQ_CODE       = 1;
    public static final int               EDIT_IMAGE_REQ_CODE         = 10;

    private static final int              ITEM_HOVER_DELAY            = 450;             

    private Collage collage;
    private Paint                         mPaint;
    /**
     * Height divided by width; onMeasure and setRatio multiply the screen width by it.
     */
    private float                         ratio                       = 1.0f;
    /**
     * Template height/width from the last initCollage call; setRatio falls back to it when given a
     * non-positive ratio.
     */
    private float                         tplRatio                    = 1.0f;
    protected Context                     mContext;
    private GestureDetector               mGestureDetector;
    WindowManager                         mWindowManager              = null;
    WindowManager.LayoutParams            mWindowParams               = null;
    private ImageView                     mDragImageView              = null;
    private boolean                       mDragAndDropStarted         = false;
    /**
     * Raw screen position minus view position of the touch, added to view coordinates to place the
     * floating drag image in window coordinates.
     */
    private int                           mDragOffsetX;
    private int                           mDragOffsetY;
    /**
     * Half the 120dp drag image size, subtracted so the image is centred on the finger.
     */
    private int                           mDragPointX;                                   
    private int                           mDragPointY;                                   
    /**
     * Shape whose image is being dragged; its path is swapped with the drop target's in onDrop.
     */
    private SVGShape                      mDragShape;                                    
    /**
     * Touch point of the previous event, so edge moves and image panning apply per-event deltas.
     */
    private float                         lastX;
    private float                         lastY;
    private StickerView motionSticker;
    private SVGShape                      motionShape;
    /**
     * True while the current gesture began on a rectangle edge; such gestures move the edge
     * instead of any shape.
     */
    private boolean                       mMoveRectEdge               = false;
    /**
     * Finger spacing when a pinch began; pinch scaling runs only while it exceeds 10 px, and
     * ACTION_UP resets it to 0.
     */
    private float                         oldDist                     = 0;
    /**
     * Image scale captured when the pinch began; each move sets this value times newDist/oldDist,
     * so the scale does not compound across events.
     */
    private float                         imgScale                    = 1.0f;
    /**
     * Shape last tapped, or last under the finger during a drag; setShapeImagePath writes into it.
     */
    private SVGShape                      selectShape;
    /**
     * translationY applied by panForInputText, animated back to 0 by resetPanForInputText.
     */
    private float                         lastPanForInputTextH        = 0;
    /**
     * Paths used by initCollage when it is given none; cleared once a collage is built.
     */
    private List<String> imageList;
    /**
     * One-shot task run after the next layout, used to retry initCollage once the view has a size.
     */
    private Runnable onLayoutRunnable;

    public CollageEditView(Context context) {
        super(context);
        sharedConstructor(context);
    }

    public CollageEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sharedConstructor(context);
    }

    public CollageEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        sharedConstructor(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Example: screen width 1080 and ratio 1.5 give height 1620; with a parent 1200 high,
        // width becomes 1080 * 1200 / 1620 = 800 and height 1200, keeping the ratio.
        float width = DensityUtil.getScreenWidth(getContext());// 宽度充满屏幕
        DensityUtil.getScreenHeight(getContext());
        // The parent must be a ViewGroup for this cast.
        float maxHeight = ((ViewGroup) getParent()).getHeight();
        float height = width * ratio;
        
        if (height > maxHeight) {// 如果高度超过屏幕高度
            width = width * maxHeight / height;
            height = maxHeight;
        }
        
        setMeasuredDimension((int) width, (int) height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The field is cleared before running because the task may be initCollage, which can store
        // a new runnable; clearing afterwards would drop it.
        if (onLayoutRunnable != null) {
            Runnable runnable = onLayoutRunnable;
            onLayoutRunnable = null;
            runnable.run();
        }
    }

    /**
     * Repeats onMeasure's size calculation so the collage is resized at once to the size the next
     * measure will give.
     */
    public void setRatio(float ratio) {
        if (ratio <= 0) {
            this.ratio = tplRatio;
        } else {
            this.ratio = ratio;
        }

        float width = DensityUtil.getScreenWidth(getContext());// 宽度充满屏幕
        DensityUtil.getScreenHeight(getContext());
        float maxHeight = ((ViewGroup) getParent()).getHeight();
        float height = width * this.ratio;
        
        
        if (height > maxHeight) {// 如果高度超过屏幕高度
            width = width * maxHeight / height;
            height = maxHeight;
        }
        // Before initCollage has built a collage only the layout changes.
        if (null != collage) {
            collage.resize(width, height);
        }
        // requestLayout is queued on the message queue; the following onMeasure picks up the new
        // ratio and onLayout then runs any pending initCollage.
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
        invalidate();
    }

    public float getRatio() {
        return ratio;
    }

     private void sharedConstructor(Context context) {
        mContext = context;
        
        mGestureDetector = new GestureDetector(getContext(), new GestureListener());
        
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    
    /**
     * Defers in two cases: with no width yet it waits for layout, and when the view ratio differs
     * from the template ratio by more than 0.01 it calls setRatio and retries after the relayout.
     * Example: a 600x900 template has ratio 1.5; on a 1080x1080 view the ratio is 1.0, so
     * setRatio(1.5) runs and the retry sees 1080x1620 and builds. The tolerance absorbs rounding
     * from integer pixel sizes.
     */
    public void initCollage(final Template template, final List<String> imagePathList) {
        final int width = getWidth();// 视图宽度
        if (width <= 0) {// 等待视图实际宽度初始化完成后再计算
            onLayoutRunnable = new Runnable() {

                @Override
                public void run() {
                    initCollage(template, imagePathList);
                }
            };
            return;
        }
        final int height = getHeight();//视图高度
        float viewRatio = (float)height / (float)width;//视图比例
        float tplRatio = (float)template.height / (float)template.width;//模板的比例
        this.tplRatio = tplRatio;

        if (Math.abs(viewRatio - tplRatio) > 0.01f) {//模板比例和视图比例不一致
            onLayoutRunnable = new Runnable() {
                @Override
                public void run() {
                    initCollage(template, imagePathList);
                }
            };
            setRatio((float)template.height/(float)template.width);
        } else {
            Collage temp;
            // An empty template is copied, sized to the view, and its images are added as SVG
            // stickers; nothing from the previous collage is kept.
            if (template.equals(Template.EMPTY)) {//如果是空模板
                Template tpl = template.copy();
                tpl.width = width;
                tpl.height = height;
                tpl.addSvgSticker(imagePathList == null ? imageList : imagePathList);
                temp = new Collage(this, tpl, width, height);
                if (null != collage) {//重新设置模板会释放之前所有模板中的Shape
                    collage.recycle();
                }
                collage = temp;
            } else {
                // For a real template the image paths are set on the passed template object
                // itself.
                template.setImagePathList(imagePathList == null ? imageList : imagePathList);//将图片设置给每个图片Shape
                temp = new Collage(this, template, width, height);
                //更换模板会保留原来的背景等
                if (null != collage) {//动态换模板时保留背景
                    // Background path, colour, frame and the sticker list are taken from the old
                    // collage before it is recycled.
                    temp.setBgPath(collage.getBgPath());
                    // A colour background has no path, so its colour is carried over too.
                    temp.bgColor = collage.bgColor;
                    temp.setFramePath(collage.getFramePath());
                    temp.stickers = collage.stickers;
                    collage.recycle();
                }
                collage = temp;
            }
            // The pending list is consumed once, so a later call without paths does not reuse it.
            imageList = null;
            invalidate();
        }
    }

    public void setImageList(List<String> imageList) {
        this.imageList = imageList;
    }

    /**
     * Reuses the current collage's images with a new template; a collage must already exist.
     */
    public void initCollage(Template template) {
        initCollage(template, collage.getImageList());
    }

    public void setEmptySvgShapeImageList(List<String> imageList) {
        collage.setEmptySvgShapeImageList(imageList);
        invalidate();
    }

    @Override
    public Collage getCollage() {
        return collage;
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    @Override
    public void adjustStrokeWidth(float width) {
        if (null != collage) {
            collage.adjustStrokeWidth(width);
        }
        invalidate();
    }

    /**
     * Writes into the last tapped or hovered shape; without one nothing happens.
     */
    public void setShapeImagePath(String path) {
        if (selectShape != null) {
            selectShape.updateImagePath(path);
            invalidate();
        }
    }

    @Override
    public void setCollageBgPath(String path) {
        if (null != collage) {
            collage.setBgPath(path);
            invalidate();
        }
    }

    @Override
    public void setCollageFramePath(String path) {
        if (null != collage) {
            collage.setFramePath(path);
            invalidate();
        }
    }

    @Override
    public void add(StickerView sticker) {
        collage.add(sticker);
        invalidate();
    }

    @Override
    public void remove(StickerView sticker) {
        collage.remove(sticker);
        invalidate();
    }

    @Override
    public void focus(ImageShape shape) {
        collage.focus(shape);
        invalidate();
    }

    @Override
    public void drop(StickerView sticker) {
        collage.drop(sticker);
        invalidate();
    }

    @Override
    public void rise(StickerView sticker) {
        collage.rise(sticker);
        invalidate();
    }

    @Override
    public StickerView getFocusSticker() {
        return collage == null ? null : collage.getFocusSticker();
    }

    public SVGShape getFocusShape() {
        return collage == null ? null : collage.getFocusShape();
    }

    @Override
    public ImageShape getFocusImageShape() {
        return getFocusSvgShape();
    }

    @Override
    public SVGShape getFocusSvgShape() {
        // Prefers the focused layout shape, then the shape inside a focused SVG sticker; null for
        // any other sticker or none.
        SVGShape focusShape = getFocusShape();
        if (focusShape == null) {
            StickerView sticker = getFocusSticker();
            if (sticker != null && sticker instanceof SvgSticker) {
                focusShape = ((SvgSticker)sticker).getSvgShape();
            } else {
                focusShape = null;
            }
        }

        return focusShape;
    }

    @Override
    public String getFocusImage() {
        // Same lookup order as getFocusSvgShape, returning that shape's image path.
        String path = null;
        SVGShape focusShape = getFocusShape();
        if (focusShape != null) {
            path = focusShape.getImagePath();
        } else {
            StickerView sticker = getFocusSticker();
            if (sticker != null && sticker instanceof SvgSticker) {
                path = ((SvgSticker)sticker).getImagePath();
            } else {
                path = null;
            }
        }
        return path;
    }

    @Override
    public void adjustRound(int radius) {
        if (null != collage) {
            collage.adjustRound(radius);
            invalidate();
        }
    }

    /** 计算两点之间的距离 */
    private float spacing(MotionEvent event) {
        // Uses pointers 0 and 1, so the event needs at least two pointers. Example: (0,0) and
        // (30,40) give 50.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        
        // Every event goes to the gesture detector first, so taps, double taps and long presses
        // are found alongside the handling below. Returning true while a collage exists keeps the
        // rest of the gesture coming here.
        if (null != collage) {
            mGestureDetector.onTouchEvent(event);
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                // A hit sticker takes priority over a rectangle edge, and an edge over a shape.
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    motionSticker = collage.getHitSticker(event);
                    if (motionSticker != null) {
                        motionSticker.handleMotion(event);
                    } else {
                        mMoveRectEdge = collage.isHitRectEdge(event.getX(), event.getY());
                        if (!mMoveRectEdge) {
                            motionShape = collage.getHitShape(event.getX(), event.getY());
                        }
                    }
                    break;
                // Lifting any finger ends the whole gesture: a drag is dropped, the sticker mode,
                // edge move and pinch are reset, and both motion targets are cleared.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_POINTER_UP:
                    onDrop(event.getX(), event.getY());
                    if (null != motionSticker)
                        motionSticker.setMode(StickerView.ModifyMode.None); // 设置状态为None
                    if (mMoveRectEdge) {
                        mMoveRectEdge = false;
                        collage.stopMoveRectEdge(event.getX(), event.getY());
                    }
                    invalidate();
                    motionSticker = null;
                    motionShape = null;
                    oldDist = 0;
                    break; // 手指离开屏幕事件
                case MotionEvent.ACTION_MOVE:
                    // A pinch is checked first, so while it lasts no edge move, drag or pan runs.
                    // Example: oldDist 100, imgScale 1.2, newDist 150 give scale 1.5 and an image
                    // scale of 1.8.
                    if (oldDist > 10f) {
                        float newDist = spacing(event);
                        float scale = newDist / oldDist;
                        if (motionShape != null) {
                            motionShape.setImgScale(imgScale * scale);
                            invalidate();
                        } else if (null != motionSticker && motionSticker instanceof SvgSticker) {
                            ((SvgSticker)motionSticker).getSvgShape().setImgScale(imgScale * scale);
                            invalidate();
                        }
                    } else if (mMoveRectEdge) {
                        // Delta since the previous event, after which lastX/lastY move on, so each
                        // call passes only the new movement.
                        float offsetX = event.getX() - lastX;
                        float offsetY = event.getY() - lastY;
                        collage.moveRectEdge(offsetX, offsetY);
                        lastX = event.getX();
                        lastY = event.getY();
                        invalidate();
                    } else if (mDragAndDropStarted) {
                        // Offsets are taken again from the current event before moving the
                        // floating image.
                        mDragOffsetX = (int)(event.getRawX() - event.getX());
                        mDragOffsetY = (int)(event.getRawY() - event.getY());
                        onDrag(event.getX(), event.getY());
                        invalidate();
                    } else {
                        // A sticker handles its own move; for a shape the finger delta is passed
                        // negated to translateImage.
                        if (null != motionSticker) {
                            motionSticker.handleMotion(event);
                            invalidate();
                        }
                        if (null != motionShape) {
                            float translateX = event.getX() - lastX;
                            float translateY = event.getY() - lastY;
                            motionShape.translateImage(-translateX, -translateY);
                            lastX = event.getX();
                            lastY = event.getY();
                            invalidate();
                        }
                    }
                    break; // 手指在屏幕上移动事件
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A pinch starts only when the second finger lands on the same sticker or
                    // shape as the first and no drag is under way; otherwise oldDist stays 0. The
                    // sticker case breaks early so the shape check is skipped.
                    if (null != motionSticker) {
                        StickerView sticker = collage.getHitSticker(event.getX(1), event.getY(1));
                        if (sticker != null && sticker == motionSticker && !mDragAndDropStarted && sticker instanceof SvgSticker) {
                            oldDist = spacing(event);
                            imgScale = ((SvgSticker)sticker).getSvgShape().getImgScale();
                            break;
                        }
                    }
                    if (null != motionShape) {
                        SVGShape shape = collage.getHitShape(event.getX(1), event.getY(1));
                        if (shape != null && shape == motionShape && !mDragAndDropStarted) {
                            oldDist = spacing(event);
                            imgScale = shape.getImgScale();
                        }
                    }
                    break; // 手指在屏幕上多点触控事件
            }
            return true;
        }
        return false;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // The collage renders into a bitmap drawn at the origin; an exception or OutOfMemoryError
        // is logged and that frame is skipped.
        if (null != collage) {
            try {
                Bitmap bitmap = collage.getBitmap(mContext, canvas);
                if (bitmap != null) {
                    mPaint.setAntiAlias(true);
                    mPaint.setDither(true);
                    canvas.drawBitmap(bitmap, 0f, 0f, mPaint);
                }
            } catch (Exception | OutOfMemoryError e) {
                System.gc();
                Log.e(TAG, String.format("Failed to draw, Id :: %s. Error occurred :: %s", getId(), e.toString()));
            }
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * mWindowManager is set in createDragImageView, so it is non-null whenever mDragImageView is.
     */
    private void destroyDragImageView() {
        if (mDragImageView != null) {
            mWindowManager.removeView(mDragImageView);
            mDragImageView.setImageDrawable(null);
            mDragImageView = null;
        }
    }

    /**
     * Adds a translucent 120dp square window showing the shape's source image, centred on the
     * finger. The not-touchable and not-focusable flags leave touches going to this view. Example:
     * if 120dp is 360 px, mDragPointX is 180, and a touch at view x 500 with offset 40 gives
     * window x 360.
     */
    private ImageView createDragImageView(SVGShape shape, float x, float y) {
        
        Bitmap bitmap = shape.getSrcBitmap();
        
        mDragPointX = DensityUtil.dip2px(mContext, 120)/2;
        mDragPointY = DensityUtil.dip2px(mContext, 120)/2;

        mWindowParams = new WindowManager.LayoutParams();
        mWindowParams.gravity = Gravity.TOP | Gravity.LEFT;
        mWindowParams.x = (int)(x - mDragPointX + mDragOffsetX);
        mWindowParams.y = (int)(y - mDragPointY + mDragOffsetY);
        mWindowParams.height = DensityUtil.dip2px(mContext, 120);
        mWindowParams.width = DensityUtil.dip2px(mContext, 120);
        mWindowParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        mWindowParams.format = PixelFormat.TRANSLUCENT;
        mWindowParams.alpha = 0.7f;
        mWindowParams.windowAnimations = 0;

        ImageView v = new ImageView(getContext());
        v.setBackgroundColor(Color.parseColor("#ff555555"));
        v.setScaleType(ImageView.ScaleType.CENTER_CROP);
        v.setImageBitmap(bitmap);

        mWindowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.addView(v, mWindowParams);
        return v;
    }

    private void startDrag(MotionEvent event) {
        SVGShape shape = getSvgShape(event.getX(), event.getY());
        // Only a shape with a source bitmap can be dragged; the offsets are stored before
        // createDragImageView, which reads them.
        if (shape != null && shape.getSrcBitmap() != null) {
            mDragShape = shape;
            mDragAndDropStarted = true;
            destroyDragImageView();
            mDragOffsetX = (int)(event.getRawX() - event.getX());
            mDragOffsetY = (int)(event.getRawY() - event.getY());
            mDragImageView = createDragImageView(shape, event.getX(), event.getY());
        }
    }

    /**
     * Does nothing unless a drag is active. Both paths are read before either is written, so
     * dropping onto a different shape swaps their images; dropping outside or on the same shape
     * swaps nothing. Both highlights are then cleared.
     */
    private void onDrop(float x, float y) {
        if (mDragAndDropStarted) {
            destroyDragImageView();
            mDragAndDropStarted = false;
            SVGShape shape = getSvgShape(x, y);
            if (null != shape && shape != mDragShape) {
                String dragImagePath = mDragShape.getImagePath();
                String dropImagePath = shape.getImagePath();
                
                shape.updateImagePath(dragImagePath);
                mDragShape.updateImagePath(dropImagePath);
            }
            if (null != mDragShape) {
                mDragShape.setSelect(false);
                mDragShape = null;
            }
            if (null != selectShape) {
                selectShape.setSelect(false);
                selectShape = null;
            }
        }
    }

    /**
     * Moves the highlight to the shape under the finger, which may be null, then moves the
     * floating image to follow.
     */
    private void onDrag(float x, float y) {
        SVGShape shape = getSvgShape(x, y);
        if (null != selectShape && selectShape != shape) {
            selectShape.setSelect(false);
        }
        selectShape = shape;
        if (null != selectShape && !selectShape.isSelect()) {
            selectShape.setSelect(true);
        }
        if (null != mDragImageView) {
            mWindowParams.x = (int)(x - mDragPointX + mDragOffsetX);
            mWindowParams.y = (int)(y - mDragPointY + mDragOffsetY);
            mWindowManager.updateViewLayout(mDragImageView, mWindowParams);
        }
    }

    
    public void recycle() {
        if (null != collage) {
            collage.recycle(true);
        }
    }
    
    /**
     * Copies the collage into a CollageSaveView of the given size and renders it at that size, so
     * output size is independent of the screen. The JSON comes from the on-screen collage, and
     * both files use fixed names under SAVE_PATH, so each save overwrites the last. Returns the
     * PNG path, or null on IOException; a collage must exist.
     */
    public String save(int width, int height) { 
        CollageSaveView saveView = new CollageSaveView(this, width, height);
        Collage saveCollage = collage.copyTo(saveView);
        Bitmap bitmap = saveCollage.getBitmap(mContext);

        String strPath = null;
        String basePath = BaseApplication.SAVE_PATH;	// 获得存储目录
        File baseFile = new File(basePath);
        baseFile.mkdirs();
        
        try {
            Gson gson = new Gson();
            String json = gson.toJson(collage.toData());
            FileUtil.writeToFile(basePath + "/photo.collage.json", json);
        	FileOutputStream fileOutputStream = new FileOutputStream(basePath + "/photo.collage.png");//拼图写入的路径
            bitmap.compress(Bitmap.CompressFormat.PNG, 100/* ignored for PNG */, fileOutputStream);
            fileOutputStream.close();
            strPath = basePath + "/photo.collage.png";
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            strPath = null;
        } 
        return strPath;
    }
    
    public Template toData() {
        return collage == null ? null : collage.toData();
    }
    
    /**
     * An SVG sticker under the point wins over the layout shape beneath it; null when neither is
     * hit. A collage must exist.
     */
    public SVGShape getSvgShape(float x, float y) {
        SVGShape shape;
        StickerView sticker = collage.getHitSticker(x, y);
        if (null != sticker && sticker instanceof SvgSticker) {
            shape = ((SvgSticker)sticker).getSvgShape();
        } else {
            shape = collage.getHitShape(x, y);
        }
        return shape;
    }
    /**
     * Handles the gestures the detector recognises from the events passed in onTouchEvent.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            StickerView sticker = collage.getHitSticker(e, false);//点中了贴纸
            if (sticker != null) {
                // A tap on an unfocused sticker only focuses it; its corner handles act once focused.
                boolean wasFocused = sticker.isFocus();
                focus(sticker);
                if (sticker instanceof SvgSticker) {//点中的是SVG
                    selectShape = ((SvgSticker)sticker).getSvgShape();
                }
                if (wasFocused) sticker.onSingleTap(e);
            } else {
                // With no sticker hit: an empty shape opens the photo picker, a filled shape is
                // focused, and empty space steps back through the fragment back stack.
                selectShape = collage.getHitShape(e.getX(), e.getY());//识别触摸的图片
                if (selectShape != null) {
                    if (TextUtils.isEmpty(selectShape.getImagePath())) {//如果没有选取过图片
                    	
                    	// 启动相册查看
                        Intent intent = new Intent("picbox.ACTION_MULTIPLE_PICK");
                        // The picker is told the slot count, the tapped shape's index and the
                        // current images; the result returns to the Activity with
                        // SELECT_IMAGE_FOR_COLLAGE_REQ_CODE, so the context must be an Activity.
                        intent.setClass(mContext, PhotoPickActivity.class);
                        intent.setType("image/*");
                        intent.putExtra("fixedCount", true);
                        if (getCollage().getSVGShapeList() != null){
                            intent.putExtra("selectPosition", getCollage().getSVGShapeList().indexOf(selectShape));
                        }
                        intent.putExtra("max", getCollage().getSvgShapeCount());
                        intent.putExtra("images", getCollage().getSvgShapeImageList());
                        ((Activity)getContext()).startActivityForResult(intent, SELECT_IMAGE_FOR_COLLAGE_REQ_CODE);
                    } else {//图片已经选取,可以进行编辑操作
                        focus(selectShape);
                    }
                } else {
                    // Needs a FragmentActivity context. Only acts when the back stack has entries,
                    // going through CollageActionBar's goBack when that fragment sits in the
                    // bottom container and popping the stack otherwise.
                    FragmentManager fm = ((FragmentActivity) getContext()).getSupportFragmentManager();
                    int stackCount = ((FragmentActivity) getContext()).getSupportFragmentManager().getBackStackEntryCount();
                    if (stackCount > 0) {
                        CollageActionBar collageActionBar = (CollageActionBar) fm.findFragmentById(R.id.main_bottom_layout);
                        if (collageActionBar != null) {
                            collageActionBar.goBack();
                        } else {
                            fm.popBackStack();
                        }
                    }
                }
            }

            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // A long press on a rectangle edge starts no drag, since that gesture moves the edge.
            if (!collage.isHitRectEdge(e.getX(), e.getY())) {
                startDrag(e);
            }
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Forwards a double tap to the sticker under it, if any.
            StickerView sticker = collage.getHitSticker(e);
            if (sticker != null) sticker.onDoubleTap(e);

            return false;
        }
    }
//------------------------------------CollageView-----------------------------------//
    @Override
    public void panForInputText(int dialogH) {//面板自动拖动
        int[] location = new int[2];
        getLocationOnScreen(location);

        int topMargin = DensityUtil.getScreenHeight(getContext()) - dialogH - Util.getStatusBarHeight(getContext())
            - DensityUtil.dip2px(getContext(), 48 + 48);
        // Acts only when a text sticker is focused. The view moves by -(dialogH/2 - height/2 +
        // centre y). Example: dialogH 800, height 1000 and centre y 300 give -(400 - 500 + 300) =
        // -200, moving the view up 200 px over 300 ms.
        StickerView focusSticker = getFocusSticker();
        if (focusSticker instanceof TextSticker) {
            lastPanForInputTextH = -(dialogH / 2 - getHeight()/2.0f + focusSticker.getCenter().y);
            ObjectAnimator transAnimation =ObjectAnimator.ofFloat(this, "translationY",0 , lastPanForInputTextH);
            transAnimation.setDuration(300);//动画时间
            transAnimation.setInterpolator(new LinearInterpolator());
            transAnimation.start();
        }
    }

    @Override
    public void resetPanForInputText() {
        // Animates back from the stored offset only when a pan was applied, then clears it so a
        // second call does nothing.
        if (lastPanForInputTextH != 0) {
            ObjectAnimator transAnimation =ObjectAnimator.ofFloat(this, "translationY",lastPanForInputTextH , 0);
            transAnimation.setDuration(300);//动画时间
            transAnimation.setInterpolator(new LinearInterpolator());
            transAnimation.start();
            lastPanForInputTextH = 0;
        }
    }
}
