/*
 * Progress bar actor whose knob width follows percent out of 100. setPercent jumps straight to a
 * value; processTo only sets a target, which act approaches at SPEED per second. finish fires on
 * every move that lands at or above 100.
 */
package com.evdevel.gdx.core.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * 进度条，进度 0-100，到 100 时通知 listener
 */
public class Progress extends Actor {
	/** 每秒前进的进度 */
	private static final float SPEED = 100;

	public interface ProgressListener {
		public void finish();
	}

	public static class ProgressStyle {
		public TextureRegion background;
		public TextureRegion knob;

		public ProgressStyle(TextureRegion background, TextureRegion knob) {
			this.background = background;
			this.knob = knob;
		}
	}

	private ProgressStyle style;
	private ProgressListener listener;
	private float percent;
	private float target;

	public Progress(ProgressStyle style) {
		this.style = style;
		setSize(style.background.getRegionWidth(), style.background.getRegionHeight());
	}

	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}

	public float getPercent() {
		return percent;
	}

	public void setPercent(float percent) {
		target = percent;
		moveTo(percent);
	}

	/**
	 * 慢慢前进到 percent
	 */
	public void processTo(float percent) {
		target = percent;
	}

	private void moveTo(float percent) {
		this.percent = percent;
		// Fires on every qualifying move, so calling setPercent(100) twice calls finish twice. act
		// stops calling it once percent has reached target.
		if (percent >= 100 && listener != null)
			listener.finish();
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// Only moves upward. Example: percent 20, target 50, delta 0.1 gives min(50, 30) = 30. A
		// target below percent leaves the bar where it is.
		if (percent < target)
			moveTo(Math.min(target, percent + SPEED * delta));
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		batch.draw(style.background, getX(), getY(), getWidth(), getHeight());
		// Knob width scales with percent: 50 on a 200-wide background draws a 100-wide knob from
		// the left edge.
		batch.draw(style.knob, getX(), getY(), getWidth() * percent / 100, getHeight());
	}
}
