/*
 * Screen base that draws everything on one 960x540 stage. The stage takes input once the screen is
 * shown, is cleared, acted and drawn every frame, and is disposed with the screen.
 */
package com.evdevel.gdx.core.base;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.scenes.scene2d.Stage;

/**
 * 界面的基类，所有内容放在 960x540 的 stage 上
 */
public class BaseScreen implements Screen {
	/**
	 * The third argument keeps the aspect ratio when the virtual 960x540 area is scaled.
	 */
	private Stage gameStage = new Stage(960, 540, true);

	public Stage getGameStage() {
		return gameStage;
	}

	@Override
	public void show() {
		Gdx.input.setInputProcessor(gameStage);
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		gameStage.act(delta);
		gameStage.draw();
	}

	@Override
	public void resize(int width, int height) {
		// Ignores the real window size and resets the same virtual size, leaving the scaling to
		// the stage.
		gameStage.setViewport(960, 540, true);
	}

	@Override
	public void hide() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
		gameStage.dispose();
	}
}
