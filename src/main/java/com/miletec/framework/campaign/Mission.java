package com.miletec.framework.campaign;

import android.content.res.Resources;

import com.miletec.framework.campaign.condition.Condition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Миссия
 *
 */
public final class Mission implements Parent {
	/**
	 * Base message for mission completion info. One '%s' for previous mission name.
	 */
	public static String MISSION_COMPLETION_BASE_TEXT = null;
	
	/**
	 * Base message for unlock condition if it is not configured specially
	 */
	public static String MISSION_UNLOCK_CONDITION_TEXT = null;
	
	/**
	 * Level source resource package
	 */
	public static String GAME_PACKAGE = null;
	
	/**
	 * Small initial size for the visual property map, which is expected to hold few entries.
	 */
	private final int PROPERTIES_CAPACITY = 2;
	
	private final String name;
	private final String legend;
	private final int levelFileId;
	private final Condition condition;
	private String missionUnlockConditionText;
	private final ArrayList<Mission> nextMissions;
	private final HashMap<String, String> visualProperties;
	private Mission previous;
	private MissionExitUnlocker unlocker;
	
	/**
	 * Copied once from the public text on the first construction; later changes to
	 * MISSION_COMPLETION_BASE_TEXT do not affect it.
	 */
	private static String missionCompletionBaseText = null;

	/**
	 * Создает миссию
	 * @param name уникальное название миссии
	 * @param legend краткая легенда об условии миссии
	 * @param condition условие разблокировки миссии, null, если без него
	 * @param levelFileName название xml-файла с описанием уровня
	 * @param res ресурсы приложения
	 */
	public Mission(String name, String legend, Condition condition, String levelFileName, final Resources res) {
		// The three static texts must be set before any mission is built, or the constructor
		// throws.
		visualProperties = new HashMap<String, String>(PROPERTIES_CAPACITY);
		previous = null;
		nextMissions = new ArrayList<Mission>();
		
		if (MISSION_COMPLETION_BASE_TEXT == null) {
			throw new RuntimeException("MISSION_COMPLETION_BASE_TEXT was not setted up");
		}
		if (MISSION_UNLOCK_CONDITION_TEXT == null) {
			throw new RuntimeException("MISSION_UNLOCK_CONDITION_TEXT was not setted up");
		}
		if (GAME_PACKAGE == null) {
			throw new RuntimeException("GAME_PACKAGE was not setted up");
		}
		unlocker = null;
		
		if (name == null || levelFileName == null || res == null) {
			throw new IllegalArgumentException("Mission.Mission: all arguments must be non-null referencies");
		}
		if (missionCompletionBaseText == null) {
			missionCompletionBaseText = MISSION_COMPLETION_BASE_TEXT;
		}
		missionUnlockConditionText = MISSION_UNLOCK_CONDITION_TEXT;
		
		this.condition = condition;
		// Resolves the level file as an xml resource in GAME_PACKAGE; getIdentifier gives 0 when
		// no such resource exists.
		this.levelFileId = res.getIdentifier(levelFileName, "xml", GAME_PACKAGE);
		this.name = name;
		this.legend = legend;
	}
	
	/**
	 * Добавляет следующую миссию и делает эту миссию её предшественницей
	 */
	void addNextMission(Mission next) {
		if (next == null) {
			throw new IllegalArgumentException("Mission.addNextMission: next must be non-null pointer");
		}
		
		next.setParent(this);
		nextMissions.add(next);
	}
	
	/**
	 * Добавляет визуальное свойство миссии
	 */
	void addVisualProperty(String name, String value) {
		if (value != null) {
			visualProperties.put(name, value);
		}
	}
	
	/**
	 * Условие доступности миссии
	 */
	public boolean avalible(final MissionStatistics stats) {
		// A missing condition means the mission is always available.
		return condition == null || condition.isTrue(stats);

	}
	
	/**
	 * Помечает миссию как пройденную
	 * @param stats статистика игрока по пройденной миссии
	 */
	public void finished(MissionStatistics stats) {
		// Unlocks each following mission whose condition holds for the given stats; missions with
		// no unlocker attached are skipped.
		for (Mission next: nextMissions) {
			if (next.avalible(stats) && next.getUnlocker() != null) {
				next.getUnlocker().unlock();
			}
		}
	}
	
	/**
	 * Список потомков данной миссии в дереве иерархии кампании
	 */
	@Override
	public List<Parent> getChildren() {
		// Returns a copy, so callers cannot change the campaign tree through it.
		return new LinkedList<Parent>(nextMissions);
	}
	
	/**
	 * Возвращает строку с условием разблокировки в удобном для пользователя виде
	 */
	public String getConditionText() {
		return missionUnlockConditionText;
	}
	
	/**
	 * Возвращает легенду миссии
	 */
	public String getLegend() {
		return legend;
	}
	
	/**
	 * Возвращает идентификатор xml-ресурса с описанием уровня
	 */
	public int getLevelFileId() {
		return levelFileId;
	}
	
	/**
	 * Возвращает имя миссии
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Уровни, непосредственно перед которыми лежит данный уровень
	 */
	public List<Mission> getNextMissions() {
		return new LinkedList<Mission>(nextMissions);
	}
	
	/**
	 * Непосредственно предыдущая миссия
	 * @return предыдущая миссия или null, если это первая миссия
	 */
	public Mission getParent() {
		return previous;
	}
	
	public MissionExitUnlocker getUnlocker() {
		return unlocker;
	}
	
	public String getVisualProperty(String name) {
		return visualProperties.get(name);
	}
	
	/**
	 * Устанавливает предшествующую миссию и обновляет текст условия разблокировки
	 */
	void setParent(Mission previous) {
		if (previous != null) {
			this.previous = previous;
			if (condition == null) {
				// Example: with base text "Finish %s" and previous "Intro", this gives "Finish
				// Intro."; with a condition the condition text follows after a colon.
				missionUnlockConditionText = String.format(missionCompletionBaseText, previous.getName())+".";
			} else {
				missionUnlockConditionText = String.format(missionCompletionBaseText, previous.getName());
				missionUnlockConditionText += ": "+condition.textualize()+".";						
			}
		}
	}

	public void setUnlocker(MissionExitUnlocker unlocker) {
		this.unlocker = unlocker;
	}
}
