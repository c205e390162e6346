/*
 * Opens a new game as Ann, runs the view's renderer through surface creation, a 480 by 800 surface
 * size and one frame, then sends touches through the view and reads the result from the options
 * menu's selected-unit item.
 */
package com.elberix.Barnwars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;

public class GameViewTest extends AppTest {
	@Test
	public void gameViewWiresRendererAndTouchesToTheEngine() {
		startAs("Ann");
		bw.findViewById(R.id.new_game).performClick();
		idle();
		GlpJniView gl = glp().gl;
		gl.renderer.onSurfaceCreated(null, null);
		gl.renderer.onSurfaceChanged(null, 480, 800);
		gl.renderer.onDrawFrame(null);

		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		props[1].id = 1;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		coords[0].x = coords[0].y = 48;
		coords[1].x = coords[1].y = 200;
		// A release event carrying two pointers, ids 0 and 1 at (48,48) and (200,200), must still
		// be reported as handled, though no unit gets selected.
		assertTrue(gl.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0)));
		idle();
		assertNull(optionsMenu().findItem(R.id.selected_unit_view)); // a pinch on a unit selects nothing

		tap(1, 1);
		assertEquals("40", text(optionsMenu().findItem(R.id.selected_unit_view).getActionView(), R.id.text_timeunits));
	}
}
