package com.garmelio.kolesov.plasticinetown.free;

import android.view.MotionEvent;

/**
 * The motion of one moving thing, advanced once per physics tick: free motion within limits, an
 * angle, a route of steps, and one-off actions (a tilt out and back, a rise along y).
 */
public class Actor {
	private final float mInitX;
	private float mInitY;
	private float mTranslateX;
	private float mTranslateY;
	private float mSpeedX;
	private float mSpeedY;
	private float mLimitX;
	private float mLimitY;
	private boolean mReturnFromLimitY;

	private float mAngle;
	private float mSpeedA;
	private float mLimitA;
	private boolean mReturnFromLimitA;

	/**
	 * Step n (from 1) runs from mStepFrom[n] to mStepTo[n], scene x and y added to the start y, in
	 * mStepTime[n] updates.
	 */
	private final float[][] mStepFrom;
	private final float[][] mStepTo;
	private final int[] mStepTime;
	private final boolean[] mStepRepeat;
	private boolean mHasRoute;
	private int mStep = 1;
	private int mStepUpdates;

	private boolean mRotating;
	private boolean mRotatingBack;
	private float mRotateAngle;
	private float mRotateSpeed;
	private float mRotateLimit;

	private boolean mRising;
	private float mRiseStep;
	private float mRiseLength;

	private boolean mWaited;
	private long mLastWaitTime;

	/**
	 * steps is one past the last route step.
	 */
	public Actor(float x, float y, float z, int steps) {
		mInitX = x;
		mInitY = y;
		mStepFrom = new float[steps + 1][];
		mStepTo = new float[steps + 1][];
		mStepTime = new int[steps + 1];
		mStepRepeat = new boolean[steps + 1];
	}

	/**
	 * The distance moved at each update, per axis; every caller updates every interval ms.
	 */
	public void SetSpeedXYZ(float speedX, float speedY, float speedZ, int intervalX, int intervalY, int intervalZ) {
		mSpeedX = speedX;
		mSpeedY = speedY;
	}

	/**
	 * Past a limit the translation wraps to 0, or turns back where SetRenturnFromLimitY asks. 0 is
	 * no limit.
	 */
	public void setLimitXYZ(float limitX, float limitY, float limitZ) {
		mLimitX = limitX;
		mLimitY = limitY;
	}

	public void SetRenturnFromLimitY(boolean turnBack) {
		mReturnFromLimitY = turnBack;
	}

	public float GetYLimit() {
		return mLimitY;
	}

	public void SetSpeedAround(float speed, int interval) {
		mSpeedA = speed;
	}

	public void setLimitA(float limit) {
		mLimitA = limit;
	}

	public void SetRenturnFromLimitA(boolean turnBack) {
		mReturnFromLimitA = turnBack;
	}

	public float GetAngle() {
		return mAngle;
	}

	public void SetStepXYZ(int step, float x1, float y1, float z1, float x2, float y2, float z2, int updates) {
		mStepFrom[step] = new float[] {x1, y1};
		mStepTo[step] = new float[] {x2, y2};
		mStepTime[step] = updates;
		mHasRoute = true;
	}

	/**
	 * Reaching this step starts the route again at step 1.
	 */
	public void SetStepRepeat(int step, boolean repeat) {
		mStepRepeat[step] = repeat;
	}

	public int getNumOfStep() {
		return mStep;
	}

	public void updatephisics(long time) {
		if (mHasRoute) {
			updateRoute();
		} else {
			mTranslateX += mSpeedX;
			if (mLimitX > 0 && Math.abs(mTranslateX) > mLimitX) mTranslateX = 0;
			mTranslateY += mSpeedY;
			if (mLimitY > 0 && Math.abs(mTranslateY) > mLimitY) {
				if (mReturnFromLimitY) mSpeedY = mTranslateY > 0 ? -Math.abs(mSpeedY) : Math.abs(mSpeedY);
				else mTranslateY = 0;
			}
		}
		updatephisicsA();
	}

