package com.elberix.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.elberix.Barnwars.Barnwars;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts Barnwars under Robolectric, with a VIEW intent when -Dbarnwars.uri is given, and prints
 * what the screen shows. Run: mvn -q test -Dtest=Start [-Dbarnwars.uri=URI]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		Host.register();
		String uri = System.getProperty("barnwars.uri", "");
		Intent intent = uri.isEmpty() ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		intent.setClass(RuntimeEnvironment.getApplication(), Barnwars.class);
		Barnwars bw = Robolectric.buildActivity(Barnwars.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		System.out.println(Host.screen(bw));
	}
}
