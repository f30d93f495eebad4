/*
 * Pans an image larger than the screen with drag and fling gestures. Every touch goes to a
 * GestureDetectorCompat; its listener turns drags into clamped zero-duration scrolls and flings
 * into bounded OverScroller flings. computeScroll copies the scroller's position into positionX
 * and positionY and applies it with scrollTo. When nothing is running it asks the scroller to
 * spring back into range. animToCenter works apart from this, on translationX.
 */
package com.gartalix.photo.view;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.OverScroller;

import com.nineoldandroids.animation.ObjectAnimator;

public class ScrollableImageView extends ImageView {

    /**
     * Current scroll offset: set only in computeScroll and read by the gestures as their starting
     * point.
     */
    private int positionX = 0;
    private int positionY = 0;
    private GestureDetectorCompat gestureDetector;
    private OverScroller overScroller;
    /**
     * Screen size taken once at construction; scroll limits compare the drawable with it, not with
     * the view.
     */
    private int screenW,screenH;
    public ScrollableImageView(Context context) {
        this(context, null);
    }

    public ScrollableImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenW = dm.widthPixels;
        screenH = dm.heightPixels;
        gestureDetector = new GestureDetectorCompat(context, gestureListener);
        overScroller = new OverScroller(context, new DecelerateInterpolator());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Consuming every event keeps the rest of each gesture coming here.
        return true;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        Log.d("Scroll","computeScroll-----------------" );
        if (overScroller.computeScrollOffset()) {
            Log.d("Scroll","computeScroll-----------------" + positionX);
            positionX = overScroller.getCurrX();
            positionY = overScroller.getCurrY();
            scrollTo(positionX, positionY);
        } else {
            Log.d("Scroll","computeScroll====================="+positionX);
            // springBack starts a new animation only when the position lies outside 0 to max.
            overScroller.springBack(positionX, positionY, 0, getMaxHorizontal(), 0, getMaxVertical());
        }
    }

    /**
     * The value is negative when the drawable is narrower than the screen, which gives fling and
     * springBack an inverted range. With no drawable yet there is nothing to scroll: 0.
     */
    private int getMaxHorizontal() {
        return getDrawable() == null ? 0 : getDrawable().getBounds().width() - screenW;
    }

    private int getMaxVertical() {
        // Same as getMaxHorizontal, for drawable height against screen height.
        return getDrawable() == null ? 0 : getDrawable().getBounds().height() - screenH;
    }

    /**
     * 水平平移 getMaxHorizontal() 的距离
     */
    public void animToCenter() {
        final int destX = getMaxHorizontal();

        // Slides the view left by destX over 500 ms, e.g. a 1600 px drawable on a 1080 px screen
        // moves 520 px.
        ObjectAnimator a = ObjectAnimator.ofFloat(this, "translationX", 0, -destX).setDuration(500);
        a.start();
    }

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return performClick();
        }
        //按下的时候调用
        @Override
        public boolean onDown(MotionEvent e) {
            // Stops any fling so a touch holds the image where it is.
            overScroller.forceFinished(true);
            ViewCompat.postInvalidateOnAnimation(ScrollableImageView.this);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            overScroller.forceFinished(true);
            // The distances are the previous minus the current finger position, so adding them
            // moves the offset opposite to the finger; any fraction is dropped.
            int dx = (int) distanceX;
            int dy = (int) distanceY;
            int rx = positionX + dx;
            int ry = positionY + dy;

            // The delta is trimmed to land on a bound; e.g. position 10 with dx -25 gives rx -15,
            // so dx becomes -10 and ends at 0.
            if (rx < 0) {
                dx -= rx;
            } else if (rx > getMaxHorizontal()) {
                dx -= rx - getMaxHorizontal();
            }
            if (ry < 0) {
                dy -= ry;
            } else if (ry > getMaxVertical()) {
                dy -= ry - getMaxVertical();
            }

            // A zero duration makes the next computeScroll report the target at once, so every
            // move goes through the same path.
            overScroller.startScroll(positionX, positionY, dx, dy, 0);
            ViewCompat.postInvalidateOnAnimation(ScrollableImageView.this);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            overScroller.forceFinished(true);
            // Velocities are negated to match the scroll direction; the bounds 0 to max allow no
            // overscroll.
            overScroller.fling(positionX, positionY, (int) -velocityX, (int) -velocityY,
                    0, getMaxHorizontal(), 0, getMaxVertical());
            ViewCompat.postInvalidateOnAnimation(ScrollableImageView.this);
            return true;
        }
    };
}
