package com.caltarel.insight;

import android.content.res.Resources;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns a slide over the full-screen video into camera slider moves: a press picks camera 1 (left
 * half of the screen) or camera 2 (right half), a slide gives the signed steps from the press
 * (SEEKSTEPS across the whole width), and the gesture's end, a tap's lift or a fling, releases it.
 */
public class SlideEvent implements GestureDetector.OnGestureListener {
	private static final int SEEKSTEPS = 18;

	public interface SlideCallback {
		int onDown(int camid, float x, float y);

		int onUp(int camid, float x, float y);

		int setPosition(int camid, int pos);
	}

	private final SlideCallback mCallback;
	private int mCamid;

	public SlideEvent(SlideCallback callback) {
		mCallback = callback;
	}

	private static float screenWidth() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		mCamid = (e.getX() < screenWidth() / 2) ? 1 : 2;
		mCallback.onDown(mCamid, e.getX(), e.getY());
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		mCallback.setPosition(mCamid,
				(int) ((e2.getX() - e1.getX()) * SEEKSTEPS / screenWidth()));
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		mCallback.onUp(mCamid, e.getX(), e.getY());
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		mCallback.onUp(mCamid, e2.getX(), e2.getY());
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}
}
