/*
 * Hosts the libGDX game on Android and acts as its BridgeListener, answering the game core's
 * requests for platform work. initGame sets up a full-screen window, records the screen size and
 * starts the in-app purchase SDK. Only if that succeeds does it build a GameManager that points at
 * the on-device server database and the asset streams, and pass it to initialize(). Later calls
 * from the game side cover stored login details in SharedPreferences, billing, SQL queries through
 * Dao, sounds, the pause dialog and the exit prompt. UI work is posted through handler, and game
 * work is queued with postRunnable.
 */
package org.evdevel.xzxhMM;

import MM.IAPHandler;
import MM.IAPListener;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import atg.taglib.json.util.JSONArray;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.evdevel.gdx.core.BridgeListener;
import com.evdevel.gdx.core.GameManager;
import com.evdevel.gdx.core.base.BaseConstant;
import com.evdevel.gdx.core.base.BaseGame;
import com.evdevel.gdx.core.interfaces.SingleClickListener;
import com.evdevel.libgdx.android.Activitys.GameActivity;
import com.evdevel.libgdx.android.interfaces.EditInterface;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import mm.purchasesdk.Purchase;

import org.evdevel.android.database.SqliteManager;
import org.evdevel.xzxy.dialog.MessageDialog;

public class MainActivity extends GameActivity implements BridgeListener {
	private static final String APPID = "YOUR_APP_ID";// 此值为样例值，请根据实际情况修改
	private static final String APPKEY = "YOUR_APP_KEY";// 此值为样例值，请根据实际情况修改

	private SoundPool soundPool;
	private HashMap<String, Integer> soundPoolMap = new HashMap<String, Integer>();
	private MessageDialog exitDialog;
	private SharedPreferences sp;
	PauseDialog pause;
	public final static int INIT_FINISH = 10000;
	public final static int BILL_FINISH = 10001;
	IAPHandler iapHandler;

	private Dao dao;
	
	@Override
	public void initGame(Bundle savedInstanceState, EditInterface editInterface) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadSound();
		DisplayMetrics metric = new DisplayMetrics();
		sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度（像素）
		// The measured pixel size is written to shared static fields so the game code can read it.
		BaseConstant.SCREEN_WIDTH = width;
		BaseConstant.SCREEN_HEIGHT = height;

		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
		cfg.useGL20 = false;

		context = this;
		iapHandler = new IAPHandler(this);
		// A single IAPListener, wired to iapHandler, receives the purchase callbacks and is reused
		// for every order placed in doBilling.
		mListener = new IAPListener(this, iapHandler);
		purchase = Purchase.getInstance();
		try {
			// A failure in setAppInfo is only logged, and init is still tried.
			purchase.setAppInfo(APPID, APPKEY);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			purchase.init(context, mListener);
		} catch (Exception e) {
			e.printStackTrace();
			// If init throws, the method returns before the progress dialog, pause dialog and
			// GameManager are created, so the game is never initialized.
			return;
		}

		showProgressDialog();
		pause = new PauseDialog(this);
		
		
		GameManager manager = new GameManager(editInterface){
			@Override
			public String getDataBaseUrl() {
				// The URL is the sqldroid JDBC prefix followed by the path of "xzxy.db" in the
				// "server_xzxy" folder of the app data directory, as resolved by SqliteManager.
				return "jdbc:sqldroid:"+SqliteManager.getDataBasePathFromAppDataDir(getApplication(), "server_xzxy", "xzxy.db");
			}
			
			@Override
			public InputStream getAssetsResourceAsStream(String fileName) {
				// Returns null when the asset cannot be opened, so callers must check the stream.
				InputStream open = null;
				try {
					open = getAssets().open(fileName);
				} catch (IOException e) {
					e.printStackTrace();
				}
				return open;
			}
		};
		manager.setListener(this);
		initialize(manager, cfg);
		
	}
	private void loadSound() {

	}

	public void playEffect(String id) {
		// Effects are skipped when the game's effect volume is zero or less; otherwise that volume
		// is used for both the left and right channels.
		float effect = BaseGame.getIntance().getEffect();
		if(effect<=0)return;
		synchronized (soundPoolMap) {
			try {
				Integer sid = soundPoolMap.get(id);
				// Only ids mapped to a positive sound id are played, with priority 1, no loop and
				// normal rate.
				if(sid != null && sid>0){
					soundPool.play(sid,effect, effect, 1, 0, 1.0f);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first back-key event (repeat count 0) is consumed, and it queues exitGame on
		// the game side; repeated back events and all other keys fall through to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {

			postRunnable(new Runnable() {
				@Override
				public void run() {
					exitGame();
				}
			});
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;

	}
	private Toast mToast;
	@Override
	public void showToast(final String message) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				// One Toast is reused: the first message shows with the long duration, and later
				// messages replace its text and show with the short duration.
				if(null == mToast) {
					mToast = Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG);
				}else{
					mToast.setText(message);
					mToast.setDuration(Toast.LENGTH_SHORT);
				}
				mToast.show();
			}
		});
	}

	@Override
	public Object getInfo() {
		// Returns {name, password}, both trimmed, only when both values are stored; otherwise
		// returns null.
		String name = sp.getString("username", null);
		String pw = sp.getString("password", null);
		if (name != null && pw != null) {
			return new String[] { name.trim(), pw.trim() };
		}
		return null;
	}

	@Override
	public void setInfo(String name, String pw) {
		SharedPreferences.Editor edit = sp.edit();
		// The clear is committed on its own first, so every existing key in "userinfo" is gone
		// before the new pair is written.
		edit.clear().commit();
		edit.putString("username", name);
		edit.putString("password", pw);
		edit.commit();
	}
	@Override
	public void setInfo(String pw) {
		// Replaces only the password and keeps the stored username.
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("password", pw);
		edit.commit();
	}

	private static Purchase purchase;
	private IAPListener mListener;
	private Context context;

	@Override
	public void doBilling(String paycode,String cpParams) {
		// Uses the context and listener set in initGame, so initGame must have run first; the
		// result of the order arrives through mListener.
		purchase.order(context, paycode, mListener);
	}

	@Override
	public void showPause() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				pause.show();
			}
		});
	}

	@Override
	public void initDatabase() {
		// Must run before getJson, because dao is created only here.
		AssetsDatabaseManager.initManager(this);
		dao = new Dao();
	}

	@Override
	public JSONArray getJson(String sql) {
		// The progress indicator is shown around the synchronous query and hidden once it returns.
		GameManager.getIntance().showProgress();
		JSONArray json = dao.getJson(sql);
		GameManager.getIntance().hiddenProgress();
		return json;
	}

	@Override
	public void playSound(String id) {
		playEffect(id);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After the activity is destroyed, the whole process is killed, so no state carries over
		// into a new instance.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	@Override
	public void exitGame(){
		exitDialog = MessageDialog.make("确定", "取消", "你确定退出游戏?");
		exitDialog.show(BaseGame.getIntance().getBaseScreen().getGameStage());
		exitDialog.setLeftClickListener(new SingleClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Only the left button ("确定") gets a listener here, and it kills the process at
				// once.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
	}
	@Override
	public void moreGame() {
	}

	@Override
	public boolean isMusicEnabled() {
		return true;
	}

}
