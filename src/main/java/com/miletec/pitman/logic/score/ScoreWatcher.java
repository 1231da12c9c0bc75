/*
 * Accumulates the player's score from game events, using a table of points per object id and event
 * that ScoreLoader fills. Ordinary scoring events add to the score as soon as they arrive. Monster
 * deaths are held back and summed until click(), where recount multiplies them by a factor chosen
 * from the number of kills in that interval and posts a HUD journal message for two or more.
 * click() then pushes the score text to the updater when one is set.
 */
package com.miletec.pitman.logic.score;

import android.content.Context;

import com.miletec.pitman.R;
import com.miletec.pitman.controller.events.BasicGameEventsPack;
import com.miletec.pitman.controller.events.Event;
import com.miletec.pitman.controller.events.EventArguments;
import com.miletec.pitman.controller.events.util.EventAdapter;
import com.miletec.pitman.labyrinth.objects.LabyrinthObject;
import com.miletec.pitman.labyrinth.objects.actors.Monster;
import com.miletec.pitman.view.controller.hud.HudController;
import com.miletec.pitman.view.controller.hud.StatElementUpdater;

import java.util.HashMap;

public class ScoreWatcher extends EventAdapter {
    private static final int BUFFER_CAPACITY = 32;

    /**
     * Maps an object id to the points each event earns for it; an id or event absent from this
     * table scores nothing.
     */
    private HashMap< String, HashMap<Event, Integer> > scoreTable;
    private StringBuilder scoresPrinter;
    private StatElementUpdater scoreUpdater;
    /**
     * Monster deaths and their summed points since the last click(); recount folds both into the
     * score and resets them.
     */
    private int monsterKills;
    private int monsterKillsScore;
    /**
     * These defaults apply unless ScoreLoader or a setter replaces them.
     */
    private int doubleEventMultiplier = 20;
    private int tripleEventMultiplier = 100;
    private int multiEventMultiplier = 1000;
    private int score;
    /**
     * Counts how many times each scoring event happened per object id, across all clicks.
     */
    private HashMap<String, HashMap<Event, Integer>> globalCounter;
    private String doubleKillHudJournalMesage = null;
    private String tripleKillHudJournalMesage = null;
    private String multiKillHudJournalMesage = null;
    private HudController hudController = null;


    public ScoreWatcher(Context context, HudController _hudController) {
        scoreTable = new HashMap<String, HashMap<Event, Integer>>();
        globalCounter = new HashMap<String, HashMap<Event, Integer>>();
        scoresPrinter = new StringBuilder( BUFFER_CAPACITY );
        monsterKills = 0;
        monsterKillsScore = 0;
        score = 0;
        if ( context == null || _hudController == null )
            throw new IllegalArgumentException("all arguments must be non-null references");
        // The messages are resolved from resources once at construction; recount only posts the
        // stored strings.
        doubleKillHudJournalMesage = context.getString( R.string.scores_double_kill_message );
        tripleKillHudJournalMesage = context.getString( R.string.scores_triple_kill_message );
        multiKillHudJournalMesage = context.getString( R.string.scores_multi_kill_message );
        hudController = _hudController;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setScoreUpdater(StatElementUpdater scoreUpdater) {
        this.scoreUpdater = scoreUpdater;
    }

    @Override
    public void eventOccured(LabyrinthObject obj, Event event, EventArguments args) {
        String id = obj.getId();
        if ( scoreTable.get( id ) != null ) {
            // This local shadows the score field, which is why the field is updated through
            // this.score below.
            Integer score = scoreTable.get(id).get(event);
            if ( score != null ) {
                // Monster deaths go to the pending kill tally instead of the score, so they count
                // only once click() runs recount.
                if (BasicGameEventsPack.DEATH == event && obj instanceof Monster) {
                    monsterKills++;
                    monsterKillsScore += score;
                } else
                    this.score += score;
                // Only events that scored are counted; the per-id counter map is created on the
                // first such event.
                HashMap<Event, Integer> globalEventsCounters = globalCounter.get( id );
                if (  globalEventsCounters == null ) {
                    globalEventsCounters = new HashMap<Event, Integer>();
                    globalCounter.put(id, globalEventsCounters);
                }
                Integer globalEventsCounter = globalEventsCounters.get(event);
                if (  globalEventsCounter == null )
                    globalEventsCounter = 1;
                else
                    globalEventsCounter += 1;
                globalEventsCounters.put(event, globalEventsCounter);

            }
        }
    }

    /**
     * A later call for the same id and event replaces the earlier points.
     */
    public void addScoreItem(String id, Event event, int score) {
        HashMap<Event, Integer> scoreItems = scoreTable.get(id);
        if ( scoreItems == null ) {
            scoreItems = new HashMap<Event, Integer>();
            scoreTable.put(id, scoreItems);
        }
        scoreItems.put(event, score);
    }

    /**
     * May return partially up-to-date value, because monster kills are added only on the next click()
     */
    public int getScore() {
        return score;
    }

    public void click() {
        // Pending kills are folded in before printing, so the shown value includes them.
        recount();
        if ( scoreUpdater != null ) {
            // The builder is cleared and reused for each update.
            scoresPrinter.delete(0, scoresPrinter.length());
            scoresPrinter.append(score);
            scoreUpdater.update(scoresPrinter.toString());
        }
    }

    private void recount() {
        // The multiplier tier comes from the kill count. With the defaults, two kills worth 10 and
        // 15 add 25 × 20 = 500. Three kills use 100, and four or more use 1000. Zero kills add
        // nothing and post no message.
        if ( 1 == monsterKills )
            score += monsterKillsScore;
        else if ( 2 == monsterKills ) {
            score += monsterKillsScore * doubleEventMultiplier;
            hudController.addJournalRecord(doubleKillHudJournalMesage);
        } else if ( 3 == monsterKills ) {
            score += monsterKillsScore * tripleEventMultiplier;
            hudController.addJournalRecord(tripleKillHudJournalMesage);
        } else if ( 3 < monsterKills ) {
            score += monsterKillsScore * multiEventMultiplier;
            hudController.addJournalRecord(multiKillHudJournalMesage);
        }
        // Reset so the next interval counts from zero.
        monsterKills = 0;
        monsterKillsScore = 0;
    }

    public void setDoubleEventMultiplier(int doubleEventMultiplier) {
        this.doubleEventMultiplier = doubleEventMultiplier;
    }

    public void setMultiEventMultiplier(int multiEventMultiplier) {
        this.multiEventMultiplier = multiEventMultiplier;
    }

    public void setTripleEventMultiplier(int tripleEventMultiplier) {
        this.tripleEventMultiplier = tripleEventMultiplier;
    }


}
