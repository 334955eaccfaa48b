/*
 * Checks one full launch from start to end. The manifest's application class must be GameApp. The
 * startup progress dialog must have been shown and already closed once the main looper drains. The
 * activity's libGDX listener must be the GameManager singleton, and the game must be able to send
 * a request.
 */
package org.evdevel.xzxhMM;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;

import com.evdevel.gdx.core.GameManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherStartsGameWithServerAndBilling() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof GameApp);
		AppHost.forgetServer();
		MainActivity activity = AppHost.start();
		ShadowLooper.idleMainLooper();

		// getShownDialogs still lists dismissed dialogs, so the newest entry is the startup
		// progress dialog even though it no longer shows.
		Dialog progress = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 1);
		assertTrue(progress instanceof ProgressDialog);
		assertFalse(progress.isShowing());
		assertSame(activity.getApplicationListener(), GameManager.getIntance());
		// The test expects send to return true for "getequip" with 1 once the launch has finished.
		assertTrue(GameManager.getIntance().send("getequip", 1));
	}
}
