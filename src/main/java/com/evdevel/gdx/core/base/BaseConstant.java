/*
 * Static screen dimensions that stay zero until some code assigns them.
 */
package com.evdevel.gdx.core.base;

public class BaseConstant {
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;
}
