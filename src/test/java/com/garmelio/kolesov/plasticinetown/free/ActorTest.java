/*
 * Checks Actor's motion model under Robolectric by calling its physics update directly and reading
 * back translation, angle and route step: a translation wraps back or turns at its limit, a
 * stepped route repeats, a time gate answers once per span, and touches are hit-tested. Every test
 * except the time-gate one counts updates rather than elapsed time, so each expected value follows
 * from speed times the number of updates.
 */
package com.garmelio.kolesov.plasticinetown.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActorTest {

	/**
	 * Runs n physics updates, each with a zero argument, so positions depend only on how many
	 * updates ran.
	 */
	private static void update(Actor actor, int n) {
		for (int i = 0; i < n; i++) actor.updatephisics(0);
	}

	@Test
	public void pastTheLimitTheTranslationWrapsToZeroOrTurnsBack() {
		// The cloud starts at -7 and moves 1 per update, so two updates leave x at -5, a shift of
		// 2; a third update would pass the 2.5 limit, so the shift wraps to zero and x is back at
		// -7.
		Actor cloud = new Actor(-7f, 3f, 0f, 0);
		cloud.SetSpeedXYZ(1f, 0f, 0f, 10, 0, 0);
		cloud.setLimitXYZ(2.5f, 0f, 0f);
		update(cloud, 2);
		assertEquals(-5f, cloud.GetTranslateX(), 1e-6f);
		update(cloud, 1);
		assertEquals(-7f, cloud.GetTranslateX(), 1e-6f);

		// With return from the limit on, y moves 0.01 per update and turns back at the 0.025
		// limit; the assertions expect the extremes seen over 100 updates to be one step past the
		// limit on each side, ±0.03.
		Actor body = new Actor(0f, 0f, 0f, 0);
		body.SetSpeedXYZ(0f, 0.01f, 0f, 0, 10, 0);
		body.setLimitXYZ(0f, 0.025f, 0f);
		body.SetRenturnFromLimitY(true);
		float lowest = 0, highest = 0;
		for (int i = 0; i < 100; i++) {
			update(body, 1);
			lowest = Math.min(lowest, body.GetTranslateY());
			highest = Math.max(highest, body.GetTranslateY());
		}
		assertEquals(0.03f, highest, 1e-5f);
		assertEquals(-0.03f, lowest, 1e-5f);

		// At 2 degrees per update the angle reaches 360 after 180 updates, and the 181st update
		// resets it to exactly 0 rather than 362.
		Actor wheel = new Actor(0f, 0f, 0f, 0);
		wheel.SetSpeedAround(2f, 10);
		wheel.setLimitA(360f);
		update(wheel, 180);
		assertEquals(360f, wheel.GetAngle(), 1e-3f);
		update(wheel, 1);
		assertEquals(0f, wheel.GetAngle(), 0f);
	}

	@Test
	public void aRouteRunsItsStepsAndStartsAgainAtTheRepeatStep() {
		// The car has room for three steps; step 3 is marked as the repeat step, which per the
		// last assertion sends the route back to step 1.
		Actor car = new Actor(6f, -2f, 0f, 3);
		car.SetStepXYZ(1, 7f, 0f, 0f, -8f, 0f, 0f, 10);
		car.SetStepXYZ(2, -8f, -0.6f, 0f, 7f, -0.6f, 0f, 10);
		car.SetStepRepeat(3, true);
		// The assertions expect step 1 to carry x from 7 to -8 over its 10 updates, 1.5 per
		// update, so five updates reach -0.5 and ten reach -8.
		update(car, 5);
		assertEquals(-0.5f, car.GetTranslateX(), 1e-5f);
		assertEquals(-2f, car.GetTranslateY(), 1e-6f);
		assertTrue(car.GetXSpeed() < 0);
		update(car, 5);
		assertEquals(-8f, car.GetTranslateX(), 1e-5f);
		assertEquals(2, car.getNumOfStep());
		// The first update of step 2 lowers y by its 0.6 offset and reverses the x speed; nine
		// more updates bring x back to 7 and the route to step 1.
		update(car, 1);
		assertEquals(-2.6f, car.GetTranslateY(), 1e-5f);
		assertTrue(car.GetXSpeed() > 0);
		update(car, 9);
		assertEquals(7f, car.GetTranslateX(), 1e-5f);
		assertEquals(1, car.getNumOfStep());
	}

	@Test
	public void waitForTimeAnswersTrueOnceInEachSpan() {
		// The first call answers true; later calls stay false until 2000 ms have passed on the
		// Robolectric clock, so 1999 ms is too short and one more ms is enough, and each true
		// restarts the span.
		Actor car = new Actor(0f, 0f, 0f, 0);
		assertTrue(car.WaitForTime(2000));
		SystemClock.sleep(1999);
		assertFalse(car.WaitForTime(2000));
		SystemClock.sleep(1);
		assertTrue(car.WaitForTime(2000));
		assertFalse(car.WaitForTime(2000));
	}

	@Test
	public void aTouchOutsideTheBoxAroundTheDrawnActorMisses() {
		// The actor sits at (2, -2); per the test name, 2 marks a miss, and it is returned both at
		// (3.1, -1) and at the translation point itself, while the other two points give 0 or 1
		// depending on the action.
		Actor car = new Actor(2f, -2f, 0f, 0);
		assertEquals(0, car.OnTouch(MotionEvent.ACTION_DOWN, 2.9f, -0.6f, 1f, 0.6f, 0f, 1f));
		assertEquals(1, car.OnTouch(MotionEvent.ACTION_MOVE, 1.1f, -1.5f, 1f, 0.6f, 0f, 1f));
		assertEquals(2, car.OnTouch(MotionEvent.ACTION_DOWN, 3.1f, -1f, 1f, 0.6f, 0f, 1f));
		assertEquals(2, car.OnTouch(MotionEvent.ACTION_DOWN, 2f, -2f, 1f, 0.6f, 0f, 1f));
	}
}
