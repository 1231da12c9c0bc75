/*
 * Builds a campaign's mission graph from an XML resource in one pass over the parser. The
 * constructor reads the root tag for the campaign name and start mission, then collects each
 * mission element into a MissionZygote keyed by name, with its condition, next links, legend and
 * visual properties. At the closing campaign tag the zygotes become linked Mission objects, and
 * the named start mission becomes firstMission. Problems surface as IOException,
 * XmlPullParserException or RuntimeException, and the parser is closed in every case.
 */
package com.miletec.framework.campaign;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.miletec.framework.campaign.condition.Condition;
import com.miletec.framework.campaign.condition.ConditionAnd;
import com.miletec.framework.util.tech.Pair;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Игровая кампания
 * 
 */
public final class Campaign {
	private static final String CAMPAIGN_ROOT_TAG = "campaign";
	
	private static final String NAME_ATTRIBUTE = "name";
	private static final String START_ATTRIBUTE = "start";
	private static final String VALUE_ATTRIBUTE = "value";
	
	private static final String MISSION_TAG = "mission";
	private static final String NEXT_TAG = "next";
	private static final String LEGEND_TAG = "legend";
	private static final String CONDITION_TAG = "condition";
	private static final String TERM_TAG = "term";
	private static final String VISUAL_PROPERTY_TAG = "visual_property";
	
	/**
	 * Condition term classes are looked up by this prefix plus the term's "class" attribute, so a
	 * term class must sit in this game's condition package.
	 */
	private static final String CONDITIONS_PACKAGE = "com.miletec.pitman.campaign.condition.";
	
	/**
	 * Filled by buildCampaignTreeFromMissionsZygotes in HashMap iteration order, not in file
	 * order.
	 */
	private final ArrayList<Mission> allMissions;
	/**
	 * Set only once every link has resolved; a missing start mission throws instead of leaving
	 * this null.
	 */
	private Mission firstMission;
	/**
	 * Comes from the root tag's name attribute, which must be non-empty.
	 */
	private String campaignName;

	/**
	 * Collects mission data while parsing; grows into a Mission once all missions are read
	 */
	private static final class MissionZygote {
		private final String name, levelFileName;
		/**
		 * Raw mission names, resolved only after every zygote has grown, so a link may name a
		 * mission declared later in the file.
		 */
		private final ArrayList<String> nextMissions;
		private final ArrayList<Pair<String, String>> visualProperties;
		/**
		 * Null until grow runs; getPosterity returns whatever grow last built.
		 */
		private Mission baby;
		private String legend;
		private Condition condition;
		
		/**
		 * @param name уникальное название миссии
		 * @param levelFileName название xml-файла с описанием уровня
		 */
		public MissionZygote(String name, String levelFileName) {
			nextMissions = new ArrayList<String>();
			visualProperties = new ArrayList<Pair<String,String>>();
			this.name = name;
			this.levelFileName = levelFileName;
		}

		/**
		 * A null name is accepted here and fails later as an unresolved link.
		 */
		void addNext(String nextMission) {
			nextMissions.add(nextMission);
		}
		
		void addVisualProperty(String name, String value) {
			if (name != null && value != null) {
				visualProperties.add(new Pair<String, String>(name, value));
			}
		}

		ArrayList<String> getNextMissions() {
			return nextMissions;
		}

		Mission getPosterity() {
			return baby;
		}

		/**
		 * Copies visual properties in reading order; Mission keeps them in a map, so a repeated
		 * property name ends with its last value.
		 */
		void grow(Resources res) {
			baby = new Mission(name, legend, condition, levelFileName, res);
			for (int i = 0, N = visualProperties.size(); i < N; ++i) {
				Pair<String, String> prop = visualProperties.get(i);
				baby.addVisualProperty(prop.getFirst(), prop.getSecond());
			}
		}

		public void setCondition(Condition condition) {
			this.condition = condition;
		}

		void setLegend(String legend) {
			this.legend = legend;
		}
	}
	
