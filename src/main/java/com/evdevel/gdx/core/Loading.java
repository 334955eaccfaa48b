/*
 * Builds a fixed 960x540 loading screen with a background, a title at the top, a progress bar near
 * the bottom and a random tip above the bar. The owner reports load progress through processTo as
 * a fraction from 0 to 1, which is scaled to the bar's 0–100 range. The bar calls finish() back to
 * set isFinish, and assetsEnd passes the end of loading on to the LoadingListener. Hiding the
 * group clears isFinish so the next load starts unfinished.
 */
package com.evdevel.gdx.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.evdevel.gdx.core.ui.Progress;

import java.util.Random;

import org.evdevel.xzxy.assets.Assets;

/**
 * 
 * 加载loading界面
 * 
 *
 */
public class Loading extends Group implements Progress.ProgressListener {

	private Progress progress;
	/**
	 * The last fraction passed in, from 0 to 1, not the bar's 0–100 value.
	 */
	float percent;

	private LoadingListener loadingListener;

	public interface LoadingListener {
		public void loadDone();
	}

	/**
	 * One entry is picked at random on every setVisible call.
	 */
	public String[] tipsStrings = new String[] { "从传送点可选择关卡进入战斗。",
			"点击右上角大地图可切换城镇。", "点击跳过键可直接查看战斗结果。", "副本中扫荡键有挂机功能，可节省时间。",
			"同伴可在李小六的酒馆中招募。", "商城中可购买高级道具。" };

	/**
	 * 构造 loading 摆放位置，背景等
	 */
	public Loading() {
		setSize(960, 540);
		Image background = new Image(Assets.loadingBackgroud
				.findRegion("loadingbackgroud"));
		addActor(background);
		Progress.ProgressStyle style = new Progress.ProgressStyle(Assets.atlas_load.findRegion("261"),
				Assets.atlas_load.findRegion("262"));
		progress = new Progress(style);
		progress.setListener(this);
		setPercent(0);
		// Centres the bar horizontally; for example, a bar 600 wide sits at x = 180.
		progress.setPosition((getWidth() - progress.getWidth()) / 2, 50);
		addActor(progress);
		Image title = new Image(Assets.atlas_load.findRegion("116"));
		title.setPosition((getWidth() - title.getWidth()) / 2, getHeight()
				- title.getHeight());
		addActor(title);
		tip = new Label("", new Label.LabelStyle(Assets.font, Color.BLACK));
		// The tip sits 60 units above the bar and spans the full 960 width, so centre alignment
		// centres it on the screen.
		tip.setPosition(0, progress.getY() + 60);
		tip.setWidth(960);
		// 居中
		tip.setAlignment(Align.center);
		addActor(tip);

	}

	private Label tip;

	public void setPercent(float percent) {
		this.percent = percent;
		progress.setPercent(0);
	}

	/**
	 * Only moves the bar forward: 0.5 becomes 50, and the call is skipped if the bar already shows
	 * 50 or more.
	 */
	public void processTo(float percent) {
		this.percent = percent;
		if (progress.getPercent() < percent * 100)
			progress.processTo(percent * 100);

	}

	public void assetsEnd() {
		// With no listener set, the end of loading is dropped silently.
		if (loadingListener != null)
			loadingListener.loadDone();
	}

	public void setLoadingListener(LoadingListener loadingListener) {
		this.loadingListener = loadingListener;
	}

	@Override
	public void setVisible(boolean visible) {
		// A new tip is chosen when the group is shown and when it is hidden.
		tip.setText(tipsStrings[new Random().nextInt(tipsStrings.length)]);
		if (!visible) {
			// When hidden, the bar is pushed toward 25% and isFinish is cleared.
			processTo(0.25f);
			isFinish = false;
		}
		super.setVisible(visible);
	}

	public LoadingListener getLoadingListener() {
		return loadingListener;
	}

	/**
	 * Set only by the bar's finish callback and cleared on hide.
	 */
	public boolean isFinish;

	@Override
	public void finish() {
		isFinish = true;
	}
}
