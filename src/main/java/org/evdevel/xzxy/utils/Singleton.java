/*
 * Process-wide pause flag. Pausing records the game's music and effect volumes and sets both to
 * zero; unpausing only clears the flag and leaves restoring the volumes to callers of getLastMusic
 * and getLastSound.
 */
package org.evdevel.xzxy.utils;

import com.evdevel.gdx.core.base.BaseGame;

/**
 * 游戏暂停的状态；暂停时记下音乐和音效的音量并静音
 */
public class Singleton {
	private static final Singleton INTANCE = new Singleton();
	private boolean pause = false;
	private float lastMusic;
	private float lastSound;

	public static Singleton getIntance() {
		return INTANCE;
	}

	public void setPause(boolean pause) {
		BaseGame game = BaseGame.getIntance();
		// With no game constructed yet, only the flag changes. Pausing twice overwrites the saved
		// volumes with the zeros set the first time.
		if (pause && game != null) {
			lastMusic = game.getVolume();
			lastSound = game.getEffect();
			game.setVolume(0);
			game.setEffect(0);
		}
		this.pause = pause;
	}

	public boolean isPause() {
		return pause;
	}

	public float getLastMusic() {
		return lastMusic;
	}

	public float getLastSound() {
		return lastSound;
	}
}