	private void updateRoute() {
		// Past the last step without a repeat the actor stays where it is.
		if (mStep >= mStepTime.length || mStepTime[mStep] == 0) return;
		float[] from = mStepFrom[mStep];
		float[] to = mStepTo[mStep];
		int time = mStepTime[mStep];
		mStepUpdates++;
		float part = (float) mStepUpdates / time;
		mTranslateX = from[0] + (to[0] - from[0]) * part - mInitX;
		mTranslateY = from[1] + (to[1] - from[1]) * part;
		mSpeedX = (to[0] - from[0]) / time;
		if (mStepUpdates >= time) {
			mStepUpdates = 0;
			mStep++;
			if (mStep < mStepRepeat.length && mStepRepeat[mStep]) mStep = 1;
		}
	}

	public void updatephisicsA() {
		mAngle += mSpeedA;
		if (mLimitA > 0 && Math.abs(mAngle) > mLimitA) {
			if (mReturnFromLimitA) mSpeedA = mAngle > 0 ? -Math.abs(mSpeedA) : Math.abs(mSpeedA);
			else mAngle = 0;
		}
	}

	public float GetTranslateX() {
		return mInitX + mTranslateX;
	}

	public float GetTranslateY() {
		return mInitY + mTranslateY;
	}

	public void SetXTranslate(float x) {
		mTranslateX = x;
	}

	public void SetYTranslate(float y) {
		mTranslateY = y;
	}

	public void setInitY(float y) {
		mInitY = y;
	}

	/**
	 * The signed x distance of one update: the route's current step, else the set speed.
	 */
	public float GetXSpeed() {
		return mSpeedX;
	}

	/**
	 * Starts one tilt: updateRotatePhisicsA turns it by speed out to the limit and back to 0.
	 */
	public void SetRotate(float speed, float limit, int interval) {
		mRotateSpeed = speed;
		mRotateLimit = limit;
		mRotateAngle = 0;
		mRotatingBack = false;
		mRotating = true;
	}

	public void updateRotatePhisicsA() {
		if (!mRotating) return;
		mRotateAngle += mRotateSpeed;
		if (Math.abs(mRotateAngle) >= mRotateLimit) {
			mRotateAngle = Math.signum(mRotateAngle) * mRotateLimit;
			mRotateSpeed = -mRotateSpeed;
			mRotatingBack = true;
		} else if (mRotatingBack && mRotateAngle * mRotateSpeed >= 0) {
			mRotateAngle = 0;
			mRotating = false;
		}
	}

	public float GetRotateAngle() {
		return mRotateAngle;
	}

	/**
	 * Starts one rise from y 0: updateSingleRouteY adds step until the rise reaches length.
	 */
	public void SetSingleRouteY(float x, float step, float length, int interval) {
		mTranslateY = 0;
		mRiseStep = step;
		mRiseLength = length;
		mRising = true;
	}

	public void updateSingleRouteY() {
		if (!mRising) return;
		mTranslateY += mRiseStep;
		if (mTranslateY >= mRiseLength) mRising = false;
	}

	/**
	 * True while a tilt or a rise runs.
	 */
	public boolean WaitForActionEnd() {
		return mRotating || mRising;
	}

	/**
	 * True when at least ms have passed since it last answered true.
	 */
	public boolean WaitForTime(int ms) {
		long now = Time.GetCurrentTime();
		if (mWaited && now - mLastWaitTime < ms) return false;
		mWaited = true;
		mLastWaitTime = now;
		return true;
	}

	/**
	 * 2 when (x, y) misses the box of ±width, ±height around where the actor is drawn (y raised by
	 * yOffset), else 0 for ACTION_DOWN and 1 for any other action.
	 */
	public int OnTouch(int action, float x, float y, float width, float height, float z, float yOffset) {
		if (Math.abs(x - GetTranslateX()) > width || Math.abs(y - GetTranslateY() - yOffset) > height) return 2;
		return action == MotionEvent.ACTION_DOWN ? 0 : 1;
	}
}
