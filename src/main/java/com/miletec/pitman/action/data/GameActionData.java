package com.miletec.pitman.action.data;

import android.content.Context;

import com.miletec.pitman.R;
import com.miletec.pitman.controller.BasicController;
import com.miletec.pitman.labyrinth.Level;
import com.miletec.pitman.labyrinth.objects.LabyrinthObject;
import com.miletec.pitman.logic.score.ScoreLoader;
import com.miletec.pitman.logic.score.ScoreWatcher;
import com.miletec.pitman.persistence.level.DBLevelLoader;
import com.miletec.pitman.util.game.ActionControlHelper;
import com.miletec.pitman.util.tech.InfoDialogLauncherTool;
import com.miletec.pitman.view.LoadingContext;

import java.util.HashMap;

/**
 * The container for all possible resources and objects used during each iteration
 * loading for game action to proceed.
 *
 */
public class GameActionData extends ActionData {

    /**
     * ID of level to be loaded from resources.
     */
    public static final String PARAMETER_LEVEL_ID = "com.miletec.pitman.GameActionData.LEVEL_ID";
    
    /**
     * ID of resource with ambient sounds XML.
     */
    public static final String PARAMETER_AMBIENT_SOUNDS_ID = "com.miletec.pitman.GameActionData.AMBIENT_SOUNDS_FILE";

    /**
     * Images to be ignored.
     */
    public static final String PARAMETER_IMAGES_TO_IGNORE_ID = "com.miletec.pitman.GameActionData.IMAGES_TO_IGNORE";
    
    /**
     * Return code - during game player lost it's health.
     */
    public static final int RETURN_LOST = 0x2;
    
    /**
     * Return code - during game player won.
     */
    public static final int RETURN_WIN = 0x1;
    
    /**
     * Return code - some kind of cancel was recieved - go to previous
     * logical screen.
     */
    public static final int RETURN_CANCELED = 0x3;

    /**
     * Scores watcher.
     */
    protected ScoreWatcher scoreWatcher;

    /**
     * Required scores for forward shots to be enabled.
     */    
    private final int scoresPerForwardShot;
    
    /**
     * Required scores for backward shots to be enabled.
     */    
    private final int scoresPerBackwardShot;

    /**
     * For loading level from database.
     *
     * @param contextHolder
     *            - {@link Context} holder.
     * @param loadingContext
     *            - loading context.
     * @param levelId
     *            - ID of level to be loaded.
     * @param ambientSoundsResourceId
     *            - ID of resource with ambient sounds XML.
     * @param infoDialogLauncher
     *            - tool for launching info dialogs.
     * @param useControllsOnScreen
     *            - whether controls are shown on screen.
     */
    public GameActionData(
            final Context contextHolder,
            final LoadingContext loadingContext,
            final int levelId,
            final int ambientSoundsResourceId,
            final InfoDialogLauncherTool infoDialogLauncher,
            final boolean useControllsOnScreen) {

        // The base constructor runs first, so fields it sets up (context, HUD and level
        // controllers, persistence configurator) are ready before the level is loaded below.
        super(contextHolder,
                ambientSoundsResourceId, infoDialogLauncher, useControllsOnScreen);
        
        // Score thresholds come from integer resources, so tuning them needs no code change.
        this.scoresPerForwardShot = contextHolder.getResources().getInteger(R.integer.scores_per_forward_shot);
        this.scoresPerBackwardShot = contextHolder.getResources().getInteger(R.integer.scores_per_backward_shot);
        
        // The loader owns the opened level database; the finally block below releases it even if
        // loading throws.
        final DBLevelLoader levelLoader = new DBLevelLoader(
                ActionControlHelper.openDBForLevel(contextHolder, levelId));

        try {
            persistanceConfigurator.configureLevelLoader(levelLoader);
            // Order matters: the main load fills this holder, initialize builds objects and their
            // controllers from it, and only then can fixtures be attached to that
            // object-to-controller map.
            levelLoader.performMainLoad(this);
            final HashMap<LabyrinthObject, BasicController> objectControllerMap =
                    initialize(true, loadingContext);
            levelLoader.performFixturesLoad(this, objectControllerMap);
        } finally {
            levelLoader.cleanup();
        }

    }

    /**
     * Do initialization for all fields of this data holders.
     *
     * @param initRlc
     *            - whether to speed up tile rendering.
     * @param loadingContext
     *            - loading context.
     */
    @Override
    protected HashMap<LabyrinthObject, BasicController> initialize(final boolean initRlc,
            final LoadingContext loadingContext) {
        // Scores are set up after the base initialization because the watcher needs the HUD
        // controller and the level controller it listens to.
        final HashMap<LabyrinthObject, BasicController> objectControllerMap = super.initialize(initRlc, loadingContext);
        initializeScores();
        return objectControllerMap;
    }

    /**
     * Initialize scores - create scores watcher.
     */
    private void initializeScores() {
        // The watcher is registered as a level event listener so score changes follow game events.
        scoreWatcher = ScoreLoader.loadScoreWatcher(context, hudController);
        this.getLevelController().addEventListener(scoreWatcher);
    }

    public ScoreWatcher getScoreWatcher() {
        return scoreWatcher;
    }

    public void setLevel(Level level) {
        this.level = level;
    }
    
    /**
     * Both weapon checks compare the current score with a threshold; they throw if called before
     * the score watcher exists.
     */
    public boolean canUsePrimaryWeapon() {
        return this.scoreWatcher.getScore() >= this.scoresPerForwardShot;
    }
    
    public boolean canUseSecondaryWeapon() {
        return this.scoreWatcher.getScore() >= this.scoresPerBackwardShot;
    }
}
