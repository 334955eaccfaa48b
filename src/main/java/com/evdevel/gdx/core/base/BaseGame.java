/*
 * libGDX Game base that keeps the most recently constructed instance in a static field and holds
 * the music and effect volumes, both starting at 1. Singleton reads and zeroes these volumes on
 * pause.
 */
package com.evdevel.gdx.core.base;

import com.badlogic.gdx.Game;

/**
 * 游戏的基类，保存音乐和音效的音量
 */
public abstract class BaseGame extends Game {
	private static BaseGame intance;
	private float volume = 1f;
	private float effect = 1f;

	public BaseGame() {
		intance = this;
	}

	public static BaseGame getIntance() {
		return intance;
	}

	public float getVolume() {
		return volume;
	}

	public void setVolume(float volume) {
		this.volume = volume;
	}

	public float getEffect() {
		return effect;
	}

	public void setEffect(float effect) {
		this.effect = effect;
	}

	/**
	 * Throws ClassCastException if the current screen is not a BaseScreen.
	 */
	public BaseScreen getBaseScreen() {
		return (BaseScreen) getScreen();
	}
}
