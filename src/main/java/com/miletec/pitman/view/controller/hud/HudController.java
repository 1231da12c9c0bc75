/*
 * Builds three HUD panels on the given view: a scrolling events journal, a status bar of text
 * elements, and a row of bonus widgets. It also drives the bonus widgets over time. showBonus
 * merges a bonus into an existing widget whose bitmap is the same object, otherwise it adds a new
 * widget. animate updates every widget, removes the ones that have ended and hides the row when it
 * becomes empty. getDataToSave and loadStateFrom turn the bonus widgets into one string each and
 * back, through BonusInfoState. The status bar and the bonus row start hidden and appear once they
 * receive content.
 */
package com.miletec.pitman.view.controller.hud;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.miletec.framework.tnt.view.graphics.animation.Animatable;
import com.miletec.framework.tnt.view.graphics.hud.HudElementsRow;
import com.miletec.framework.tnt.view.graphics.hud.HudEventsJournal;
import com.miletec.framework.tnt.view.graphics.hud.HudImage;
import com.miletec.framework.tnt.view.graphics.hud.HudText;
import com.miletec.framework.tnt.view.graphics.render.hud.HudView;
import com.miletec.framework.tnt.view.graphics.resources.BitmapManager;
import com.miletec.pitman.R;

import java.util.ArrayList;
import java.util.List;

public final class HudController implements Animatable {
	/**
	 * Only the save buffer's starting capacity; more bonuses still fit.
	 */
	private static final int EXPECTED_MAX_BONUSES_COUNT = 8; 
    private HudEventsJournal eventsJournal;
    private HudElementsRow statusBar, bonusesPanel;
    private ArrayList<HudBonusInfo> bonuses = new ArrayList<HudBonusInfo>();
	private int bonusWidgetWidth;
	private HudBonusInfoMetrics bonusIconsMetrics = new HudBonusInfoMetrics();
	private int statusPanelTextColor;
	/**
	 * The same list is cleared and refilled by every getDataToSave call, so a caller must use its
	 * contents before the next call.
	 */
	private final ArrayList<String> STRINGS_BUFFER = new ArrayList<String>(EXPECTED_MAX_BONUSES_COUNT);
    
    private final BitmapManager bitmaps;
    
    public HudController(HudView render, BitmapManager bitmapsManager, Resources resources ) {
	    if (render    == null || resources == null || bitmapsManager == null) {
	    	throw new IllegalArgumentException("HudController.<init>: all arguments must be non-null reference");
	    }
	    bitmaps = bitmapsManager;
	    constructJournal(render, resources);
	    constructStatusPanel(render, resources);
	    // Must run before any bonus widget is built, because it sets the shared counter background
	    // that HudBonusInfo requires.
	    constructBonusesPanel(render, resources);
	    bonusesPanel.setVisible(false);
    }
	
	private void constructJournal(HudView render, Resources resources) {
		if (resources == null || render == null) {
			throw new IllegalArgumentException("HudController.constructJournal: all arguments must be non-null reference");
		}
		// initializing text decoration to be a part of hud event panel
		final String bitmapName = resources.getString(R.string.hud_events_text_decoration);
		final Bitmap textDecoration = bitmaps.getBitmap(bitmaps.getBitmapIndex(bitmapName));
		final int journalRecordsPadding = resources.getDimensionPixelSize(R.dimen.hud_events_panel_padding);
		final int journalRecordTextSize = resources.getDimensionPixelSize(R.dimen.hud_events_text_size);
		final int baseColor = resources.getColor(R.color.hud_events_text_base_color); // <-- decoration color
		final int textColor = resources.getColor(R.color.hud_events_text_color);
		final int panelHeight = resources.getDimensionPixelSize(R.dimen.hud_events_panel_height);
		// The speed is kept as a string resource and parsed here; a non-numeric value throws
		// NumberFormatException from the constructor.
		final float textSpeed = Float.parseFloat(resources.getString(R.string.hud_events_text_speed));
		// creating journal instance
		eventsJournal = new HudEventsJournal(textSpeed, textDecoration,
				journalRecordsPadding, textColor, baseColor, journalRecordTextSize);
		// initialize bottom offset for journal records
		eventsJournal.setCalculateTextBottomOffset(resources.getString(R.string.alphabet));
		// initialize padding of dividing image from label
		eventsJournal.setDevidingImagePaddingFromText(resources.getDimensionPixelSize(R.dimen.hud_events_panel_div_image_padding));
		// transferring journal widget to shared view to make it appear on screen
		render.addPanel(panelHeight, eventsJournal, 0, Color.BLACK, null, null); 
	}
    
