/*
 * Checks the audio pool's load callbacks, engine callbacks by id, and the order of callbacks in a
 * signal, using Robolectric shadows and the log.
 */
package com.elberix.auxiliary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.ParcelFileDescriptor;

import com.elberix.Barnwars.GlpJniLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AuxiliaryTest {
	@Test
	public void audioPoolRunsTheCallbackOfTheLoadedSampleOnly() throws Exception {
		AudioPool pool = new AudioPool(2, AudioManager.STREAM_MUSIC, 0);
		File f = File.createTempFile("sample", ".ogg");
		AssetFileDescriptor afd = new AssetFileDescriptor(ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY), 0, 0);
		final List<String> ran = new ArrayList<String>();
		int id = pool.load(afd, 1, new Callback(new Runnable() {
			public void run() {
				ran.add("loaded");
			}
		}));
		// The load-complete listener is read from the shadow so that completions can be fired by
		// hand; a completion for another sample id must not run this sample's callback.
		SoundPool.OnLoadCompleteListener listener = ReflectionHelpers.getField(shadowOf(pool), "listener");
		listener.onLoadComplete(pool, id + 1, 0);
		assertEquals(0, ran.size());
		listener.onLoadComplete(pool, id, 0);
		assertEquals(1, ran.size());
	}

	@Test
	public void callbackWithAnIdGoesToTheEngine() {
		// The engine must be loaded first for an id callback to reach it and show up in the log.
		GlpJniLib.getContactCount(); // loads the engine
		new Callback(7).call();
		boolean seen = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			seen |= item.msg.equals("Engine callback 7");
		}
		assertTrue(seen);
	}

	@Test
	public void signalRunsItsCallbacksInOrder() {
		final StringBuilder order = new StringBuilder();
		Signal s = new Signal();
		s.connect(new Runnable() {
			public void run() {
				order.append('a');
			}
		});
		s.connect(new Callback(new Runnable() {
			public void run() {
				order.append('b');
			}
		}));
		s.signal();
		s.signal();
		// Each signal runs both callbacks in connect order, and they stay connected after firing,
		// which gives abab.
		assertEquals("abab", order.toString());
	}
}
