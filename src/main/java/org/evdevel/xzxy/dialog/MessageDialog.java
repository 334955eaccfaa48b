/*
 * Dialog showing one message with two text buttons, using Assets.font and the "dialog" region of
 * atlas_load as its background, so Assets.load must have run first. Only the left button is kept
 * as a field, so callers can attach a click callback to it through setLeftClickListener.
 */
package org.evdevel.xzxy.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.evdevel.gdx.core.interfaces.SingleClickListener;

import org.evdevel.xzxy.assets.Assets;

/**
 * 提示框：一条消息，左右两个按钮，右边的按钮关闭它
 */
public class MessageDialog extends Dialog {
	private TextButton leftButton;

	private MessageDialog(String left, String right, String message) {
		super("", new Window.WindowStyle(Assets.font, Color.WHITE,
				new TextureRegionDrawable(Assets.atlas_load.findRegion("dialog"))));
		text(message, new Label.LabelStyle(Assets.font, Color.WHITE));
		// Null drawables leave the buttons as plain white text that turns yellow while pressed.
		TextButton.TextButtonStyle style = new TextButton.TextButtonStyle(null, null, null, Assets.font);
		style.fontColor = Color.WHITE;
		style.downFontColor = Color.YELLOW;
		leftButton = new TextButton(left, style);
		// Added as a ready-made button so it can be kept; the right one is built from its text
		// with a null result object.
		button(leftButton);
		button(right, null, style);
	}

	public static MessageDialog make(String left, String right, String message) {
		return new MessageDialog(left, right, message);
	}

	/**
	 * Each call adds another listener, so after two calls both run on a click.
	 */
	public void setLeftClickListener(final SingleClickListener listener) {
		leftButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				listener.clicked(event, x, y);
			}
		});
	}
}
