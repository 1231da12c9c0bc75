/*
 * One bonus widget on the HUD: an icon, a progress bar with one segment per instance and, once
 * more than one instance is active, an "xN" counter, all laid out in an absolute container. Every
 * change is mirrored into its BonusInfoState so the HUD can be saved. millisecondsRemain tracks
 * the longest remaining time and drives a fade-out over the last 900 ms. update returns false when
 * the widget should be removed. setCounterBackground must be called before the pick-up
 * constructor, which rejects a null background.
 */
package com.miletec.pitman.view.controller.hud;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.miletec.framework.tnt.view.graphics.hud.HudElement;
import com.miletec.framework.tnt.view.graphics.hud.HudElementsAbsoluteContainer;
import com.miletec.framework.tnt.view.graphics.hud.HudImage;
import com.miletec.framework.tnt.view.graphics.hud.HudMultipleProgressBar;
import com.miletec.framework.tnt.view.graphics.hud.HudText;

import java.util.ArrayList;

final class HudBonusInfo {
	private final static int MILLISECONDS_TO_FADE = 900; 
	private final static int STRING_BUILDER_CAPACITY = 16;
	/**
	 * Static, so every widget shares it; the controller sets it while building its bonus panel.
	 */
	private static Bitmap counterBackground;
	private final BonusInfoState myState;
	private final HudElementsAbsoluteContainer widgetsLayout;
	private final HudBonusInfoMetrics metrics;
	private final StringBuilder stringBuilder = new StringBuilder(STRING_BUILDER_CAPACITY);
	/**
	 * Longest remaining time among instances; when it reaches zero the widget ends, whatever the
	 * bar still holds.
	 */
	private long millisecondsRemain;
	private HudImage image;
    private HudMultipleProgressBar progressBar;
	private HudText instancesCountPresenter;
	
	static void setCounterBackground(Bitmap decoration) {
		counterBackground = decoration;
	}
	
	/**
	 * Loading constructor: bonus will be presented on screen with saved to file state
	 */
	HudBonusInfo(HudBonusInfoMetrics metrics, BonusInfoState state, HudImage bonusIcon) {
		image = bonusIcon;
		this.metrics = metrics;
		// Starts at Integer.MIN_VALUE so the first max takes the first instance's time; with no
		// saved instances it stays negative, and the first update returns false.
		millisecondsRemain = Integer.MIN_VALUE;
		myState = state;
		// The builder always begins with 'x'; setInstancesCountText keeps that first character and
		// replaces only the number.
		stringBuilder.append('x');
		int halfCounterSize = (metrics.getCounterSize() / 2);
		progressBar = new HudMultipleProgressBar(metrics.getProgressBarGradientSize(),
				                                 metrics.getProgressBarBorderColor(),
				                                 metrics.getProgressBarColor(), 0);
		final ArrayList<BonusInfoState.BonusInstance> instances = state.getInstances();
		int instancesCount = instances.size();
		for (int i = 0; i < instancesCount; i++) {
			BonusInfoState.BonusInstance bonusInstance = instances.get(i);
			long timeRemains = bonusInstance.getMillisecondsRemains();
			progressBar.addInstance(bonusInstance.getMillisecondsToLive(), timeRemains);
			millisecondsRemain = Math.max(millisecondsRemain, timeRemains);
		}
		widgetsLayout = new HudElementsAbsoluteContainer();
		// Icon and bar are shifted by half the counter size, leaving the top-left corner for the
		// counter placed at (0, 0).
		widgetsLayout.addElement(image, halfCounterSize, halfCounterSize, metrics.getIconSize(), metrics.getIconSize());
		widgetsLayout.addElement(progressBar, metrics.getIconSize() + halfCounterSize, halfCounterSize, metrics.getProgressBarWidth(), metrics.getIconSize());
		// The counter is created only when the saved state holds several instances.
		if (1 < instancesCount) {
			setInstancesCountText(instancesCount);
		}
	}
	
