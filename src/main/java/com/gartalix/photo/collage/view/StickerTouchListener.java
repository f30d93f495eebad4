/*
 * Turns single-finger drags on a sticker into simultaneous scaling and rotation about the
 * sticker's center. ACTION_DOWN records the press point, the starting angle, the starting size or
 * text size, and the center. Each later ACTION_MOVE compares the current point with that press
 * point, so scale and angle are relative to the gesture's start, not to the previous move.
 */
package com.gartalix.photo.collage.view;

import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;

public class StickerTouchListener{
	float lastX = -1f,lastY = -1f;
	private float startWidth;
	private float textSize;
	private float startHeight;
	PointF pushPoint;
	private PointF mViewCenter;
	int lastImgAngle;
	private StickerView sticker;
	
	public StickerTouchListener(StickerView sticker) {
		this.sticker = sticker;
	}
	private static final double PI = 3.14159265359;
	double lastComAngle;
	public boolean onTouch(MotionEvent event) {

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			pushPoint = getPushPoint(event);
			lastImgAngle = (int)sticker.getAngle();
			if(sticker instanceof TextSticker){
				textSize = ((TextSticker)sticker).textPaint.getTextSize();
			}else{
				startWidth = sticker.getWidth();
				startHeight = sticker.getHeight();
			}
			lastX = event.getRawX();
			lastY = event.getRawY();
			refreshImageCenter();
			break;
		case MotionEvent.ACTION_MOVE:
			float rawX = event.getRawX();
			float rawY = event.getRawY();
			// Moves of under 5 pixels on both axes since the last handled event are ignored.
			if(lastX != -1 && Math.abs(rawX-lastX)<5 && Math.abs(rawY-lastY)<5){
				break;
			}
			lastX = rawX;
			lastY = rawY;
			PointF O = mViewCenter;
			PointF A = pushPoint;
			PointF B = getPushPoint(event);
			if (O == null || A == null || B == null)
				break;
			float oa = getDistance(O, A);
			float ob = getDistance(O, B);
			// Scale is the ratio of current to initial distance from the center. For example,
			// pressing 100 px away and dragging to 150 px gives 1.5, so a 200 px wide sticker
			// becomes 300.
			float scale = ob / oa;
			if(sticker instanceof TextSticker){
				((TextSticker)sticker).growBy(textSize*scale);
			}else{
				sticker.growBy((int)(startWidth*scale), (int)(startHeight*scale));
			}
			float am_x = A.x - O.x;
			float bm_x = B.x - O.x;
			float am_y = A.y - O.y;
			float bm_y = B.y - O.y;
			float m1 = am_x * bm_x + am_y * bm_y;
			float m2 = oa * ob;
			// Cosine of the angle between the center-to-press and center-to-current vectors, from
			// their dot product; acos yields 0 to 180 degrees.
			double val = m1 / m2;
			double comAngle = Math.acos(val) * 180 / PI;
			// NaN arises when the truncated distances push the cosine just outside -1..1, or when
			// a distance is zero. The previous angle then picks 0 or 180.
			if (Double.isNaN(comAngle)) {
				if (lastComAngle < 90 || lastComAngle > 270)
					comAngle = 0;
				else
					comAngle = 180;
			} else {
				// A negative cross product marks a turn the other way, mapping for example 90 to
				// 270 so the full circle is covered.
				if ((B.y - O.y) * (A.x - O.x) < (A.y - O.y) * (B.x - O.x))
					comAngle = 360 - comAngle;
			}
			lastComAngle = comAngle;
			float angle = (float)(lastImgAngle+comAngle);
			// Example: a start angle of 300 plus 90 gives 390, stored as 30.
			sticker.setAngle(angle%360);
			sticker.invalidate();
			break;
		default:
			break;
		}
		return false;
	}
	private void refreshImageCenter() {
		mViewCenter = sticker.getCenter();
	}

	private PointF getPushPoint(MotionEvent event) {
		return new PointF(event.getX(), event.getY());
	}
	private float getDistance(PointF p1, PointF p2) {
		float distance = 0.0f;
		if (p1 != null && p2 != null) {
			float delX = p1.x - p2.x;
			float delY = p1.y - p2.y;
			// keep two decimal places
			distance = ((int) (Math.sqrt(delX * delX + delY * delY) * 100)) / (float) 100;
		}
		return distance;
	}
	private Point getAnglePoint(PointF center, PointF A, float angle) {
		float radius = getDistance(center, A);
		double radiusAngle = (PI * angle) / 180;
		int x = (int) (center.x + radius
				* Math.cos(radiusAngle + Math.acos((A.x - center.x) / radius)));
		int y = (int) (center.y + radius
				* Math.sin(radiusAngle + Math.acos((A.x - center.x) / radius)));
		return new Point(x, y);
	}
}