	/**
	 * @param context контекст приложения
	 * @param cmpgnRes ресурс кампании, привязанный к этому объекту
	 */
	public Campaign(final Context context, final int cmpgnRes) throws IOException, XmlPullParserException { 
		allMissions = new ArrayList<Mission>();
		if (context == null) {
			throw new IllegalArgumentException("Campaign.Campaign: context can't be null");
		}
		
		final Resources res = context.getResources();
		final XmlResourceParser parser = res.getXml(cmpgnRes);
		boolean condEmpty;
		try {
			// Stores campaignName and leaves the parser on the root tag, from which this loop
			// scans onward.
			String startMission = parseCampaignRootTag(parser);
			HashMap<String, MissionZygote> incompleteMissions = new HashMap<String, MissionZygote>();
			
			// Stops only at the closing campaign tag; top-level tags other than mission are
			// skipped.
			while (true) { 
				int evType = parser.next();
				Condition condition;
				if (XmlPullParser.START_TAG == evType && MISSION_TAG.equals(parser.getName())) {
					String missionName = parser.getAttributeValue(null, NAME_ATTRIBUTE);
					String fileName = parser.getAttributeValue(null, "resource");
					
					if (missionName != null && fileName != null) {
						MissionZygote mission = new MissionZygote(missionName, fileName);
						// A later mission with the same name replaces the earlier one in the map.
						incompleteMissions.put(missionName, mission);
						
						// Reset per mission; a second condition element for the same mission
						// throws below.
						condEmpty = true;
						// Reads this mission's child events up to its end tag; child tags other
						// than the four handled ones are ignored.
						do {
							evType = parser.next();
							String tagName = parser.getName();
							
							if (XmlPullParser.START_TAG == evType) {
								if (CONDITION_TAG.equals(tagName)) {
									if (!condEmpty) {
										throw new RuntimeException("Campaign.Campaign: too much conditions for mission "+ missionName);
									} else {
										condition = parseCondition(parser);
										// an empty condition means the mission has no unlock condition
										if (condition != null) {
											condition.loadLocalizedStrings(res);
										}
										mission.setCondition(condition);
										condEmpty = false;
									}
								} else if (NEXT_TAG.equals(tagName)) {
									// A next element without a name attribute adds null, which is
									// reported as an unresolved link when the tree is built.
									mission.addNext(parser.getAttributeValue(null, NAME_ATTRIBUTE));
								} else if (LEGEND_TAG.equals(tagName)) {
									// Advances one event and takes its text, so the legend must be
									// plain text directly inside the element.
									parser.next();
									mission.setLegend(parser.getText());
								} else if (VISUAL_PROPERTY_TAG.equals(tagName)) {
									// Added only when both the name and value attributes are
									// present.
									mission.addVisualProperty(parser.getAttributeValue(null, NAME_ATTRIBUTE), parser.getAttributeValue(null, VALUE_ATTRIBUTE));
								}
							}
						} while ((!(XmlPullParser.END_TAG == evType && MISSION_TAG.equals(parser.getName()))));
					} else {
						throw new IOException("Campaign.Campaign: 'mission' node doesn't contains 'name' or 'resource' attribute(s)");
					}
				} else if (XmlPullParser.END_TAG == evType && CAMPAIGN_ROOT_TAG.equals(parser.getName())) {
					break;
				}
			}
			// Runs after the whole file is read, so links to missions declared later still
			// resolve.
			buildCampaignTreeFromMissionsZygotes(startMission, incompleteMissions, res);
		} finally {
			parser.close();
		}
	}
	
	/**
	 * Two passes: the first builds every Mission, the second links each to its next missions
	 * through addNextMission, which also sets the child's previous mission and rewrites its unlock
	 * text. Linking needs every Mission to exist, so the passes cannot be merged.
	 */
	private void buildCampaignTreeFromMissionsZygotes(String startingMissionName, HashMap<String, MissionZygote> zygotes, Resources res) {
		for (MissionZygote zyg: zygotes.values()) {
			zyg.grow(res);
		}
		for (MissionZygote zyg: zygotes.values()) {
			Mission posterity = zyg.getPosterity();
			allMissions.add(posterity);
			for (String nextMtg: zyg.getNextMissions()) {
				MissionZygote nextMtgZygote = zygotes.get(nextMtg);
				if (nextMtgZygote != null) {
					Mission next = nextMtgZygote.getPosterity();
					posterity.addNextMission(next);
				} else {
					throw new RuntimeException("Campaign.Campaign: unresolved link from "+posterity.getName()+" to "+nextMtg);
				}
			}
		}
		MissionZygote start = zygotes.get(startingMissionName);
		// A root tag without a start attribute gives a null name, which matches no key because
		// mission names are non-null, so it ends here too.
		if (start == null) {
			throw new RuntimeException(String.format("start mission with name '%s' could not be found", startingMissionName));
		}
		firstMission = start.getPosterity();
	}
	