	/**
	 * Default constructor: bonus creation on pick up.
	 */
	HudBonusInfo(long millisecondsToLive, HudBonusInfoMetrics metrics, HudImage bonusIcon, String iconId) {
		// Only this constructor checks its inputs; the loading one accepts them as given.
		if (metrics == null || bonusIcon == null || counterBackground == null || iconId == null) {
			throw new IllegalArgumentException("HudBonusInfo.<create>: all arguments must not be non-null references");
		}
		this.metrics = metrics;
		millisecondsRemain = millisecondsToLive;
		image = bonusIcon;
		myState = new BonusInfoState(millisecondsToLive, iconId);
		int halfCounterSize = (metrics.getCounterSize() / 2);
		/* progress bar starts with a single instance */
		progressBar = new HudMultipleProgressBar(metrics.getProgressBarGradientSize(),
                                                 metrics.getProgressBarBorderColor(),
			                                     metrics.getProgressBarColor(), 0);
		progressBar.addInstance(millisecondsToLive);
		widgetsLayout = new HudElementsAbsoluteContainer();
		widgetsLayout.addElement(bonusIcon, halfCounterSize, halfCounterSize, metrics.getIconSize(), metrics.getIconSize());
		widgetsLayout.addElement(progressBar, metrics.getIconSize() + halfCounterSize, halfCounterSize, metrics.getProgressBarWidth(), metrics.getIconSize());
		stringBuilder.append('x');
	}

	private void setInstancesCountText(int count) {
		lazyCreateInstancesCountPresenter();
		if (1 < count) {
			// Drops everything after the 'x', e.g. "x2" becomes "x3".
			stringBuilder.delete(1, stringBuilder.length());
			stringBuilder.append(count);
			instancesCountPresenter.setText(stringBuilder.toString());
		} else {
			// With one or no instance left, the text is cleared, but the presenter stays in the
			// layout.
			instancesCountPresenter.setText(null);
		}
	}

	private void lazyCreateInstancesCountPresenter() {
		if (instancesCountPresenter == null) {
			instancesCountPresenter = new HudText(counterBackground, null);
		    instancesCountPresenter.setTextColor(Color.BLACK);
		    instancesCountPresenter.setPictureStatus(0);
		    instancesCountPresenter.setTextSize(metrics.getCounterSize() / 2);
		    instancesCountPresenter.setTextBold();
		    instancesCountPresenter.setTextAlign(0);
			widgetsLayout.addElement(instancesCountPresenter, 0, 0, metrics.getCounterSize(), metrics.getCounterSize()); 
		}
	}
	
	void addInstance(long millisecondsToLive) {
		myState.addInstance(millisecondsToLive);
		int instancesCount = progressBar.addInstance(millisecondsToLive);
		// Raises the widget's lifetime only if the new instance outlives the current longest one.
		millisecondsRemain = Math.max(millisecondsToLive, millisecondsRemain);
		setInstancesCountText(instancesCount);
	}
	
	void addTime(long addition) {
		millisecondsRemain += addition;
		progressBar.addTime(addition);
		myState.addTime(addition);
	}

	boolean update(long millisecondsDelta) {
		// The state and the bar each drop expired instances on their own; this widget reads its
		// count from the bar.
		myState.update(millisecondsDelta);
		millisecondsRemain -= millisecondsDelta;
		if (0 >= millisecondsRemain) {
			return false;
		}
		// fade out during the last moments of life
		if (MILLISECONDS_TO_FADE >= millisecondsRemain) {
			// The 255L makes the product a long, e.g. 450 ms left gives 255 * 450 / 900 = 127.
			int alpha = (int) (255L * millisecondsRemain / MILLISECONDS_TO_FADE);
			image.setAlpha(alpha);
			progressBar.setAlpha(alpha);
		} else {
			image.setAlpha(255);
			progressBar.setAlpha(255);
		}
		int instancesBefore = progressBar.getInstancesCount();
		progressBar.animate(millisecondsDelta);
		int instancesAfter = progressBar.getInstancesCount();
		// The counter text is refreshed only when the bar lost instances during this step.
		if (instancesAfter != instancesBefore) {
			setInstancesCountText(instancesAfter);
		}
		// The widget also ends when the bar holds no instances, even if millisecondsRemain is
		// still positive.
		return instancesAfter > 0;
	}

	BonusInfoState getStateToSave() {
		return myState;
	}

	Bitmap getImage() {
		// The controller compares this bitmap by reference to find an existing widget for a
		// picked-up bonus.
		return image.getMyImage();
	}
	
	HudElement getWidget() {
		return widgetsLayout;
	}
}
