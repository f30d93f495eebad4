/*
 * Abstract base for a movable overlay item on a CollageView. Its bounds are kept in collage
 * coordinates (stickerRect) and mapped through the collage matrix to screen coordinates
 * (drawRect). The class draws a rotated focus outline with corner handles, hit-tests touches by
 * undoing the rotation, and moves the rectangle clamped inside canvasRect. setup must run before
 * draw, getHit or any move, because it creates the rectangles and sets the outline and handle
 * sizes. Touches enter through handleMotion(MotionEvent), which passes them to
 * StickerTouchListener in Grow mode and otherwise turns the drag delta into moveBy; subclasses
 * paint the content in drawSticker.
 */
package com.gartalix.photo.collage.view;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import com.gartalix.photo.Consts;
import com.gartalix.photo.base.BaseApplication;
import com.gartalix.photo.collage.R;
import com.gartalix.photo.utils.DensityUtil;

public abstract class BaseSticker implements StickerView {

    static final int DEFAULT_HIGHLIGHT_COLOR = 0xffc4a862;
    static final float HANDLE_RADIUS_DP = 10.0f;
    final static float OUTLINE_DP = 2.0f;
    /**
     * stickerRect mapped through the collage matrix; it must be recomputed with computeLayout
     * after stickerRect or the matrix changes.
     */
    RectF drawRect;

    /**
     * Sticker bounds in collage coordinates, before the matrix is applied; moveBy and resize edit
     * only this rectangle.
     */
    RectF stickerRect;

    /**
     * Set only in draw while the sticker is focused; drawHandles reads it, so the handles follow
     * the last drawn outline.
     */
    RectF outerRect;

    /**
     * Bounds that moveBy clamps stickerRect into.
     */
    RectF canvasRect;

    CollageView collageView;

    private final Paint outlinePaint = new Paint();
    private final Paint handlePaint = new Paint();
    private int highlightColor = DEFAULT_HIGHLIGHT_COLOR;
    /**
     * In Grow mode, touches go to touchListener instead of moving the sticker.
     */
    private ModifyMode modifyMode = ModifyMode.None;

    private HandleMode handleMode = HandleMode.Always;

    /**
     * Previous touch position, used to turn each ACTION_MOVE into an incremental delta.
     */
    private float lastX;
    private float lastY;

    StickerTouchListener touchListener;

    public BaseSticker(CollageView collageView) {
        this.collageView = collageView;
        touchListener = new StickerTouchListener(this );
    }

    public interface OnClickListener{
        public abstract void onClick(MotionEvent me);
    }

    protected OnClickListener onClickListener;

    /**
     * Both rectangles are copied, so later moves do not change the caller's objects; the mode is
     * reset to None, so a re-setup starts with no gesture in progress.
     */
    public void setup(Matrix m, Rect boundRect, RectF stickerRect) {
        this.stickerRect = new RectF(stickerRect);
        this.canvasRect = new RectF(boundRect);
        drawRect = computeLayout();
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setAntiAlias(true);
        outlineWidth = DensityUtil.dip2px(collageView.getContext(), OUTLINE_DP);
        handlePaint.setColor(highlightColor);// highlight
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setAntiAlias(true);
        handleRadius = DensityUtil.dip2px(collageView.getContext(), HANDLE_RADIUS_DP);

        modifyMode = ModifyMode.None;
    }

    @Override
    public void setCanvasRect(Rect boundRect) {
        this.canvasRect = new RectF(boundRect);
    }

    /**
     * Keeps the centre fixed: with centre (50,50), w=20 and h=10 the rectangle becomes
     * (40,45,60,55).
     */
    public void resize(float w, float h) {

        float left = this.stickerRect.centerX() - (w / 2);
        float right = this.stickerRect.centerX() + (w / 2);
        float top = stickerRect.centerY() - (h / 2);
        float bottom = stickerRect.centerY() + (h / 2);
        stickerRect = new RectF(left, top, right, bottom);
        drawRect = computeLayout();
    }

    /**
     * Falls back to an identity matrix, so drawRect equals stickerRect when no collage is
     * attached.
     */
    public Matrix getMatrix() {
        return collageView != null && collageView.getCollage() != null ? collageView.getCollage().getMatrix() : new Matrix();
    }

