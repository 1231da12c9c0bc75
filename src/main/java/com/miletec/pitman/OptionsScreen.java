package com.miletec.pitman;

import android.app.TabActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.miletec.framework.util.tech.Pair;
import com.miletec.framework.util.tech.report.BugReporter;
import com.miletec.pitman.options.OptionsListener;
import com.miletec.pitman.options.OptionsManager;

import java.util.HashMap;

/**
 * Options screen implementation. 
 * It dynamically creates options on the fly, based on configured option listeners. Check 
 * {@link OptionsScreen#generateGuiForBooleanListeners(TabHost)} and
 * {@link OptionsScreen#generateGuiForIntegerListeners(TabHost)} to see, how
 * we understand which listener and for what screen we should show.
 * 
 * To add new option, you should implement {@link OptionsListener} and
 * register it in {@link OptionsManager}.
 */
public class OptionsScreen extends TabActivity implements TabHost.TabContentFactory {
	/**
	 * Maximum value of int slider.
	 */
	private static final int MAX_SLIDER_VALUE = 100;

	/**
	 * When we adding fields to layout, we should specify size of this field.
	 * So here we set width to FILL_PARENT (it means to full screen width) and height to
	 * size wrap content. 
	 */
	private static final LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	
	/**
	 * Editor of the preferences, where changed option values are stored.
	 */
	private SharedPreferences.Editor editor;

	/**
	 * Initialized by object returned from {@link OptionsManager#getInstance()}.
	 */
	private OptionsManager optionsManager;
	
	/**
	 * Local cache for created tabs, keyed by option group name (we use string
	 * group name for both tab identification and for tab annotation).
	 * <code>Pair</code> params:
	 * <ol>
	 * 	<li>{@link TabHost.TabSpec} - object, used to initiate new tab instance.</li>
	 * 	<li>{@link LinearLayout} - the element, displayed in the tab after its creation. 
	 * The tab spec will request our (
	 * {@link OptionsScreen} instance) {@link OptionsScreen#createTabContent(String)}
	 * method and will then use returned value for rendering.</li>
	 * </ol>
	 */
	private HashMap<String, Pair<TabHost.TabSpec, LinearLayout>> tabList = new HashMap<String, Pair<TabSpec,LinearLayout>>();
	
	/**
	 * Called by TabHost for tabs whose content factory is this activity; the tag is the group name
	 * used as key in tabList.
	 */
	public View createTabContent(String tag) {
		Pair<TabSpec, LinearLayout> tab = tabList.get(tag);
		// An unknown tag gives null content.
		return tab != null ? tab.getSecond() : null;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any failure while building the screen is reported by mail instead of crashing; the
		// activity then stays open with whatever was built.
		try {
			super.onCreate(savedInstanceState);
			
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			
			optionsManager = OptionsManager.getInstance();
			// Every change below writes to this private preferences file through one shared
			// editor.
			editor = getSharedPreferences(
					OptionsManager.PREFERENCES_FILE, Context.MODE_PRIVATE)
					.edit();
			
			// Now we must explicitly initiate all options listeners, to give them possibility to update our preferences.
			optionsManager.notifyAllListeners();
			
			// Setup GUI for our options activity.
			TabHost tabHost = getTabHost();
			
			// Boolean options are added first, so their tabs and their checkboxes come before the
			// sliders in a shared group.
			generateGuiForBooleanListeners(tabHost);
			generateGuiForIntegerListeners(tabHost);
			
			// Shows the TabHost as the activity's whole content once all tabs are filled.
			setContentView(tabHost);
		} catch (Throwable e) {
			e.printStackTrace(System.err);
			new BugReporter(e).reportViaEmail(this, R.string.send_bug_report_title);
		}
	}
	
