package org.evdevel.xzxhMM;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import com.evdevel.gdx.core.base.BaseGame;

import MM.IAPHandler;
import MM.IAPListener;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mm.purchasesdk.Purchase;

import org.evdevel.xzxy.utils.Singleton;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** What MainActivity offers the game, as a BridgeListener. */
@RunWith(RobolectricTestRunner.class)
public class ActivityJobsTest {
	private MainActivity activity;
	/**
	 * The real standard output, kept so unpaid() can put it back after bill() redirects it.
	 */
	private PrintStream out = System.out;
	/**
	 * Collects everything printed while billing; it is never cleared, so a second bill() in the
	 * same test returns the first call's output as well.
	 */
	private ByteArrayOutputStream said = new ByteArrayOutputStream();

	@Before
	public void start() throws Exception {
		AppHost.forgetServer();
		activity = AppHost.start();
		// Runs whatever the launch posted to the main thread, so every test starts from a settled
		// activity.
		ShadowLooper.idleMainLooper();
	}

	@After
	public void unpaid() {
		System.setOut(out);
		Purchase.answerPaidForTest(false);
	}

	/**
	 * Opens the activity's progress dialog and hands it back, so a billing test can check that the
	 * flow dismissed it.
	 */
	private Dialog progressShown() {
		activity.showProgressDialog();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		return progress;
	}

	private String bill(String paycode) {
		// Autoflush makes each println reach the buffer before toString reads it.
		System.setOut(new PrintStream(said, true));
		activity.doBilling(paycode, "");
		return said.toString();
	}

	@Test
	public void savedLogin() {
		// Nothing is saved before the first setInfo call, so the answer is null rather than empty
		// strings.
		assertNull(activity.getInfo());
		// Both values are expected back trimmed: " ann " becomes "ann" and "pw1 " becomes "pw1".
		activity.setInfo(" ann ", "pw1 ");
		assertArrayEquals(new String[] { "ann", "pw1" }, (String[]) activity.getInfo());
		// The one-argument form replaces only the password and keeps the saved name.
		activity.setInfo("pw2");
		assertArrayEquals(new String[] { "ann", "pw2" }, (String[]) activity.getInfo());
	}

	@Test
	public void toastShowsTheNewestText() {
		activity.showToast("one");
		// The toast is posted to the main thread, so the looper must run before the latest text
		// can be read.
		ShadowLooper.idleMainLooper();
		assertEquals("one", ShadowToast.getTextOfLatestToast());
		activity.showToast("two");
		ShadowLooper.idleMainLooper();
		assertEquals("two", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pauseMutesUntilNextIsClicked() {
		// Non-zero levels are set so that muting to 0 and the later restore to exactly 0.6 and 0.3
		// can both be told apart.
		BaseGame.getIntance().setVolume(0.6f);
		BaseGame.getIntance().setEffect(0.3f);
		activity.showPause();
		ShadowLooper.idleMainLooper();
		Dialog pause = ShadowDialog.getLatestDialog();
		assertTrue(pause instanceof PauseDialog && pause.isShowing());
		assertTrue(Singleton.getIntance().isPause());
		assertEquals(0f, BaseGame.getIntance().getVolume(), 0);
		assertEquals(0f, BaseGame.getIntance().getEffect(), 0);

		// Clicking next must close the dialog, clear the pause flag and bring back the levels
		// saved before pausing.
		pause.findViewById(R.id.next_imgbtn).performClick();
		assertFalse(pause.isShowing());
		assertFalse(Singleton.getIntance().isPause());
		assertEquals(0.6f, BaseGame.getIntance().getVolume(), 0);
		assertEquals(0.3f, BaseGame.getIntance().getEffect(), 0);
	}

	@Test
	public void localDataAnswersRowsAsText() {
		// The database must be opened before getJson can run a query.
		activity.initDatabase();
		assertEquals("[{\"n\":\"1\",\"name\":\"a\"},{\"n\":\"2\",\"name\":\"b\"}]",
				activity.getJson("select 1 n, 'a' name union all select 2, 'b'").toString());
		// An empty query gives null, not an empty array.
		assertNull(activity.getJson(""));
	}

	@Test
	public void localDataClosesItsCursor() throws Exception {
		// The factory records every cursor it makes, so the test can check afterwards that Dao
		// closed its own.
		final List<Cursor> cursors = new ArrayList<Cursor>();
		SQLiteDatabase data = SQLiteDatabase.create(new SQLiteDatabase.CursorFactory() {
			public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String table, SQLiteQuery query) {
				cursors.add(new SQLiteCursor(driver, table, query));
				return cursors.get(cursors.size() - 1);
			}
		});
		AssetsDatabaseManager.initManager(activity);
		Field databases = AssetsDatabaseManager.class.getDeclaredField("databases");
		databases.setAccessible(true);
		((Map<String, SQLiteDatabase>) databases.get(AssetsDatabaseManager.getManager())).put("zieckey.db", data);
		assertEquals("[{\"n\":\"1\"}]", new Dao().getJson("select 1 n").toString());
		assertTrue(cursors.get(0).isClosed());
	}

	@Test
	public void unpaidBillingChargesNothing() {
		Dialog progress = progressShown();
		String said = bill("30000913180105");
		assertTrue(said.contains("订购结果：" + Purchase.getReason(Purchase.UNPAID)));
		assertFalse(said.contains("docharge"));
		assertFalse(progress.isShowing());
	}

	@Test
	public void paidBillingSendsDochargeToTheServer() {
		Purchase.answerPaidForTest(true);
		Dialog progress = progressShown();
		// Each paycode maps to its own docharge param: 30000913180105 gives "5" and 30000913180110
		// gives "10".
		assertTrue(bill("30000913180105").contains("server rec:{\"do\":\"docharge\",\"param\":\"5\"}"));
		// The server's answer to the first charge must be passed on to the game as a chongzhi
		// message.
		assertTrue(said.toString().contains("%chongzhi:${\"code\":0,\"data\":{\"type\":\"tili2\",\"val\":40}}"));
		assertFalse(progress.isShowing());
		assertTrue(bill("30000913180110").contains("server rec:{\"do\":\"docharge\",\"param\":\"10\"}"));
	}

	@Test
	public void queryAndUnsubscribeDismissTheProgress() {
		IAPListener listener = new IAPListener(activity, new IAPHandler(activity));
		Dialog progress = progressShown();
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("Paycode", "30000913180105");
		// Whatever the result code, a finished query and a finished unsubscribe must both close
		// the progress dialog.
		listener.onQueryFinish(101, info);
		assertFalse(progress.isShowing());
		progress = progressShown();
		listener.onUnsubscribeFinish(Purchase.UNPAID);
		assertFalse(progress.isShowing());
	}
}