	/**
	 * Returns the start mission name; a null from parseRootTagOrNull, which means an XML or IO
	 * read error, becomes an IOException.
	 */
	private String parseCampaignRootTag(final XmlResourceParser parser) throws IOException {
		Pair<String, String> nameStartMission = parseRootTagOrNull(parser);
		if (nameStartMission != null) {
			campaignName = nameStartMission.getFirst();
			return nameStartMission.getSecond(); 
		} else {
			throw new IOException("corrupted campaign file");
		}			
	}
	
	/**
	 * Collects term elements up to the closing condition tag into one ConditionAnd. Each class is
	 * loaded as CONDITIONS_PACKAGE plus the class attribute; a public int constructor gets the
	 * parsed threshold attribute (threshold="3" passes 3), and such a term without a threshold is
	 * logged and dropped. Otherwise the no-argument constructor is used. Any term that fails to
	 * load, build or parse is logged and left out; with no terms left the result is null, so the
	 * mission has no condition.
	 */
	@SuppressWarnings("unchecked")
	private static Condition parseCondition(final XmlPullParser parser) throws IOException, XmlPullParserException {
		int evType = parser.next();
		ConditionAnd and = new ConditionAnd();
		while (!(XmlPullParser.END_TAG == evType && CONDITION_TAG.equals(parser.getName()))) {
			if (XmlPullParser.START_TAG == evType && TERM_TAG.equals(parser.getName())) {
				String className = parser.getAttributeValue(null, "class");
				try {	
					Class<? extends Condition> cls = (Class<? extends Condition>) Class.forName(CONDITIONS_PACKAGE+className);
					// getConstructor throws rather than returning null when no int constructor
					// exists, so that is taken as null and leads to the no-argument branch below.
					Constructor<? extends Condition> constr;
					try {
						constr = cls.getConstructor(int.class);
					} catch (NoSuchMethodException noIntConstructor) {
						constr = null;
					}
					if (constr != null) { // int ctor exists
						String threshold = parser.getAttributeValue(null, "threshold");
						if (threshold != null) {
							and.addTerm(constr.newInstance(Integer.parseInt(threshold)));
						} else {
							Log.e("Campaign.parseCondition", "'threshold' argument was not found for condition term "+className);
						}						
					} else {
						and.addTerm(cls.newInstance());
					}
				} catch (Exception e) {
					Log.e("Campaign.parseCondition", "exception while creating complex condition term:"+e.getMessage());
				} 
			}
			evType = parser.next();
		}
		return (and.empty()) ? null : and;
	}

	/**
	 * Reads the campaign root tag; XML reading errors are swallowed
	 * @param parser the Campaign XML root resource parser
	 * @return the campaign name and the start mission name, or null if the XML could not be read
	 */
	public static Pair<String, String> parseRootTagOrNull(final XmlResourceParser parser) {
		if (parser == null) {
			throw new IllegalArgumentException("Campaign.parseRootTag: xml file with campaign could not be found");
		}
		
		Pair<String, String> nameAndStart = null;
		try {
			// After these two advances the parser must sit on the campaign tag, or the root tag
			// counts as invalid.
			parser.next(); 
			parser.next();			

			if (CAMPAIGN_ROOT_TAG.equals(parser.getName())) {
				final String name = parser.getAttributeValue(null, NAME_ATTRIBUTE), startmission = parser.getAttributeValue(null, START_ATTRIBUTE);
				// An empty name is rejected like a missing one; the start attribute is not checked
				// here.
				if (name != null && name.length()>0) {
					nameAndStart = new Pair<String, String>(name, startmission);
				} else {
					throw new RuntimeException("Campaign.parseRootTag: campaign name wasn't found");
				}
			} else {
				throw new IllegalArgumentException("Campaign.parseRootTag: invalid root tag in campaign description");
			}
		} catch (XmlPullParserException e) {
		} catch (IOException e) {
		}
		// Null only when an XmlPullParserException or IOException was swallowed; the runtime
		// exceptions above still propagate.
		return nameAndStart;
	}
	
	public List<Mission> getAllMissions() {
		// A read-only view of the live list rather than a copy.
		return Collections.unmodifiableList(allMissions); 
	}
	
	public String getCampaignName() {
		return campaignName;
	}

	public Mission getFirstMission() {
		return firstMission;
	}
	
}
