/*
 * Android host activity that hands itself, as the EditInterface, to the subclass's initGame once
 * the platform onCreate has run. It also shows and dismisses a single "please wait" progress
 * dialog, which IAPHandler dismisses when initialisation ends.
 */
package com.evdevel.libgdx.android.Activitys;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.evdevel.libgdx.android.interfaces.EditInterface;

/**
 * 游戏的 Activity，创建后交给 initGame 初始化游戏
 */
public abstract class GameActivity extends AndroidApplication implements EditInterface {
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// super.onCreate must run first so the application is set up before the game is
		// initialised.
		initGame(savedInstanceState, this);
	}

	public abstract void initGame(Bundle savedInstanceState, EditInterface editInterface);

	public void showProgressDialog() {
		progressDialog = ProgressDialog.show(this, null, "请稍候...");
	}

	public void dismissProgressDialog() {
		// Does nothing if no dialog was ever shown. A second show replaces the stored reference,
		// so only the newest dialog gets dismissed.
		if (progressDialog != null)
			progressDialog.dismiss();
	}
}
