/*
 * Launches MainActivity for a test the way the launcher would. It clears the Server static first
 * so that each test builds its own server. Tests call forgetServer before start, because both
 * change state that lives for the whole class loader.
 */
package org.evdevel.xzxhMM;

import android.content.Intent;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.evdevel.mina.Server;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts MainActivity under Robolectric, as the launcher would. */
public class AppHost {

	/**
	 * Server keeps one server per class loader, and Robolectric closes the
	 * SQLite connections after each test: each test gets a new one.
	 */
	public static void forgetServer() throws Exception {
		Field server = Server.class.getDeclaredField("server");
		server.setAccessible(true);
		// The field is static, so the target object is null.
		server.set(null, null);
	}

	/** libGDX 0.9.9 has no JVM natives for Arm; Android loads them from the APK. */
	public static MainActivity start() {
		GdxNativesLoader.disableNativesLoading = true;
		// The package's launcher intent is used, so the activity sees the same intent the launcher
		// sends; setup() runs it through create, start and resume.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("org.evdevel.xzxhMM");
		return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
	}
}
