/*
 * Static holders for the loading atlases and a default font, filled by load, which
 * GameManager.create calls. The fields stay null until then.
 */
package org.evdevel.xzxy.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

/**
 * 游戏的图片和字体
 */
public class Assets {
	public static TextureAtlas loadingBackgroud;
	public static TextureAtlas atlas_load;
	public static BitmapFont font;

	public static void load() {
		loadingBackgroud = new TextureAtlas(Gdx.files.internal("loading/loadingbackgroud.atlas"));
		atlas_load = new TextureAtlas(Gdx.files.internal("loading/load.atlas"));
		font = new BitmapFont();
	}
}
