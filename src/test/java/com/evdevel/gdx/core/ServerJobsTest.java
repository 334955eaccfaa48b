/*
 * Robolectric tests that start the in-process server from a config naming BagService and a Login
 * service, over a copied SQLite database seeded with user 7, hero 3 and four bag rows, then drive
 * the client that GameManager built. They check post replies and timeouts, send and the
 * not-connected toast, idle ticks, pushes to the current screen, the session create and close
 * hooks, and the database effects of the bag and charge jobs.
 */
package com.evdevel.gdx.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import atg.taglib.json.util.JSONObject;

import com.badlogic.gdx.Screen;
import com.evdevel.Exception.TimeroutException;
import com.evdevel.anotation.HReq;
import com.evdevel.anotation.Param;
import com.evdevel.anotation.Request;
import com.evdevel.anotation.SessionClose;
import com.evdevel.anotation.SessionCreate;
import com.evdevel.anotation.SrcParam;
import com.evdevel.mina.Server;
import com.evdevel.mina.client.BaseClient;
import com.evdevel.mina.handler.HRequset;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.evdevel.android.database.SqliteManager;
import org.evdevel.net.IoSession;
import org.evdevel.xzxhMM.AppHost;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The in-process server's jobs, through the client that GameManager made. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
	/** BagService and a login of the test's own, which binds user 7 as a login would. */
	private static final String CONFIG = "<server><services>"
			+ "<service class='com.galvonor.service.BagService'/>"
			+ "<service class='com.evdevel.gdx.core.ServerJobsTest$Login'/>"
			+ "</services><database driver='org.sqldroid.SQLDroidDriver' sqlite='true'/></server>";

	/**
	 * The hooks record into statics, which start resets before each test. later keeps its request
	 * without answering, so a post to it stays pending until the test responds.
	 */
	public static class Login {
		static HRequset created;
		static int closed;
		/**
		 * volatile because the server thread writes it while the test thread polls it.
		 */
		static volatile HRequset later;

		@SessionCreate
		public void created(HRequset req) {
			req.setAttribute("user_id", 7);
			created = req;
		}

		@SessionClose
		public void closed(HRequset req) {
			closed++;
		}

		@Request("later")
		public void later(@HReq HRequset req) {
			later = req;
		}
	}

	public static class Hud implements Screen {
		int code = -1;
		String param;

		@Request("chongzhi")
		public void charged(@Param("code") int code, @SrcParam JSONObject param) {
			this.code = code;
			this.param = param.toString();
		}

		public void render(float delta) {}
		public void resize(int width, int height) {}
		public void show() {}
		public void hide() {}
		public void pause() {}
		public void resume() {}
		public void dispose() {}
	}

	private BaseClient client;
	private SQLiteDatabase data;

	@Before
	public void start() throws Exception {
		// Resets the static hook records so one test's session events don't leak into the next.
		Login.created = Login.later = null;
		Login.closed = 0;
		AppHost.forgetServer();
		// Copies xzxy.db from assets into server_xzxy on first use; the same file is opened here
		// for seeding and checking, and is given to the server through the JDBC URL.
		String db = SqliteManager.getDataBasePathFromAppDataDir(RuntimeEnvironment.getApplication(), "server_xzxy", "xzxy.db");
		data = SQLiteDatabase.openDatabase(db, null, SQLiteDatabase.OPEN_READWRITE);
		data.execSQL("insert into user values (7, 0, 0, 0)");
		data.execSQL("insert into hero values (3, 'mage')");
		// These get bag ids 1 to 4 in insert order, which later checks rely on with id > 4. User
		// 8's row shows that replies are limited to user 7.
		data.execSQL("insert into bag (user_id, goods_id, goods_lev, count, hero_id) values"
				+ " (7, 1004, 1, 1, 3), (7, 1008, 2, 1, null), (7, 1040, 1, 1, null), (8, 1012, 1, 1, 3)");
		Server.getServer(new ByteArrayInputStream(CONFIG.getBytes()), "jdbc:sqldroid:" + db);
		AppHost.start();
		client = GameManager.getIntance().client;
	}

	private long number(String sql) {
		// Returns the first column of the first row as a long.
		return DatabaseUtils.longForQuery(data, sql, null);
	}

	@Test
	public void postAnswersByIdAndTimesOutWithoutHandler() throws Exception {
		// The reply holds only row 1, the one user 7 bag row that has a hero_id.
		assertEquals("[{\"id\":1,\"user_id\":7,\"goods_id\":1004,\"goods_lev\":1,\"count\":1,\"hero_id\":3}]",
				client.post("getequip", 7).toString());
		// A 200 ms timeout keeps the no-handler case short; a post nobody answers throws
		// TimeroutException.
		client.setTimerout(200);
		try {
			client.post("nobody", "");
			fail();
		} catch (TimeroutException expected) {
		}
	}

	@Test
	public void sendReachesHandlerAndTellsThePlayerWhenNotConnected() throws Exception {
		// true means the send was delivered, and the row count confirms that setuserbag ran.
		assertTrue(client.send("setuserbag", new JSONObject().put("id", 1010).put("goods_lev", 1)));
		assertEquals(1, number("select count(*) from bag where goods_id = 1010"));
		client.close();
		// After close, send returns false; idleMainLooper runs pending main-thread work before the
		// toast text is read.
		assertFalse(client.send("setuserbag", new JSONObject().put("id", 1010).put("goods_lev", 1)));
		ShadowLooper.idleMainLooper();
		assertEquals("未连接服务器", ShadowToast.getTextOfLatestToast());
		// Still 1, so the failed send wrote nothing.
		assertEquals(1, number("select count(*) from bag where goods_id = 1010"));
	}

	@Test
	public void tickIsAnsweredIdleAndLeavesPendingPostAlone() throws Exception {
		// post blocks until it is answered, so it runs on its own thread; the loop waits until the
		// later handler has captured the request.
		FutureTask<Object> post = new FutureTask<Object>(() -> client.post("later", ""));
		new Thread(post).start();
		while (Login.later == null)
			Thread.sleep(5);
		final List<Object> seen = new ArrayList<Object>();
		// Wraps the session's listener to record every message the client gets while still passing
		// each one on.
		Login.later.getSession().to.setListener(new IoSession.Listener() {
			public void onSessionCreated(IoSession session) {}
			public void onReceivedMessage(IoSession session, Object msg) {
				seen.add(msg);
				client.onReceivedMessage(session, msg);
			}
			public void onSessionClosed(IoSession session) {}
		});
		client.tick();
		// The tick gets exactly one idle message with id -1, and it does not complete the pending
		// post.
		assertEquals("[{\"do\":\"idle\",\"param\":\"\",\"id\":-1}]", seen.toString());
		Login.later.response("later", "answer");
		// Answering the captured request completes the post with "answer"; the 5 s limit keeps a
		// lost reply from hanging the test.
		assertEquals("answer", post.get(5, TimeUnit.SECONDS));
	}

	@Test
	public void pushGoesToTheCurrentScreensHandlers() throws Exception {
		Hud hud = new Hud();
		// The checks right after send rely on the chongzhi push reaching hud before send returns.
		GameManager.getIntance().setScreen(hud);
		assertTrue(client.send("docharge", "9"));
		assertEquals(0, hud.code);
		// 60000 mcoin is what index 9 buys, as in the charge table below.
		assertEquals("{\"code\":0,\"data\":{\"type\":\"mcoin\",\"val\":60000}}", hud.param);
	}

	@Test
	public void sessionHandlersRunOnConnectAndOnClose() throws Exception {
		// created ran when the client connected during start; closing that request's session runs
		// closed exactly once.
		assertEquals(7, Login.created.getAttribute("user_id"));
		Login.created.close();
		assertEquals(1, Login.closed);
	}

	@Test
	public void getequipsAnswersTheUsersEquipsWithHeroClass() throws Exception {
		// Row 2 has no hero, so it has no hero_id key and an empty hero_class. Row 3 (goods 1040)
		// and user 8's row are left out.
		assertEquals("[{\"id\":1,\"goods_id\":1004,\"goods_lev\":1,\"count\":1,\"hero_id\":3,\"user_id\":7,\"hero_class\":\"mage\"},"
				+ "{\"id\":2,\"goods_id\":1008,\"goods_lev\":2,\"count\":1,\"user_id\":7,\"hero_class\":\"\"}]",
				client.post("getequips", "").toString());
	}

	@Test
	public void setuserbagAddsRowsOrCountsUpFrom1039() throws Exception {
		// Two rounds: goods 1038 gets a new row each time, while goods 1040 at level 2 keeps one
		// row whose count rises to 2, and the level-1 1040 seed row keeps count 1.
		for (int i = 0; i < 2; i++) {
			assertEquals("{\"info\":1}", client.post("setuserbag", new JSONObject().put("id", 1038).put("goods_lev", 1)).toString());
			assertEquals("{\"info\":1}", client.post("setuserbag", new JSONObject().put("id", 1040).put("goods_lev", 2)).toString());
		}
		assertEquals(2, number("select count(*) from bag where user_id = 7 and goods_id = 1038"));
		assertEquals(2, number("select sum(count) from bag where user_id = 7 and goods_id = 1040 and goods_lev = 2"));
		assertEquals(1, number("select count(*) from bag where user_id = 7 and goods_id = 1040 and goods_lev = 2"));
		assertEquals(1, number("select count from bag where user_id = 7 and goods_id = 1040 and goods_lev = 1"));
	}

	@Test
	public void dochargeGivesWhatEachBillingIndexBuys() throws Exception {
		// Each entry is the billing index, the user column suffix and the amount that column
		// should gain, e.g. index 3 adds 15 to user_hcoin.
		String[] charges = { "1 hcoin 1", "2 hcoin 5", "3 hcoin 15", "4 hcoin 40", "6 hcoin 120", "7 hcoin 180",
				"5 tili2 40", "8 tili2 100", "9 mcoin 60000" };
		for (String charge : charges) {
			String[] c = charge.split(" ");
			String column = "select user_" + c[1] + " from user where user_id = 7";
			long before = number(column);
			assertEquals("{\"code\":0,\"data\":{\"type\":\"" + c[1] + "\",\"val\":" + c[2] + "}}",
					client.post("docharge", c[0]).toString());
			// The first argument names the failing entry in the assertion message.
			assertEquals(charge, before + Long.parseLong(c[2]), number(column));
		}
		// Index 10 gives items instead of a currency: six new bag rows above id 4, listed newest
		// first.
		assertEquals("{\"code\":0,\"data\":{\"type\":\"beibao\"}}", client.post("docharge", "10").toString());
		assertEquals("1032,1028,1024,1020,1016,1004", DatabaseUtils.stringForQuery(data,
				"select group_concat(goods_id) from (select goods_id from bag where user_id = 7 and id > 4 order by id desc)", null));

		// A non-numeric index gets no reply within 200 ms and changes neither the bag nor the user
		// totals, as the two checks after show.
		client.setTimerout(200);
		try {
			client.post("docharge", "x");
			fail();
		} catch (TimeroutException expected) {
		}
		assertEquals(6, number("select count(*) from bag where user_id = 7 and id > 4"));
		// hcoin 1+5+15+40+120+180 = 361, tili2 40+100 = 140 and mcoin 60000 add up to 60501 over
		// the single seeded user row.
		assertEquals(60501, number("select user_hcoin + user_tili2 + user_mcoin from user"));
	}
}
