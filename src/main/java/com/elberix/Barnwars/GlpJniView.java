/*
 * A GLES 2 surface view that passes rendering and touches to the native engine. Surface creation
 * initialises GL, a size change passes the width, height and display rotation, and each frame
 * advances the engine by the seconds elapsed since the previous frame. Touches with two or more
 * pointers go to pinch zoom, and all others go to the plain touch handler.
 */
package com.elberix.Barnwars;

import android.app.Application;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game view: the engine draws through its renderer and receives its touches.
 */
public class GlpJniView extends GLSurfaceView {
	final Renderer renderer;

	public GlpJniView(Application app, final Barnwars bw, boolean translucent, int depth, int stencil) {
		super(app);
		if (translucent) {
			getHolder().setFormat(PixelFormat.TRANSLUCENT);
			// A translucent surface needs an alpha channel, so it uses 8 bits per channel; the
			// opaque one uses RGB565 without alpha.
			setEGLConfigChooser(8, 8, 8, 8, depth, stencil);
		} else {
			setEGLConfigChooser(5, 6, 5, 0, depth, stencil);
		}
		setEGLContextClientVersion(2);
		renderer = new Renderer() {
			// Starts at construction, so the first step also counts the time before the first
			// frame is drawn.
			private long last = System.nanoTime();

			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				GlpJniLib.glInit();
			}

			public void onSurfaceChanged(GL10 gl, int w, int h) {
				GlpJniLib.setView(w, h, bw.getWindowManager().getDefaultDisplay().getRotation());
			}

			public void onDrawFrame(GL10 gl) {
				long now = System.nanoTime();
				// Nanoseconds to seconds: 16,666,667 ns gives about 0.0167.
				GlpJniLib.step((now - last) / 1e9);
				last = now;
			}
		};
		setRenderer(renderer);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getPointerCount() > 1) {
			// The midpoint of the first two pointers' x, for example (100 + 300) / 2 = 200; any
			// further pointers are ignored.
			return GlpJniLib.onPinchZoom(event, (event.getX(0) + event.getX(1)) / 2);
		}
		return GlpJniLib.onTouchEvent(event);
	}
}
