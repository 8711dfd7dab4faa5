package com.bravolix.instaappsmain;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RotationGestureDetectorTest {

	private final List<float[]> turns = new ArrayList<>();
	private final RotationGestureDetector detector = new RotationGestureDetector(d -> {
		turns.add(new float[] { d.getAngle(), d.getFocalX(), d.getFocalY() });
		return true;
	});

	@Test
	public void reportsTheTurnSinceTheLastMoveCounterClockwisePositive() {
		send(MotionEvent.ACTION_DOWN, 0, 0, 100, 100);
		send(MotionEvent.ACTION_MOVE, 0, 0, 110, 100); // one finger: no turn
		send(MotionEvent.ACTION_POINTER_DOWN, 1, 0, 100, 100, 1, 200, 100);
		send(MotionEvent.ACTION_MOVE, 0, 0, 100, 100, 1, 170.71f, 29.29f); // second finger up: counter-clockwise
		send(MotionEvent.ACTION_MOVE, 0, 0, 100, 100, 1, 100, 200); // then three-eighths clockwise
		assertTurn(0, 45, 135.35f, 64.65f);
		assertTurn(1, -135, 100, 150);

		send(MotionEvent.ACTION_MOVE, 0, 0, 100, 100, 1, 1.52f, 82.64f); // on to 170 degrees
		send(MotionEvent.ACTION_MOVE, 0, 0, 100, 100, 1, 1.52f, 117.36f); // across 180 to -170
		assertTurn(3, 20, 50.76f, 108.68f);
	}

	@Test
	public void aLiftedFingerEndsTheTurnAndANewOneStartsAfresh() {
		send(MotionEvent.ACTION_DOWN, 0, 0, 100, 100);
		send(MotionEvent.ACTION_POINTER_DOWN, 1, 0, 100, 100, 1, 200, 100);
		send(MotionEvent.ACTION_POINTER_UP, 0, 0, 100, 100, 1, 200, 100);
		send(MotionEvent.ACTION_MOVE, 0, 1, 200, 200);
		assertEquals(0, turns.size());
		send(MotionEvent.ACTION_POINTER_DOWN, 0, 0, 200, 100, 1, 200, 200);
		send(MotionEvent.ACTION_MOVE, 0, 0, 100, 200, 1, 200, 200);
		assertTurn(0, 90, 150, 200);
		send(MotionEvent.ACTION_POINTER_DOWN, 2, 0, 100, 200, 1, 200, 200, 2, 0, 0); // a third finger stays
		send(MotionEvent.ACTION_POINTER_UP, 0, 0, 100, 200, 1, 200, 200, 2, 0, 0);
		send(MotionEvent.ACTION_POINTER_UP, 0, 1, 200, 200, 2, 0, 0);
		send(MotionEvent.ACTION_POINTER_DOWN, 0, 0, 0, 100, 2, 0, 0);
		send(MotionEvent.ACTION_MOVE, 0, 0, 100, 0, 2, 0, 0);
		assertTurn(1, 90, 50, 0);
		send(MotionEvent.ACTION_UP, 0, 0, 100, 200);
		send(MotionEvent.ACTION_MOVE, 0, 0, 200, 200, 1, 200, 100);
		assertEquals(2, turns.size());
	}

	private void assertTurn(int i, float angle, float x, float y) {
		assertEquals(angle, turns.get(i)[0], 0.1f);
		assertEquals(x, turns.get(i)[1], 0.1f);
		assertEquals(y, turns.get(i)[2], 0.1f);
	}

	/** One event; each pointer is given as id, x, y. */
	private void send(int action, int index, float... pointers) {
		int n = pointers.length / 3;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = (int) pointers[3 * i];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = pointers[3 * i + 1];
			coords[i].y = pointers[3 * i + 2];
		}
		detector.onTouchEvent(MotionEvent.obtain(0, 0, action | index << MotionEvent.ACTION_POINTER_INDEX_SHIFT, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}
}