	private void constructStatusPanel(HudView render, Resources resources) {
		statusBar = new HudElementsRow();
		statusBar.setVisible(false);
		int baseColor = resources.getColor(R.color.hud_status_panel_base_color);
		int panelHeight = resources.getDimensionPixelSize(R.dimen.hud_status_panel_height);
		statusPanelTextColor = resources.getColor(R.color.hud_status_panel_text_color);
		// Unlike the other bitmaps, this one is looked up by a fixed name rather than through a
		// string resource.
		Bitmap background = bitmaps.getBitmap(bitmaps.getBitmapIndex("hud_status_panel_background"));
		render.addPanel(panelHeight, statusBar, 0, baseColor, background, null);
	}
	
	private void constructBonusesPanel(HudView render, Resources resources) {
		bonusesPanel = new HudElementsRow();
		int bonusPanelColor = resources.getColor(R.color.hud_bonus_panel_base_color);
		int bonusPanelHeight = resources.getDimensionPixelSize(R.dimen.hud_bonus_panel_height);
		int bonusPanelIconSize = resources.getDimensionPixelSize(R.dimen.hud_bonus_panel_icon_size);
		int bonusPanelProgressBarWidth = resources.getDimensionPixelSize(R.dimen.hud_bonus_panel_progress_bar_width);
		int bonusPanelCounterSize = resources.getDimensionPixelSize(R.dimen.hud_bonus_panel_counter_size);
		int bonusPanelProgressBarColor = resources.getColor(R.color.hud_bonus_panel_progressbar_color);
		int bonusPanelProgressBarBorderColor = resources.getColor(R.color.hud_bonus_panel_progressbar_border_color);
		int bonusPanelMargin = resources.getInteger(R.integer.hud_bonus_panel_margin);
		bonusWidgetWidth = resources.getDimensionPixelSize(R.dimen.hud_bonus_panel_element_width);
		bonusIconsMetrics.setIconSize(bonusPanelIconSize);
		bonusIconsMetrics.setProgressBarColor(bonusPanelProgressBarColor);
		bonusIconsMetrics.setProgressBarWidth(bonusPanelProgressBarWidth);
		bonusIconsMetrics.setCounterSize(bonusPanelCounterSize);
		bonusIconsMetrics.setProgressBarBorderColor(bonusPanelProgressBarBorderColor);
		bonusIconsMetrics.setProgressBarGradientSize(resources.getDimensionPixelSize(R.dimen.hud_bonus_panel_gradient_size));
        String decorationBitmapName = resources.getString(R.string.hud_bonus_counter_decoration);
        Bitmap decoration = bitmaps.getBitmap(bitmaps.getBitmapIndex(decorationBitmapName));
		// A static setting, so it also applies to widgets restored by loadStateFrom.
		HudBonusInfo.setCounterBackground(decoration);
		render.addPanel(bonusPanelHeight, bonusesPanel, 0, bonusPanelColor, bonusPanelMargin, null, null);
	}
	
	public void addJournalRecord(String record) {
		eventsJournal.addString(record);
	}
	