	/**
	 * For passed listener, return tab, this preference should be added to, or
	 * create and register new one.
	 * 
	 * @param tabHost Tab host to get options from.
	 * @param listener Listener to get tab for. 
	 * @return Tab for listener.
	 */
	private Pair<TabSpec, LinearLayout> getTab(TabHost tabHost, OptionsListener<?> listener) {
		// The localized group name is both the tab tag and its label, so two groups with the same
		// translated text share a tab.
		String optionGroup = getResources().getString(listener.getOptionGroupNameId());
		Pair<TabSpec, LinearLayout> tab = tabList.get(optionGroup);
		if (null == tab) {
			LinearLayout tabView = new LinearLayout(this);
			tabView.setOrientation(LinearLayout.VERTICAL);
			// A tab is made only once per group; later options of the same group are appended to
			// the same LinearLayout.
			tab = new Pair<TabSpec, LinearLayout>(tabHost.newTabSpec(optionGroup), tabView);
			tabList.put(optionGroup, tab);
			
			// Setting this activity as content factory means createTabContent returns the
			// LinearLayout stored just above.
			tabHost.addTab(tab.getFirst()
					.setIndicator(optionGroup)
					.setContent(this));
		}
		
		return tab;
	}
	
	/**
	 * For each {@link OptionsListener} based on integer value, create
	 * SeekBar in some tab.
	 * 
	 * @param tabHost Tab host to add preferences to.
	 */
	private void generateGuiForIntegerListeners(TabHost tabHost) {
		for (OptionsListener<? super Integer> integerListener : optionsManager.getIntegerOptionListeners()) {
			SeekBar slider = new SeekBar(this);
			// Sliders always cover 0..100, so integer options are expected to lie in that range.
			slider.setMax(MAX_SLIDER_VALUE);
			// The cast fails at runtime if the listener's current value is not an Integer.
			slider.setProgress((Integer) integerListener.getCurrentValue());
			slider.setOnSeekBarChangeListener(new SliderListener(integerListener));
			slider.setLayoutParams(layout);
			Pair<TabSpec, LinearLayout> tab = getTab(tabHost, integerListener);
			
			//	Add text
			TextView labelText = new TextView(this);
			labelText.setText(integerListener.getOptionDescriptionId());
			labelText.setLayoutParams(layout);
			
			tab.getSecond().addView(labelText);
			tab.getSecond().addView(slider);
		}
	}
	
	/**
	 * For each {@link OptionsListener} based on boolean value, create
	 * checkbox in some tab.
	 * 
	 * @param tabHost Tab host to add preferences to.
	 */
	private void generateGuiForBooleanListeners(TabHost tabHost) {
		for (OptionsListener<? super Boolean> booleanListener : optionsManager.getBooleanOptionListeners()) {
			CheckBox checkBox = new CheckBox(this);
			checkBox.setText(booleanListener.getOptionDescriptionId());
			// Unboxing fails if the current value is null or not a Boolean.
			checkBox.setChecked((Boolean) booleanListener.getCurrentValue());
			checkBox.setOnCheckedChangeListener(new CheckBoxListener(booleanListener));
			Pair<TabSpec, LinearLayout> tab = getTab(tabHost, booleanListener);
			
			tab.getSecond().addView(checkBox);
		}
	}
	
	/**
	 * Listener for the integer preference editors.
	 */
	private final class SliderListener implements SeekBar.OnSeekBarChangeListener {
		/**
		 * The functional listener, responsible for handling our options editor state 
		 * changes.
		 */
		private final OptionsListener<? super Integer> externalListener;
		
		SliderListener(OptionsListener<? super Integer> listener) {
			externalListener = listener;
		}
		
		/**
		 * On slider change we immediately notify the option listener and
		 * store the new value in the preferences.
		 */
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Fires for programmatic changes too, not only user drags, since fromUser is ignored.
			externalListener.optionChanged(progress);
			editor.putInt(externalListener.getOptionName(), progress);
			
			// Commits on every progress step, so a drag writes the preferences many times.
			editor.commit();
		}
		
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Do nothing here
		}
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Do nothing here
		}
	}
	
	/**
	 * Listener for the boolean preference editors.
	 */
	private final class CheckBoxListener implements CompoundButton.OnCheckedChangeListener  {
		/**
		 * The functional listener, responsible for handling our options editor state 
		 * changes.
		 */
		private final OptionsListener<? super Boolean> externalListener;
		
		CheckBoxListener(OptionsListener<? super Boolean> listener) {
			externalListener = listener;
		}
		
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			externalListener.optionChanged(isChecked);
			editor.putBoolean(externalListener.getOptionName(), isChecked);
			// Each toggle is stored at once under the option's name.
			editor.commit();
		}
	}
}
