/*
 * Callback type that receives one scene2d input event plus its x and y coordinates.
 */
package com.evdevel.gdx.core.interfaces;

import com.badlogic.gdx.scenes.scene2d.InputEvent;

public interface SingleClickListener {
	void clicked(InputEvent event, float x, float y);
}
