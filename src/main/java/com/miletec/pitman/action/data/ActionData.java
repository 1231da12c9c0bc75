/*
 * Assembles one game session in two stages: the constructor reads the tick length and persistence
 * configuration, opens the reactions and objects databases with their loaders, and registers the
 * text and dialog tools; once level is assigned, initialize builds the level controller,
 * rendering, HUD, AI factory, path finders and sounds. Tools live in one string-keyed map that
 * this object exposes as a ToolProvider. The game view is built lazily and can be rebuilt with or
 * without on-screen buttons, and the stored button listener is attached to every rebuilt set.
 * Sound and view methods use objects that only initialize creates, so they need it to have run
 * first.
 */
package com.miletec.pitman.action.data;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.miletec.framework.util.tech.StringsTable;
import com.miletec.pitman.R;
import com.miletec.pitman.audio.AmbientSoundsPlayer;
import com.miletec.pitman.audio.AudioManager;
import com.miletec.pitman.audio.NamedSoundsPlayer;
import com.miletec.pitman.audio.PlayerSoundsGenerator;
import com.miletec.pitman.controller.ActorController;
import com.miletec.pitman.controller.BasicController;
import com.miletec.pitman.controller.ControllerFactory;
import com.miletec.pitman.controller.LevelController;
import com.miletec.pitman.controller.events.BasicGameEventsPack;
import com.miletec.pitman.labyrinth.Level;
import com.miletec.pitman.labyrinth.objects.LabyrinthObject;
import com.miletec.pitman.labyrinth.objects.ObjectsBasicBitsConstants;
import com.miletec.pitman.labyrinth.objects.actors.Player;
import com.miletec.pitman.logic.ai.Ai;
import com.miletec.pitman.logic.ai.AiChasing;
import com.miletec.pitman.logic.ai.AiConstructor;
import com.miletec.pitman.logic.ai.AiDumb;
import com.miletec.pitman.logic.ai.AiFactory;
import com.miletec.pitman.logic.ai.AiJumping;
import com.miletec.pitman.logic.ai.AiNotVeryDumb;
import com.miletec.pitman.logic.ai.CommonAiNames;
import com.miletec.pitman.logic.ai.path.MonstersPathFinderEventsTracker;
import com.miletec.pitman.logic.ai.path.PathFinder;
import com.miletec.pitman.logic.ai.path.PathFinderEventsTracker;
import com.miletec.pitman.logic.ai.path.PlayerPathFinderEventsTracker;
import com.miletec.pitman.persistence.level.LevelPersistanceConfigurator;
import com.miletec.pitman.persistence.objects.DBObjectsLoader;
import com.miletec.pitman.persistence.objects.DBObjectsOpenHelper;
import com.miletec.pitman.persistence.reactions.DBReactionsLoader;
import com.miletec.pitman.persistence.reactions.DBReactionsOpenHelper;
import com.miletec.pitman.util.game.EffectsCreator;
import com.miletec.pitman.util.tech.InfoDialogLauncherTool;
import com.miletec.pitman.util.tech.TimerTimeLine;
import com.miletec.pitman.view.LoadingContext;
import com.miletec.pitman.view.RenderingSystem;
import com.miletec.pitman.view.controller.hud.HudController;
import com.miletec.pitman.view.controller.hud.PropertyStatElementUpdater;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Wiring of one game session: databases, tools, level and rendering, AI, path finders, sounds and
 * the game view. The constructor prepares what the level loading needs; {@link #initialize} builds
 * the rest once the level is set.
 */
public abstract class ActionData implements ToolProvider {
	/**
	 * Ids of the on-screen buttons in the order of {@link #getOnScreenButtons()}.
	 */
	private static final int[] ON_SCREEN_BUTTON_IDS = {R.id.action_screen_button_up, R.id.action_screen_button_down,
		R.id.action_screen_button_left, R.id.action_screen_button_right,
		R.id.action_screen_button_fire, R.id.action_screen_button_fire_backward};

	protected final Context context;
	/**
	 * Null until initialize, which takes it from the rendering system.
	 */
	protected HudController hudController;
	/**
	 * Must be set before initialize; its width and height size both path finders.
	 */
	protected Level level;
	protected final LevelPersistanceConfigurator persistanceConfigurator;

	/**
	 * Shared by getTool and addTool; adding under an existing name replaces the earlier tool.
	 */
	private final HashMap<String, Object> tools = new HashMap<String, Object>();
	private final int ambientSoundsResourceId;
	/**
	 * Parsed from a string resource, so text that is not an integer makes the constructor throw
	 * NumberFormatException.
	 */
	private final int timeDelta;
	/**
	 * Handed to the reactions loader and exposed through getTimerTimeLine, so both see one
	 * timeline.
	 */
	private final TimerTimeLine timerTimeLine = new TimerTimeLine();
	private final DBReactionsLoader reactionsLoader;
	private final DBObjectsLoader objectsLoader;
	/**
	 * Both databases are kept only so releaseResources can close them.
	 */
	private final SQLiteDatabase reactionsDb;
	private final SQLiteDatabase objectsDb;
	/**
	 * Latest requested button mode; getView uses it for the first build.
	 */
	private boolean useControlsOnScreen;

	/**
	 * These four stay null until initialize runs.
	 */
	private LevelController levelController;
	private RenderingSystem render;
	private PathFinder playerPathFinder;
	private AudioManager audioManager;

	/**
	 * Null until getView or recreateView builds it.
	 */
	private View view;
	/**
	 * Starts empty so setOnScreenButtonsListener has nothing to loop over before a view with
	 * buttons exists.
	 */
	private ImageButton[] onScreenButtons = new ImageButton[0];
	/**
	 * May still be null when recreateView runs; a later setOnScreenButtonsListener call then
	 * attaches the real one.
	 */
	private View.OnTouchListener onScreenButtonsListener;

	protected ActionData(final Context context, final int ambientSoundsResourceId,
			final InfoDialogLauncherTool infoDialogLauncher, final boolean useControlsOnScreen) {
		this.context = context;
		this.ambientSoundsResourceId = ambientSoundsResourceId;
		this.useControlsOnScreen = useControlsOnScreen;
		final Resources res = context.getResources();
		// Read before the loaders so getTimeDelta is valid straight after construction.
		timeDelta = Integer.parseInt(res.getString(R.string.min_frame_length));
		persistanceConfigurator = new LevelPersistanceConfigurator(res.getXml(R.xml.db_level_persistance_config));
		// Both loaders must exist before the level loader asks for them.
		reactionsDb = new DBReactionsOpenHelper(context).getReadableDatabase();
		objectsDb = new DBObjectsOpenHelper(context).getReadableDatabase();
		// Receives this object as tool provider, so its lookups go through the same tools map,
		// including the tools initialize adds later.
		reactionsLoader = new DBReactionsLoader(reactionsDb, timerTimeLine, this);
		// Takes the reactions loader, so the reactions loader has to be created first.
		objectsLoader = new DBObjectsLoader(objectsDb, reactionsLoader);
		// Tool names are plain string keys; a lookup must use exactly the same text to find the
		// tool.
		addTool("com.miletec.pitman.localised_text_suorce_tool", new StringsTable(res.getXml(R.xml.messages)));
		addTool("com.iggybank.pitman.info_dialog_tool", infoDialogLauncher);
	}

	/**
	 * Builds controllers, rendering, AI, path finders and sounds for the level already set.
	 * @return objects of the level mapped to their controllers.
	 */
	protected HashMap<LabyrinthObject, BasicController> initialize(final boolean initRlc, final LoadingContext loadingContext) {
		final Resources res = context.getResources();
		// The level controller is built from level, so level must already be non-null.
		levelController = new LevelController(level);
		render = new RenderingSystem(context, loadingContext, levelController, initRlc);
		// The HUD exists only after the rendering system, so it is registered as a tool here, not
		// in the constructor.
		hudController = render.getHudController();
		addTool("com.miletec.pitman.hud_tool", hudController);

		// Monsters and the player get separate path finders, each kept current by its own tracker
		// below.
		final PathFinder monstersPathFinder = new PathFinder(level.getWidth(), level.getHeight());
		playerPathFinder = new PathFinder(level.getWidth(), level.getHeight());
		// Built before the controller factory because the chasing and charging AIs need the
		// monsters' path finder.
		final AiFactory aiFactory = createAiFactory(monstersPathFinder);
		final HashMap<LabyrinthObject, BasicController> map = levelController.initialize(render, objectsLoader, reactionsLoader,
				new ControllerFactory(levelController, render.getSpriteControllerFactory(), aiFactory));
		// Needs the player controller that levelController.initialize has just created.
		render.attachCameraToPlayer(levelController.getPlayerController());

		// bit 0: object is passable for monsters
		final ArrayList<Integer> monstersInvisibleBits = new ArrayList<Integer>();
		monstersInvisibleBits.add(ObjectsBasicBitsConstants.BIT_INVISIBLE_FOR_MONSTER);
		// Only the monsters' tracker gets the invisibility bit list, so those objects are treated
		// differently in the monsters' map alone.
		addPathFinderTracker(new MonstersPathFinderEventsTracker(monstersPathFinder, monstersInvisibleBits, levelController));
		addPathFinderTracker(new PlayerPathFinderEventsTracker(playerPathFinder, levelController));

		// The effect class is named by a fully qualified string, so renaming that class breaks
		// this wiring without a compile error.
		levelController.addEventListener(new EffectsCreator(BasicGameEventsPack.EXPLOSION,
				"com.miletec.framework.tnt.view.controller.effect.EffectExplosionWave", render.getEffectsController(), 1000));

		final LabyrinthObject player = levelController.getPlayerController().getTarget();
		// Starts from the player's current lives value and then follows changes through the
		// property change listener added below.
		final PropertyStatElementUpdater livesElement = new PropertyStatElementUpdater(
				render.getSpriteBitmap(R.string.hud_icon_lives, res), Player.PROPERTY_LIVES, Player.PROPERTY_LIVES.getInteger(player));
		hudController.addStatElement(livesElement, res.getDimensionPixelSize(R.dimen.hud_status_panel_cell_width_lives));
		levelController.addPropertyChangeListener(livesElement);

		// Created here, so stopAllSounds and releaseResources fail if initialize has not run.
		audioManager = new AudioManager(context);
		final NamedSoundsPlayer soundsPlayer = new NamedSoundsPlayer(context, audioManager);
		addTool("com.miletec.pitman.sounds_player_tool", soundsPlayer);
		// registers itself on the player
		new PlayerSoundsGenerator(soundsPlayer, levelController.getPlayerController());
		// A resource id of 0 means no ambient sounds; otherwise the player is advanced on every
		// game tick as a time listener.
		if (0 != ambientSoundsResourceId) {
			levelController.registerTimeListener(new AmbientSoundsPlayer(audioManager, res.getXml(ambientSoundsResourceId), res));
		}
		return map;
	}

	/**
	 * Maps four AI names to constructors; each construct call makes a new AI for the given actor,
	 * and the chasing and charging kinds share one path finder.
	 */
	private AiFactory createAiFactory(final PathFinder monstersPathFinder) {
		final AiFactory aiFactory = new AiFactory();
		aiFactory.addAiConstructor(CommonAiNames.AI_DUMB, new AiConstructor() {
			@Override
			public Ai construct(ActorController target) {
				return new AiDumb(target);
			}
		});
		aiFactory.addAiConstructor(CommonAiNames.AI_NOT_VERY_DUMB, new AiConstructor() {
			@Override
			public Ai construct(ActorController target) {
				return new AiNotVeryDumb(target);
			}
		});
		aiFactory.addAiConstructor(CommonAiNames.AI_CHASING, new AiConstructor() {
			@Override
			public Ai construct(ActorController target) {
				return new AiChasing(target, monstersPathFinder);
			}
		});
		aiFactory.addAiConstructor(CommonAiNames.AI_CHARGING, new AiConstructor() {
			@Override
			public Ai construct(ActorController target) {
				return new AiJumping(target, monstersPathFinder);
			}
		});
		return aiFactory;
	}

	/**
	 * Subscribes the tracker to events, property changes and ticks, then scans the whole level
	 * once so it starts from the current layout.
	 */
	private void addPathFinderTracker(final PathFinderEventsTracker tracker) {
		levelController.addEventListener(tracker);
		levelController.addPropertyChangeListener(tracker);
		levelController.registerTimeListener(tracker);
		tracker.scanLevel(level);
	}

	@Override
	public Object getTool(final String toolName) {
		// Returns null for a name that was never added.
		return tools.get(toolName);
	}

	@Override
	public void addTool(final String name, final Object tool) {
		tools.put(name, tool);
	}

	/**
	 * Rebuilds the game view, with the on-screen buttons under the game if asked.
	 */
	public void recreateView(final boolean controlsOnScreen) {
		// Recorded so the mode stays known; getView rebuilds only while view is null.
		useControlsOnScreen = controlsOnScreen;
		// A new renderer is made on every call; the previous view is dropped.
		final View renderer = render.createRenderer(context);
		if (!controlsOnScreen) {
			onScreenButtons = new ImageButton[0];
			// Without the button panel the camera needs no extra vertical shift.
			render.getCamera().setAdditionalVerticalShift(0);
			view = renderer;
			return;
		}
		// The game cycle invalidates only the returned view, so the frame passes it on to the game.
		final FrameLayout frame = new FrameLayout(context) {
			@Override
			public void invalidate() {
				super.invalidate();
				renderer.invalidate();
			}
		};
		frame.addView(renderer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Inflated after the renderer, so in the FrameLayout the buttons are drawn on top of the
		// game.
		LayoutInflater.from(context).inflate(R.layout.action, frame, true);
		frame.findViewById(R.id.action_screen_buttons).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
					int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// The camera shift follows the panel height on each layout, e.g. top 1500 and
				// bottom 1800 give a shift of 300.
				render.getCamera().setAdditionalVerticalShift(bottom - top);
			}
		});
		onScreenButtons = new ImageButton[ON_SCREEN_BUTTON_IDS.length];
		for (int i = 0; i < ON_SCREEN_BUTTON_IDS.length; i++) {
			// The loop follows ON_SCREEN_BUTTON_IDS, so that array fixes the order of
			// getOnScreenButtons.
			onScreenButtons[i] = (ImageButton) frame.findViewById(ON_SCREEN_BUTTON_IDS[i]);
			onScreenButtons[i].setOnTouchListener(onScreenButtonsListener);
		}
		view = frame;
	}

	/**
	 * Sets the listener of the on-screen buttons, kept for the views built later.
	 */
	public void setOnScreenButtonsListener(final View.OnTouchListener listener) {
		onScreenButtonsListener = listener;
		// Also re-attaches to the buttons already shown, so the order of this call and
		// recreateView does not matter.
		for (ImageButton button : onScreenButtons) {
			button.setOnTouchListener(listener);
		}
	}

	/**
	 * @return the game view, built on first use.
	 */
	public View getView() {
		if (null == view) {
			// Builds with the last requested mode, the constructor's value if recreateView was
			// never called.
			recreateView(useControlsOnScreen);
		}
		return view;
	}

	/**
	 * @return the on-screen buttons of the current view; empty when they are off.
	 */
	public ImageButton[] getOnScreenButtons() {
		// Returns the internal array itself, replaced on each rebuild.
		return onScreenButtons;
	}

	public void stopAllSounds() {
		audioManager.stopAllStreams();
	}

	public void releaseResources() {
		// Streams are stopped before the sound resources are freed; after this call neither
		// database can be used for loading.
		audioManager.stopAllStreams();
		audioManager.freeResourses();
		reactionsDb.close();
		objectsDb.close();
	}

	/**
	 * @return length of a game tick in milliseconds.
	 */
	public int getTimeDelta() {
		// Comes from the min_frame_length resource read in the constructor.
		return timeDelta;
	}

	public LevelController getLevelController() {
		return levelController;
	}

	public TimerTimeLine getTimerTimeLine() {
		return timerTimeLine;
	}

	public RenderingSystem getRenderingSystem() {
		return render;
	}

	public PathFinder getPlayerPathFinder() {
		return playerPathFinder;
	}

	public LevelPersistanceConfigurator getPersistanceConfigurator() {
		return persistanceConfigurator;
	}

	public Level getLevel() {
		return level;
	}

	public DBReactionsLoader getReactionsLoader() {
		return reactionsLoader;
	}

	public DBObjectsLoader getObjectsLoader() {
		return objectsLoader;
	}

	public HudController getHudController() {
		return hudController;
	}
}