    @Override
    public void draw(Canvas canvas) {
        // The content is drawn before save, so the rotation below applies only to the outline and
        // handles, and restore removes it again.
        this.drawSticker(canvas);
        canvas.save();
        outlinePaint.setStrokeWidth(outlineWidth);
        if (isFocus()) {
            outerRect = new RectF(drawRect);
            float minWidth = DensityUtil.dip2px(BaseApplication.getInstance(), 64);
            float minHeight = DensityUtil.dip2px(BaseApplication.getInstance(), 24);
            // Small stickers get an outline that reaches the minimum size plus the handle radius:
            // at a density of 1 with a 40px-wide drawRect and handleRadius 10, inset_x = (24+10)/2
            // = 17, giving an outline 74px wide.
            float inset_x = (Math.max(minWidth - drawRect.width(), 0) + handleRadius) / 2;
            float inset_y = (Math.max(minHeight - drawRect.height(), 0) + handleRadius) / 2;
            outerRect.inset(-inset_x, -inset_y);
            float centerX = outerRect.left + outerRect.width() / 2;
            float centerY = outerRect.top + outerRect.height() / 2;
            canvas.rotate(mAngle, centerX, centerY);
            outlinePaint.setColor(highlightColor);
            canvas.drawRect(outerRect, outlinePaint);

            // Handles show all the time in Always mode, or in Changing mode only while a Grow
            // gesture is active.
            if (handleMode == HandleMode.Always
                    || (handleMode == HandleMode.Changing && modifyMode == ModifyMode.Grow)) {
                drawHandles(canvas);
            }
        }
        canvas.restore();
    }

    @Override
    public PointF getCenter() {
        RectF rect = new RectF(drawRect);

        float centerX = rect.left + rect.width() / 2;
        float centerY = rect.top + rect.height() / 2;
        return new PointF(centerX, centerY);
    }

    public abstract void drawSticker(Canvas canvas);

    /**
     * Each handle is a square of side 2*handleRadius centred on an outerRect corner: close at
     * top-left, resize at bottom-right and unlock at top-right. A locked sticker shows only the
     * lock icon at top-right.
     */
    private void drawHandles(Canvas canvas) {
        if (!isLocked) {

            //关闭
            BitmapDrawable closeDrawable = ((BitmapDrawable) collageView.getContext().getResources().getDrawable(R.drawable.ic_sticker_close));
            RectF closeRect = new RectF(
                    outerRect.left - handleRadius,
                    outerRect.top - handleRadius,
                    outerRect.left + handleRadius,
                    outerRect.top + handleRadius);
            canvas.drawBitmap(closeDrawable.getBitmap(), null, closeRect, null);

            BitmapDrawable mrDrawable = ((BitmapDrawable) collageView.getContext().getResources().getDrawable(R.drawable.ic_sticker_mr));
            RectF resizeRect = new RectF(
                    outerRect.right - handleRadius,
                    outerRect.bottom - handleRadius,
                    outerRect.right + handleRadius,
                    outerRect.bottom + handleRadius);
            canvas.drawBitmap(mrDrawable.getBitmap(), null, resizeRect, null);

            //锁定
            BitmapDrawable unlockDrawable = ((BitmapDrawable) collageView.getContext().getResources().getDrawable(R.drawable.ic_sticker_unlock));
            RectF lockRect = new RectF(
                    outerRect.right - handleRadius,
                    outerRect.top - handleRadius,
                    outerRect.right + handleRadius,
                    outerRect.top + handleRadius);
            canvas.drawBitmap(unlockDrawable.getBitmap(), null, lockRect, null);
        }else{
            BitmapDrawable lockDrawable = ((BitmapDrawable) collageView.getContext().getResources().getDrawable(R.drawable.ic_sticker_lock));
            RectF lockRect = new RectF(
                    outerRect.right - handleRadius,
                    outerRect.top - handleRadius,
                    outerRect.right + handleRadius,
                    outerRect.top + handleRadius);
            canvas.drawBitmap(lockDrawable.getBitmap(), null, lockRect, null);
        }
    }

    public void setMode(ModifyMode mode) {
        if (mode != this.modifyMode) {
            this.modifyMode = mode;
        }
    }

    public ModifyMode getMode() {
        return this.modifyMode;
    }

