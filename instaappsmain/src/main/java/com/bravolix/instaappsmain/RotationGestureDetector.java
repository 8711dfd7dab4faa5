package com.bravolix.instaappsmain;

import android.view.MotionEvent;

/**
 * Detects a two-finger turn. On each move while two fingers are down it tells
 * its listener; getAngle() is then the angle in degrees that the line through
 * the two fingers turned since the previous event, counter-clockwise on screen
 * positive, and getFocalX()/getFocalY() the midpoint of the two fingers.
 */
public class RotationGestureDetector {

	private static final int INVALID_POINTER_ID = -1;

	private final OnRotationGestureListener mListener;
	private int ptrId1 = INVALID_POINTER_ID;
	private int ptrId2 = INVALID_POINTER_ID;
	private float mLineAngle;
	private float mAngle;
	private float mFocalX, mFocalY;

	public interface OnRotationGestureListener {
		boolean OnRotation(RotationGestureDetector rotationDetector);
	}

	public RotationGestureDetector(OnRotationGestureListener listener) {
		mListener = listener;
	}

	public float getAngle() {
		return mAngle;
	}

	public float getFocalX() {
		return mFocalX;
	}

	public float getFocalY() {
		return mFocalY;
	}

	public boolean onTouchEvent(MotionEvent event) {
		int id = event.getPointerId(event.getActionIndex());
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			ptrId1 = id;
			ptrId2 = INVALID_POINTER_ID;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (ptrId2 == INVALID_POINTER_ID) {
				ptrId2 = id;
				mLineAngle = lineAngle(event);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (ptrId1 != INVALID_POINTER_ID && ptrId2 != INVALID_POINTER_ID) {
				float angle = lineAngle(event);
				mAngle = angle - mLineAngle;
				if (mAngle > 180) mAngle -= 360;
				if (mAngle <= -180) mAngle += 360;
				mLineAngle = angle;
				mListener.OnRotation(this);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// a finger left down becomes the first; a new second finger starts a new turn
			if (id == ptrId1 || id == ptrId2) {
				if (id == ptrId1) ptrId1 = ptrId2 != INVALID_POINTER_ID ? ptrId2 : event.getPointerId(event.getActionIndex() == 0 ? 1 : 0);
				ptrId2 = INVALID_POINTER_ID;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			ptrId1 = INVALID_POINTER_ID;
			ptrId2 = INVALID_POINTER_ID;
			break;
		}
		return true;
	}

	/** Angle of the line from the first finger to the second, and their midpoint. */
	private float lineAngle(MotionEvent event) {
		int i1 = event.findPointerIndex(ptrId1);
		int i2 = event.findPointerIndex(ptrId2);
		float x1 = event.getX(i1), y1 = event.getY(i1);
		float x2 = event.getX(i2), y2 = event.getY(i2);
		mFocalX = (x1 + x2) / 2;
		mFocalY = (y1 + y2) / 2;
		// screen y grows downwards, so it is negated for counter-clockwise to be positive
		return (float) Math.toDegrees(Math.atan2(y1 - y2, x2 - x1));
	}
}
