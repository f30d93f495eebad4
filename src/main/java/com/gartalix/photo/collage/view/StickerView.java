/*
 * Declares the contract for stickers placed on a collage canvas. It covers hit testing, drawing,
 * touch and gesture handling, nudge and rotation steps, sizing, alpha, a fixed flag, and copying
 * onto another canvas.
 */
package com.gartalix.photo.collage.view;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;

public interface StickerView extends ImageShape{
	    enum ModifyMode {
	        None,
	        Move,
	        Grow
	    }
	    enum HandleMode {
	        Changing,
	        Always, // 总是显示边框
	        Never  // 从来不显示边框
	    }
	    /**
	     * Hit codes; each is a distinct single bit, so they can be combined and tested with
	     * bitwise masks.
	     */
	    int NONE           = 1;
	    int GROW_LEFT_EDGE = (1 << 1);
	    int GROW_RIGHT_EDGE = (1 << 2);
	    int MOVE = 1 << 5;
	    int GROW_TOP_EDGE = (1 << 3);
	    int GROW_BOTTOM_EDGE = (1 << 4);
	    int ROTATE_GROW = (1 << 6);
	    int CLOSE = (1 << 7);
	    int LOCK = (1 << 8);

	    String TAG = "sticker";
	    void recycle();
	    int getHit(float x, float y);
	    void draw(Canvas canvas);
	    void setCanvasRect(Rect rect);
		void invalidate();
		/**
		 * Takes absolute target dimensions, not increments; the touch listener passes the start
		 * size times the scale.
		 */
		void growBy(float newWidth,float newHeight);
		void handleMotion(MotionEvent e);
		void setAngle(float angle);
		float getHeight();
		void setAlpha(int alpha);
		float getAngle();
		boolean onSingleTap(MotionEvent e);
		void moveLeft();
		void moveRight();
		void moveDown();
		void moveUp();
		void rotate90();
		void rotateLeft5();
		void rotateRight5();
		int getAlpha();
		void setMode(ModifyMode mode);
		ModifyMode getMode();
		boolean onDoubleTap(MotionEvent e);
		boolean isFixed();
		boolean onLongPress(MotionEvent e);
		StickerView copyTo(CollageView canvasView);
		PointF getCenter();
		void setFixed(boolean fixed);
		float getWidth();
}