    // Hit codes: 1 none, 32 move, 64 bottom-right, 128 top-left, 256 top-right
    public int getHit(float x, float y) {
        // Layout is recomputed here instead of reading drawRect, so hits follow the current matrix
        // even before the next draw.
        RectF r = computeLayout();

        float minWidth = DensityUtil.dip2px(BaseApplication.getInstance(), 64);
        float minHeight = DensityUtil.dip2px(BaseApplication.getInstance(), 24);
        // Uses the same minimum-size enlargement as draw but without the handle radius, truncated
        // to whole pixels.
        float inset_x = Math.max(minWidth - r.width(), 0) / 2;
        float inset_y = Math.max(minHeight - r.height(), 0) / 2;
        r.inset(-(int) inset_x, -(int) inset_y);

        if(Consts.DEBUG_LOG){
            Log.d("draw_obj",x+","+y+":xy----------getHit----------"+r.right+","+r.top);
        }

        // A corner matches when the touch lies within 20dp of it on both axes.
        float hysteresis = DensityUtil.dip2px(BaseApplication.getInstance(), 20);
        int retval = NONE;

        Matrix m = new Matrix();

        float[] p = {x, y};
        // Rotating the touch point back by mAngle around the box centre lets the corner tests use
        // the unrotated rectangle.
        m.setRotate(this.mAngle, r.centerX(), r.centerY());
        Matrix inverse = new Matrix();
        if (!m.invert(inverse))
            return retval;
        inverse.mapPoints(p);

        Point point = new Point((int) p[0], (int) p[1]);

        if(Consts.DEBUG_LOG){
            Log.d("sticker","" + this.mAngle + "----------getHit point----------" + point.x + "," + point.y);
        }

        // 右下角修改大小
        if (Math.abs(point.x - r.right) < hysteresis && Math.abs(point.y - r.bottom) < hysteresis) {
            retval = ROTATE_GROW;
        }
        // 左上角关闭
        if (Math.abs(point.x - r.left) < hysteresis && Math.abs(point.y - r.top) < hysteresis) {
            retval = CLOSE;
        }

        // 右上角锁定
        if (Math.abs(point.x - r.right) < hysteresis && Math.abs(point.y - r.top) < hysteresis) {
            retval = LOCK;
        }

        // A locked sticker reports LOCK as its only corner hit; a touch on the body still becomes
        // MOVE below, but moveBy ignores it while locked.
        if (isLocked && retval != LOCK) {
            retval = NONE;
        }

        // MOVE is returned only when no corner matched and the point lies inside the enlarged box.
        if (retval == NONE && r.contains(point.x, point.y)) {
            retval = MOVE;
        }
        return retval;
    }

    /**
     * ACTION_DOWN records the anchor point. In Grow mode, focused and unlocked, both down and move
     * events go to touchListener; otherwise each move applies the delta since the last event and
     * then resets the anchor. Other actions, such as ACTION_UP, are ignored.
     */
    public void handleMotion(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                if (modifyMode.equals(ModifyMode.Grow) && !isLocked && isFocus()) {
                    touchListener.onTouch(event);

                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (modifyMode.equals(ModifyMode.Grow) && !isLocked && isFocus()) {
                    touchListener.onTouch(event);
                } else {
                    float distanceX = event.getX() - lastX;
                    float distanceY = event.getY() - lastY;
                    // 32 = move hit
                    this.handleMotion(MOVE, distanceX, distanceY);

                    lastX = event.getX();
                    lastY = event.getY();
                    this.invalidate();
                }
                break;
        }
    }

    /**
     * 处理移动事件
     */
    public void handleMotion(final int edge, float dx, float dy) {
        RectF r = computeLayout();
        if (edge == MOVE) {
            // Convert to image space before sending to moveBy().
            dx = dx * (stickerRect.width() / r.width());
            dy = dy * (stickerRect.height() / r.height());
            // 在此处处理框不能超过拼图大小
            this.moveBy(dx, dy);
        }
    }

    /**
     * 移动
     */
    public void moveBy(float dx, float dy) {
        if (!isLocked) {
            RectF invalRect = new RectF(drawRect);
            stickerRect.offset(dx, dy);

            stickerRect.offset(Math.max(0, canvasRect.left - stickerRect.left),
                    Math.max(0, canvasRect.top - stickerRect.top));

            stickerRect.offset(Math.min(0, canvasRect.right - stickerRect.right),
                    Math.min(0, canvasRect.bottom - stickerRect.bottom));

            drawRect = computeLayout();
            invalRect.union(drawRect);
            invalRect.inset(-(int) handleRadius, -(int) handleRadius);
        }
    }