	/**
	 * @param imageIndex bitmap index resolved beforehand
	 */
	public void showBonus(int imageIndex, String symbolicName, long milliseconds, boolean additive) {
		// search only by exact instance of bitmap
		Bitmap image = bitmaps.getBitmap(imageIndex);
		int bonusesCount = bonuses.size();
		for (int i = 0; i < bonusesCount; i++) {
			HudBonusInfo bonus = bonuses.get(i);
			if (bonus.getImage() == image) {
				// Additive pickups extend every running timer of the widget, while the other kind
				// stacks a parallel instance and shows the counter.
				if (additive) {
					bonus.addTime(milliseconds);
				} else {
					bonus.addInstance(milliseconds);
				}
				return;
			}
		}
		// symbolicName becomes the saved image id, which loadStateFrom resolves back with
		// resolveName, so it must be a name the bitmap manager knows.
		HudBonusInfo newBonusInfo = new HudBonusInfo(milliseconds, bonusIconsMetrics, new HudImage(image), symbolicName);
		bonuses.add(newBonusInfo);
		bonusesPanel.addElement(newBonusInfo.getWidget(), bonusWidgetWidth);
		bonusesPanel.setVisible(true);
	}

	public void removeAllBonuses() {
		bonuses.clear();
		bonusesPanel.removeElements();
		bonusesPanel.setVisible(false);
	}

	public void addStatElement(StatElementUpdater target, int width) {
		// The status bar becomes visible with its first element.
		if (!statusBar.isVisible()) {
			statusBar.setVisible(true);
		}
		HudText text = target.getUpdateTarget();
		text.setTextColor(statusPanelTextColor);
		statusBar.addElement(text, width);
	}

	/**
	 * @param name symbolic bitmap name
	 */
	public int resolveName(String name) {
		return bitmaps.getBitmapIndex(name);
	}	
	
	public ArrayList<String> getDataToSave() {
		// Produces one string per widget, in the order of the bonuses list.
		STRINGS_BUFFER.clear();
		for (int i = 0; i < bonuses.size(); i++) {
			STRINGS_BUFFER.add(bonuses.get(i).getStateToSave().saveToString());
		}
		return STRINGS_BUFFER;
	}
	
	/**
	 * Restored widgets are appended to any existing ones; nothing is cleared first.
	 */
	public void loadStateFrom(List<String> savedState) {
		if (savedState == null) {
			throw new IllegalArgumentException("'savedState' argument must be non-null reference");
		}
		for (int i = 0; i < savedState.size(); i++) {
			String packedBonusState = savedState.get(i);
			// A malformed string throws IllegalArgumentException here, stopping the load with
			// earlier entries already added.
			BonusInfoState bonusState = new BonusInfoState(packedBonusState);
			int imageIndex = resolveName(bonusState.getImageId());
			Bitmap image = bitmaps.getBitmap(imageIndex);
			HudBonusInfo newBonusInfo = new HudBonusInfo(bonusIconsMetrics, bonusState, new HudImage(image));
			bonuses.add(newBonusInfo);
			bonusesPanel.addElement(newBonusInfo.getWidget(), bonusWidgetWidth);
		}
		if (bonuses.size() > 0) {
			bonusesPanel.setVisible(true);
		}
	}
	
	@Override
	public void animate(long millisecondsLeft) {
		if (bonuses.size() > 0) {
			// local reference to the bonuses list
			ArrayList<HudBonusInfo> bonuses = this.bonuses;
			for (int i = 0; i < bonuses.size(); i++) {
				HudBonusInfo hudBonusInfo = bonuses.get(i);
				// The argument is passed to each widget as the elapsed time of this frame.
				if (!hudBonusInfo.update(millisecondsLeft)) {
					bonusesPanel.removeElement(hudBonusInfo.getWidget());
					bonuses.remove(i);
					// Removal shifts the next widget into slot i, so the index steps back, and the
					// loop re-reads the size each pass.
					i--;
				}
			}
			if (bonuses.size() <= 0) {
				bonusesPanel.setVisible(false);
			}
		}
	}
}
