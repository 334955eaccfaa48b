package com.evdevel.libgdx.android.interfaces;

/**
 * 游戏交给 GameManager 的输入界面接口
 */
public interface EditInterface {
}