    /**
     * Returns a new rectangle on each call; mapRect stores the axis-aligned bounding box of the
     * transformed rectangle.
     */
    protected RectF computeLayout() {
        RectF r = new RectF(stickerRect.left, stickerRect.top, stickerRect.right, stickerRect.bottom);
        Matrix m = this.getMatrix();
        m.mapRect(r);
        return r;
    }

    public void invalidate() {
        this.drawRect = this.computeLayout();
    }

    /**
     * Rotation in degrees, used by draw for the outline and by getHit to undo the rotation of
     * touches.
     */
    float mAngle;// 旋转角度

    boolean isFocused; // View是否处于焦点

    OnImageShapeFocusListener focusListener;

    public boolean isFocus() {
        return isFocused;
    }

    public void setFocus(boolean focused) {
        this.isFocused = focused;
    }

    public boolean onSingleTap(MotionEvent event) {
        if(null != this.onClickListener ){
            this.onClickListener.onClick(event);
            return true;
        }else{
            return false;
        }

    }

    public float getAngle() {
        return this.mAngle;
    }

    public void setAngle(float angle) {
        mAngle = angle;
    }

    public void rotate90() {
        if (isLocked) {
            Toast.makeText(collageView.getContext(), R.string.object_locked, Toast.LENGTH_SHORT).show();
        } else {
            // Snaps down to a multiple of 90, truncating toward zero, then adds 90: 37 becomes 90,
            // and 300 becomes 360, which wraps to 0.
            mAngle = (int) (this.mAngle / 90) * 90 + 90;
            mAngle %= 360;
        }
    }

    public void rotateLeft5() {
        if (isLocked) {
            Toast.makeText(collageView.getContext(), R.string.object_locked, Toast.LENGTH_SHORT).show();
        } else {
            // Snaps to a multiple of 5 and subtracts 5; adding 360 keeps the result non-negative,
            // so 0 becomes 355 and 12 becomes 5.
            mAngle = (int) (this.mAngle / 5) * 5 - 5 + 360;
            mAngle %= 360;
        }
    }

    public void rotateRight5() {
        if (isLocked) {
            Toast.makeText(collageView.getContext(), R.string.object_locked, Toast.LENGTH_SHORT).show();
        } else {
            // Snaps to a multiple of 5 and adds 5, so 357 becomes 360, which wraps to 0.
            mAngle = (int) (this.mAngle / 5) * 5 + 5;
            mAngle %= 360;
        }
    }

    /**
     * Moves 10 units in sticker coordinates, not screen pixels; the clamp in moveBy still applies.
     */
    public void moveUp() {
        if (isLocked) {
            Toast.makeText(collageView.getContext(), R.string.object_locked, Toast.LENGTH_SHORT).show();
        } else {
            moveBy(0, -10);
        }
    }

    public void moveDown() {
        if (isLocked) {
            Toast.makeText(collageView.getContext(), R.string.object_locked, Toast.LENGTH_SHORT).show();
        } else {
            moveBy(0, 10);
        }
    }

    public void moveLeft() {

        if (isLocked) {
            Toast.makeText(collageView.getContext(), R.string.object_locked, Toast.LENGTH_SHORT).show();
        } else {
            moveBy(-10, 0);
        }
    }

    public void moveRight() {
        if (isLocked) {
            Toast.makeText(collageView.getContext(), R.string.object_locked, Toast.LENGTH_SHORT).show();
        } else {
            moveBy(10, 0);
        }
    }

    /**
     * The size is in collage coordinates, before the matrix scales it.
     */
    public float getWidth() {
        return this.stickerRect.width();
    }

    public float getHeight() {
        return this.stickerRect.height();
    }

    public void setOnClickListener(OnClickListener onClickListener){
        this.onClickListener = onClickListener;
    }

    // 透明度
    int alpha = 255;

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    /**
     * When set, moveBy and the rotate methods do nothing, getHit limits corner hits to LOCK, and
     * drawHandles shows only the lock icon.
     */
    boolean isLocked;// 是否固定当前对象

    private float outlineWidth;

    private float handleRadius;


    public boolean isFixed() {
        return isLocked;
    }

    public void setFixed(boolean isFixed) {
        this.isLocked = isFixed;
    }

    @Override
    public void setOnFocusListener(OnImageShapeFocusListener focusListener) {
        this.focusListener = focusListener;
    }

    @Override
    public void focus() {
        this.setFocus(true);
        if(null!=this.focusListener){
            this.focusListener.onFocus(this,true);
        }
    }

    @Override
    public void setImgFilter(String imgFilterUrl) {

    }
}
