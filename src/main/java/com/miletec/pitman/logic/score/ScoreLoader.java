/*
 * Builds a ScoreWatcher from the scores XML resource. The scores element supplies the three kill
 * multipliers. Each score element supplies the points one target id earns for one event, with the
 * event name resolved through EventsResolver. Reading stops at the closing scores tag. Any failure
 * is logged, and the watcher is still returned holding whatever was loaded before the error.
 */
package com.miletec.pitman.logic.score;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.miletec.pitman.R;
import com.miletec.pitman.controller.events.EventsResolver;
import com.miletec.pitman.view.controller.hud.HudController;

import org.xmlpull.v1.XmlPullParser;

public class ScoreLoader {
    private static final String SCORES_TAG = "scores";
    private static final String SCORE_TAG = "score";
    /**
     * Attribute names must match the resource XML exactly: the three multipliers sit on the scores
     * element, and target, event and points sit on each score element.
     */
    private static final String EVENTS_MULTIPLIER_DOUBLE_ATTRIBUTE = "dem";
    private static final String EVENTS_MULTIPLIER_TRIPLE_ATTRIBUTE = "tem";
    private static final String EVENTS_MULTIPLIER_MULTY_ATTRIBUTE = "mem";
    private static final String TARGET_ID_ATTRIBUTE = "target";
    private static final String EVENT_NAME_ATTRIBUTE = "event";
    private static final String POINTS_ATTRIBUTE = "points";

    public static ScoreWatcher loadScoreWatcher(Context context, HudController hudController ) {
        ScoreWatcher scores = new ScoreWatcher(context, hudController);
        XmlResourceParser parser = context.getResources().getXml(R.xml.scores);

        try {
            while ( true ) {
                int eventType = parser.next();
                if ( XmlPullParser.START_TAG == eventType && SCORES_TAG.equals(parser.getName()) ) {
                    String doubleMultiplier = parser.getAttributeValue(null, EVENTS_MULTIPLIER_DOUBLE_ATTRIBUTE);
                    String tripleMultiplier = parser.getAttributeValue(null, EVENTS_MULTIPLIER_TRIPLE_ATTRIBUTE);
                    String multiMultiplier = parser.getAttributeValue(null, EVENTS_MULTIPLIER_MULTY_ATTRIBUTE);

                    // A missing or non-numeric attribute makes parseInt throw, which leaves the
                    // loop through the catch below; anything loaded earlier stays in the watcher.
                    scores.setDoubleEventMultiplier( Integer.parseInt(doubleMultiplier) );
                    scores.setTripleEventMultiplier( Integer.parseInt(tripleMultiplier) );
                    scores.setMultiEventMultiplier( Integer.parseInt(multiMultiplier) );

                } else if ( XmlPullParser.START_TAG == eventType && SCORE_TAG.equals( parser.getName() ) ) {
                    String id = parser.getAttributeValue(null, TARGET_ID_ATTRIBUTE);
                    String eventName = parser.getAttributeValue(null, EVENT_NAME_ATTRIBUTE);
                    String points = parser.getAttributeValue(null, POINTS_ATTRIBUTE);

                    // A repeated target and event pair overwrites the earlier points, because
                    // addScoreItem puts into a map.
                    scores.addScoreItem(id, EventsResolver.resolveEvent(eventName), Integer.parseInt( points ) );
                } else if ( XmlPullParser.END_TAG == eventType && SCORES_TAG.equals( parser.getName() ) )
                    break;
            }
        } catch ( Exception ex ) {
            Log.e("ScoreLoader", "Error occred while loading scores watcher, scors counting might be inaccuate", ex);
        } finally {
            // The parser is closed whether parsing finished or failed.
            parser.close();
        }

        return scores;
    }
}
