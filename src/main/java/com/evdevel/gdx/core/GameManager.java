/*
 * Game base that builds a client for the in-process server from config.xml and the database URL,
 * and routes server pushes to the public @Request methods of whichever screen is current.
 * Connection failures and closes become toasts through the BridgeListener. create sets up the
 * database, the assets and a first screen holding the Loading actor, which showProgress and
 * hiddenProgress toggle. render is skipped while Singleton reports a pause.
 */
package com.evdevel.gdx.core;

import com.badlogic.gdx.Screen;
import com.evdevel.anotation.Request;
import com.evdevel.gdx.core.base.BaseGame;
import com.evdevel.gdx.core.base.BaseScreen;
import com.evdevel.libgdx.android.interfaces.EditInterface;
import com.evdevel.mina.client.BaseClient;
import com.evdevel.refect.MethodInstance;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.evdevel.xzxy.assets.Assets;
import org.evdevel.xzxy.utils.Singleton;

/**
 * 管理游戏：连接进程内的服务器，显示界面和 loading
 */
public abstract class GameManager extends BaseGame {
	protected EditInterface editInterface;
	private BridgeListener listener;
	private Loading loading;
	/**
	 * Package-visible; the tests reach the client through getIntance().client.
	 */
	BaseClient client;

	public GameManager(EditInterface editInterface) {
		this.editInterface = editInterface;
		// The callbacks below read listener when they fire, so setListener must have been called
		// before any of them runs.
		client = new BaseClient(getAssetsResourceAsStream("config.xml"), getDataBaseUrl()) {

			/**
			 * 推送由当前界面中 @Request(url) 的方法处理
			 */
			@Override
			public List<MethodInstance> findMethodInstance(String url) {
				List<MethodInstance> instances = new ArrayList<MethodInstance>();
				Screen screen = getScreen();
				if (screen != null) {
					// getMethods returns only public methods, inherited ones included, so a
					// handler must be public. Every method whose url matches receives the push.
					for (Method method : screen.getClass().getMethods()) {
						Request request = method.getAnnotation(Request.class);
						if (request != null && request.value().equals(url))
							instances.add(new MethodInstance(method, screen));
					}
				}
				return instances;
			}

			@Override
			public void onConnectFail() {
				showConnect();
			}

			@Override
			public void showConnect() {
				listener.showToast("未连接服务器");
			}

			@Override
			public void showClose() {
				listener.showToast("与服务器的连接已断开");
			}
		};
		client.connect(null);
	}

	public static GameManager getIntance() {
		return (GameManager) BaseGame.getIntance();
	}

	public abstract String getDataBaseUrl();

	public abstract InputStream getAssetsResourceAsStream(String fileName);

	public void setListener(BridgeListener listener) {
		this.listener = listener;
	}

	@Override
	public void create() {
		// listener must already be set when libGDX calls create, and the database is set up before
		// the assets load and the first screen is shown.
		listener.initDatabase();
		Assets.load();
		loading = new Loading();
		BaseScreen screen = new BaseScreen();
		screen.getGameStage().addActor(loading);
		setScreen(screen);
	}

	@Override
	public void render() {
		// While paused, the current screen neither acts nor draws.
		if (!Singleton.getIntance().isPause())
			super.render();
	}

	public void showProgress() {
		if (loading != null)
			loading.setVisible(true);
	}

	public void hiddenProgress() {
		if (loading != null)
			loading.setVisible(false);
	}

	public boolean send(String url, Object obj) {
		return client.send(url, obj);
	}
}
