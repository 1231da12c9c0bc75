/*
 * Mutable holder of the pixel sizes and colours a bonus widget needs: icon and counter size,
 * progress bar width and gradient size, and fill and border colours. The controller fills one
 * instance from resources and passes that same object to every HudBonusInfo. The widget reads it
 * at construction and again when it first creates its counter. Values never set stay zero.
 */
package com.miletec.pitman.view.controller.hud;

final class HudBonusInfoMetrics {
	private int iconSize;
	private int counterSize;
	private int progressBarWidth, progressBarColor;
	private int progressBarBorderColor, progressBarGradientSize;
	
	public int getProgressBarGradientSize() {
		return progressBarGradientSize;
	}
	
	public void setProgressBarGradientSize(int progressBarGradientSize) {
		this.progressBarGradientSize = progressBarGradientSize;
	}
	
	public int getProgressBarBorderColor() {
		return progressBarBorderColor;
	}
	
	public void setProgressBarBorderColor(int progressBarBorderColor) {
		this.progressBarBorderColor = progressBarBorderColor;
	}
	
	public int getProgressBarColor() {
		return progressBarColor;
	}
	
	public void setProgressBarColor(int progressBarColor) {
		this.progressBarColor = progressBarColor;
	}
	
	public int getIconSize() {
		return iconSize;
	}
	
	public void setIconSize(int iconSize) {
		this.iconSize = iconSize;
	}
	
	public int getProgressBarWidth() {
		return progressBarWidth;
	}
	
	public void setProgressBarWidth(int progressBarWidth) {
		this.progressBarWidth = progressBarWidth;
	}
	
	public int getCounterSize() {
		return counterSize;
	}
	
	public void setCounterSize(int counterSize) {
		this.counterSize = counterSize;
	}
}
