/*
 * Callbacks the game uses for platform work: toasts, stored info, billing, pause, database setup,
 * SQL queries returning JSON, sound, exit and the music setting.
 */
package com.evdevel.gdx.core;

import atg.taglib.json.util.JSONArray;

/**
 * 游戏调用 Android 平台功能的接口
 */
public interface BridgeListener {
	void showToast(String message);

	Object getInfo();

	void setInfo(String name, String pw);

	void setInfo(String pw);

	void doBilling(String paycode, String cpParams);

	void showPause();

	void initDatabase();

	JSONArray getJson(String sql);

	void playSound(String id);

	void exitGame();

	void moreGame();

	boolean isMusicEnabled();
}
