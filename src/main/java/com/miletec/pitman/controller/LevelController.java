package com.miletec.pitman.controller;

import android.os.SystemClock;

import com.miletec.framework.tnt.view.controller.sprite.SpriteController;
import com.miletec.framework.tnt.view.controller.sprite.SpriteControllerFactory;
import com.miletec.framework.tnt.view.graphics.render.sprite.Sprite;
import com.miletec.framework.util.tech.Point;
import com.miletec.framework.util.tech.containers.DelayedModificationList;
import com.miletec.framework.util.tech.containers.Visitor;
import com.miletec.pitman.controller.events.BasicGameEventsPack;
import com.miletec.pitman.controller.events.Event;
import com.miletec.pitman.controller.events.EventArguments;
import com.miletec.pitman.controller.events.LabyrinthObjectEventArguments;
import com.miletec.pitman.controller.events.ObjectCreationEventArguments;
import com.miletec.pitman.controller.events.PointEventArguments;
import com.miletec.pitman.controller.events.util.EventAdapter;
import com.miletec.pitman.controller.events.util.EventListener;
import com.miletec.pitman.controller.i.TimeListener;
import com.miletec.pitman.controller.reactions.CollisionReaction;
import com.miletec.pitman.controller.reactions.EventReaction;
import com.miletec.pitman.controller.reactions.PropertyReaction;
import com.miletec.pitman.controller.reactions.checks.PropertyCheck;
import com.miletec.pitman.labyrinth.Level;
import com.miletec.pitman.labyrinth.objects.DrawableOnTileMap;
import com.miletec.pitman.labyrinth.objects.LabyrinthObject;
import com.miletec.pitman.labyrinth.objects.OverlayedDrawableOnTileMap;
import com.miletec.pitman.labyrinth.objects.Teleport;
import com.miletec.pitman.labyrinth.objects.actors.Player;
import com.miletec.pitman.labyrinth.objects.weapons.Ammunition;
import com.miletec.pitman.labyrinth.properties.Property;
import com.miletec.pitman.labyrinth.tiles.LabyrinthTile;
import com.miletec.pitman.persistence.objects.DBObjectsLoader;
import com.miletec.pitman.persistence.reactions.DBReactionsLoader;
import com.miletec.pitman.view.RenderingSystem;
import com.miletec.pitman.view.controller.map.TileMapController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Random;

/**
 * Controller for one level - everything goes here. 
 *
 */
public class LevelController extends EventAdapter implements TimeListener {
	/**
	 * String object id of the player object.
	 */
	public static final String OBJECT_PLAYER_ID = "object_player";
	
	/**
	 * Level attached to this controller.
	 */
	private Level level = null;
	
	/**
	 * TileMapController instance used by this level.
	 */
	private TileMapController tileMap = null;
	
	/**
	 * Sprite controller factory instance used by this level.
	 */
	private SpriteControllerFactory spriteControllerFactory = null;
	
	/**
	 * DBObjectsLoader instance used by this level.
	 */
	private DBObjectsLoader objectsLoader = null;
	
	/**
	 * DBReactionsLoader instance used by this level.
	 */
	private DBReactionsLoader reactionsLoader = null;
	
	/**
	 * Controller factory used by this level.
	 */
	private ControllerFactory controllerFactory = null;
	
	/**
	 * PlayerController instance for the player on this level.
	 */
	private PlayerController playerController = null;
	
	/**
	 * List of event listeners attached to this level. Events are
	 * passed to these listeners right after being processed by this level.
	 */
	private ArrayList<EventListener> eventListeners =
			new ArrayList<EventListener>();

	/**
	 * List of property change listeners attached to this level. Events are
	 * passed to these listeners right after being processed by this level.
	 */
	private ArrayList<EventListener> propertyChangeListeners =
			new ArrayList<EventListener>();
	
	/**
	 * List of objects that are going to be {@link #plantObject(LabyrinthObject, boolean)}-ed.
	 * We need this to be able to calculate {@link LabyrinthObject#canCollide(LabyrinthObject)}
	 * and {@link LabyrinthObject#collide(LabyrinthObject)} with objects that are going to be
	 * replanted properly.
	 */
	private ArrayList<LabyrinthObject> creationPendingObjects =
			new ArrayList<LabyrinthObject>();

	/**
	 * List of objects that are going to be deleted ({@link BasicGameEventsPack#DEATH} processed), but can't -
	 * they are walking, bombing and so on right now.
	 */
	private LinkedList<LabyrinthObject> deathPendingObjects =
			new LinkedList<LabyrinthObject>();
	
	/**
	 * Map of overlayed drawable objects to controllers attached to overlayed sprites.
	 */
	private HashMap<OverlayedDrawableOnTileMap, SpriteControllerFactory.IndexedController> overlayedSpritesHandles =
			new HashMap<OverlayedDrawableOnTileMap, SpriteControllerFactory.IndexedController>();
	
	/*
	 * For generating random monsters coordinates. For better quality we need only one
	 * instance.
	 */
	private final Random rnd = new Random(SystemClock.uptimeMillis());
	
	/**
	 * Registered {@link TimeListener} implementors.
	 */
	private DelayedModificationList<TimeListener> timeListeners =
			new DelayedModificationList<TimeListener>();

	/*
	 * That is done to make less new invocations.
	 */
	private final TimeListenerUpdater timeListenersUpdater = new TimeListenerUpdater();
	
	/**
	 * {@link Visitor} object for traversing {@link #timeListeners} container.
	 *
	 */
	private static final class TimeListenerUpdater implements Visitor<TimeListener> {
		/**
		 * Delta of the current tick; set before each visit pass so one instance serves every frame
		 * without allocation.
		 */
		private long timeDelta = 0;
		
		void setTimeDelta(long timeDelta) {
			this.timeDelta = timeDelta;
		}

		@Override
		public void visit(TimeListener target) {
			target.timePassed(timeDelta);
		}
	};
	
	/**
	 * Constructor.
	 * @param level Level to create controller for.
	 */
	public LevelController(Level level) {
		super();
		this.level = level;
	}
	
	/**
	 * Getter for {@link #playerController} attribute.
	 * @return {@link #playerController} attribute.
	 */
	public PlayerController getPlayerController() {
		return playerController;
	}
	
	/**
	 * Getter for {@link #level} attribute.
	 * @return {@link #level} attribute
	 */
	public Level getLevel() {
		return level;
	}
	
	/**
	 * Adds event listener. This listeners will receive all event callbacks
	 * for objects on this level. 
	 * @param target Listener.
	 */
	public void addEventListener(EventListener target) {
		if (target == null) {
			throw new IllegalArgumentException("'target' must be non-null reference");
		}
		
		eventListeners.add(target);
	}
	
	/**
	 * Adds property change listener. This listeners will receive all property changes callbacks
	 * for objects on this level. 
	 * @param target Listener.
	 */
	public void addPropertyChangeListener(EventListener target) {
		if (target == null) {
			throw new IllegalArgumentException("'target' must be non-null reference");
		}
		
		propertyChangeListeners.add(target);
	}
	
	/**
	 * Prepares level for playing: adds sprite on TileMap, attaches event listeners.
	 * @param render RenderingSystem to use in level.
	 * @param objectsLoader DBObjectsLoader instance.
	 * @param reactionsLoader DBReactionsLoader instance.
	 * @param controllerFactory Controller factrory instance.
	 * @return Collection of controllers, associated with objects. Used for saving.
	 */
	public HashMap<LabyrinthObject, BasicController> initialize(RenderingSystem render, DBObjectsLoader objectsLoader, DBReactionsLoader reactionsLoader, ControllerFactory controllerFactory) {
		// Only objects that get a controller here are collected; tile-map drawables are keyed
		// nowhere in the result.
		final HashMap<LabyrinthObject, BasicController> ret = new HashMap<LabyrinthObject, BasicController>();
		
		tileMap = render.getTileMapController();
		spriteControllerFactory = render.getSpriteControllerFactory();
		this.objectsLoader = objectsLoader;
		this.reactionsLoader = reactionsLoader;
		this.controllerFactory = controllerFactory;
		
		// The labyrinth is rendered before objects are scanned so overlay sprites are placed on an
		// already drawn map.
		tileMap.renderLabyrinthOnMap(level);
		// A local generator shadows the field; it only offsets overlay animation start frames so
		// identical sprites do not animate in lockstep.
		final Random rnd = new Random(System.currentTimeMillis());
		
		final HashMap<String, Teleport> teleports = new HashMap<String, Teleport>();
		
		for (int i = 0; i < level.getWidth(); ++i) {
			for (int j = 0; j < level.getHeight(); ++j) {
				final LabyrinthObject obj = level.getObject(i, j);
				
				if (obj != null) {
					obj.registerEventListener(this);
					
					if (obj instanceof DrawableOnTileMap) {
						if (obj instanceof OverlayedDrawableOnTileMap) {
							final String overlayedSpriteId = OverlayedDrawableOnTileMap.PROPERTY_OVERLAYED_ANIMATION_ID.getString(obj);
							
							if (overlayedSpriteId != null) {
								// An overlay sprite is created only when the object names an
								// animation id; without one, no handle is stored and death leaves
								// nothing to unregister.
								final SpriteControllerFactory.IndexedController overlayControllerHandle = spriteControllerFactory.makeWare();
								final SpriteController overlayController = overlayControllerHandle.getController();
								final Sprite overlayedSprite;
								
								overlayedSprite = spriteControllerFactory.getSpritesCreator().createAnimatedSprite(overlayedSpriteId, 0);
								final int overlayIndex = overlayController.addAnimation(overlayedSprite);
								// Skipping up to 999 time units of animation desynchronizes
								// neighbouring overlays.
								overlayController.getAnimationSpeedControl(overlayIndex).skip(rnd.nextInt(1000));
								// An argument of -1 makes the overlay animation loop.
								overlayController.animateImage(overlayIndex, SpriteController.INFINITY_ANIMATION);
								overlayController.place(overlayIndex, obj.getX(), obj.getY());
								overlayedSpritesHandles.put((OverlayedDrawableOnTileMap)obj, overlayControllerHandle);
							}
						}
					} else {
						// Every non-drawable object gets a controller, including teleports and the
						// player.
						BasicController control = controllerFactory.createControllerForObject(obj);
						ret.put(obj, control);
						
						if (obj instanceof Teleport) {
							Teleport teleport = (Teleport) obj;
							teleport.setLevel(level);
							
							/*
							 * Pair for this teleport.
							 */
							Teleport paired = teleports.get(teleport.getTeleportTag());
							
							if (paired == null) {
								teleports.put(teleport.getTeleportTag(), teleport);
							} else {
								// The map keeps the first teleport after pairing, so a repeated
								// tag lands here.
								if (paired.getPair() != null) {
									throw new IllegalArgumentException("Bad teleport pairing");
								}
								
								paired.setPair(teleport);
								teleport.setPair(paired);
							}
						} else if (obj instanceof Player) {
							if (playerController != null) {
								throw new IllegalArgumentException("Level with 2 or more players");
							}
							
							playerController = (PlayerController) control;
							
						}
					}
				}
			}
		}
		
		// A placed player with an enter point respawns at the enter point; with no placed player,
		// one is loaded there. Without both, the level cannot start.
		if (level.getLevelEnterPoint() != null) {
			if (playerController == null) {
				final int x = level.getLevelEnterPoint().getX();
				final int y = level.getLevelEnterPoint().getY();
				
				playerController = initializePlayer(x, y);
				
				if (playerController == null) {
					throw new IllegalArgumentException("Failed to create player! Smth wrong."); 
				}
			} else {
				playerController.setStartingPoint(level.getLevelEnterPoint().getX(), level.getLevelEnterPoint().getY());
			}
		} else if (playerController == null) {
			throw new IllegalArgumentException("Level without a player enter point.");
		}
		
		// Any tag seen only once leaves its teleport unpaired, which fails the whole level.
		for (Teleport teleport : teleports.values()) {
			if (teleport.getPair() == null) {
				throw new IllegalArgumentException("Bad teleport pairing");
			}
		}
		
		// Runs after player setup, so getPlayerController() is non-null here.
		tileMap.addLightOnPlayerIfNeed(getPlayerController().getTarget());
		
		return ret;
	}

	/**
	 * Initializes player object.
	 * @param x X-coord in map coordinates.
	 * @param y Y-coord in map coordinates.
	 * @return Player controller,
	 */
	private PlayerController initializePlayer(int x, int y) {
		// The loaded object must be a Player, otherwise this cast throws. It is located and gets
		// this level as listener before its controller is made, but it is not set into a level
		// cell here.
		final Player objectPlayer = (Player) objectsLoader.loadObject(OBJECT_PLAYER_ID);
		objectPlayer.setLocation(x, y);
		objectPlayer.registerEventListener(this);
		
		return (PlayerController) controllerFactory.createControllerForObject(objectPlayer);
	}
	
	/**
	 * Registers time listener, which next {@link TimeListener#timePassed(long)}
	 * event will be received form now. If this listener is already registered, nothing
	 * will happen.
	 * @param timeListener TimeListener.
	 */
	public void registerTimeListener(TimeListener timeListener) {
		// Changes are buffered by the container and take effect at the next acceptChanges(), so
		// registering during a time pass is allowed.
		timeListeners.addElement(timeListener);
	}
	
	/**
	 * Removes time listener, which next {@link TimeListener#timePassed(long)}
	 * event will not be received by time listener, not even once (also if this
	 * method is invoked somewhere in {@link TimeListener#timePassed(long)}. If this listener
	 * is not registered, nothing will happen.
	 * @param timeListener TimeListener.
	 */
	public void removeTimeListener(TimeListener timeListener) {
		timeListeners.deleteElement(timeListener);
	}
	
	@Override
	public void timePassed(long delta) {
		timeListenersUpdater.setTimeDelta(delta);
		
		/*
		 * We invoke this to update deletion if we need in {@link #timeListeners} cotianer.
		 * Then we visit the container. We need this in case if visiting somehow will call
		 * register/remove listener (it is highly possible), but we have a list, that is correctly
		 * iterable when we visit it, and don't want it to be changed in order to provide
		 * iteration correctness.
		 */
		timeListeners.acceptChanges();
		timeListeners.visitElements(timeListenersUpdater);
		// Applies changes made by listeners during this pass, so removed listeners get no further
		// calls.
		timeListeners.acceptChanges();
		
		
		{
			// Death-pending objects are detached only here, after listeners ran, so objects that
			// died mid-action finish their current tick first.
			final int deathPendingObjectsCount = deathPendingObjects.size();
			
			for (int i = 0; i < deathPendingObjectsCount; ++i) {
				final LabyrinthObject obj = deathPendingObjects.get(i);
				final int x = obj.getX();
				final int y = obj.getY();
				
				// The cell is cleared only if it still holds this object; another object may have
				// moved in.
				if (level.getObject(x, y) == obj) {
					level.setObject(null, x, y);
				}
				
				obj.removeEventListener(this);
			}
			
			deathPendingObjects.clear();
		}
		
		// Pending creations are planted after deaths are cleared, so freed cells can be reused.
		// Planting fails and returns null if the cell was filled meanwhile.
		final int creationPendingObjectsCount = creationPendingObjects.size();
		
		for (int i = 0; i < creationPendingObjectsCount; ++i) {
			plantObject(creationPendingObjects.get(i), false);
		}
		
		// Objects queued while planting stay for the next pass.
		creationPendingObjects.subList(0, creationPendingObjectsCount).clear();
	}

	/**
	 * Returns true if moving this object by (w, h)-vector is possible.
	 * @param obj LabyrinthObject to check for.
	 * @param w Offset by x-axis - must be -1, 0 or 1
	 * @param h Offset by y-axis - must be -1, 0 or 1.
	 * @return True if moving is possible, false otherwise.
	 */
	public boolean canMove(LabyrinthObject obj, int w, int h) {
		// Only single-step offsets, including diagonals and (0,0), are accepted.
		if (Math.abs(w) > 1 || Math.abs(h) > 1) {
			return false;
		}
		
		final int x = obj.getX() + w;
		final int y = obj.getY() + h;
		
		final LabyrinthObject test;
		// Out-of-map targets are reported as blocked by catching the index exception.
		try {
			test = level.getObject(x, y);
		} catch(ArrayIndexOutOfBoundsException e) {
			return false;
		}
		// Both sides must agree to the collision for an occupied cell to be enterable.
		return test == null || (test.canCollide(obj) && obj.canCollide(test));
	}
	
	/**
	 * Move specified object by (w, h)-vector.
	 * @param obj Object to move.
	 * @param w Offset by x-axis - must be -1, 0 or 1
	 * @param h Offset by y-axis - must be -1, 0 or 1.
	 * @return True if succesfully moved, false otherwise.
	 */
	public boolean move(LabyrinthObject obj, int w, int h) {
		final int sx = obj.getX();
		final int sy = obj.getY();
		
		final int x = sx + w;
		final int y = sy + h;
		
		if (!canMove(obj, w, h)) {
			return false;
		} else {
			/*
			 * Try process collision.
			 */
			LabyrinthObject test = level.getObject(x, y);
			
			if (test != null) {
				test.collide(obj);
				obj.collide(test);
				
				/*
				 * Process cases, when one or both of the collider and collidee
				 * were destroyed or moved in collide events.
				 */
				if (obj.getX() != sx || obj.getY() != sy || level.getObject(sx, sy) == null || !obj.isAlive()) {
					return true;
				}
				
				// The target cell is still occupied after collision, so the step is refused.
				if (level.getObject(x, y) != null) {
					return false;
				}
			}
		}
		
		// Tiles are fetched before the cells change, because both callbacks need the original
		// coordinates.
		final LabyrinthTile nowTile = level.getTile(sx, sy);
		final LabyrinthTile futureTile = level.getTile(x, y);
		
		/*
		 * Move.
		 */
		level.setObject(obj, x, y);
		
		/*
		 * do not remove object if already moved, because exit should be called before
		 * enter
		 */
		if (level.getObject(sx, sy) == obj) {
			nowTile.onExit(obj);
			level.setObject(null, sx, sy);
		}
		
		// onEnter runs after onExit and before the object's own coordinates change.
		futureTile.onEnter(obj);
		obj.move(w, h);
		
		return true;
	}

	
	/**
	 * Puts object on the level.
	 * @param target LabyrinthOject to put.
	 * @param floating If false, object will be set on the level cell after
	 *  target cell check, and the object creation event will be fired. If true, the object
	 *  only gets a controller and this level as event listener, without being added to the level.
	 * @return Controller associated with this object.
	 */
	public BasicController plantObject(LabyrinthObject target, boolean floating) {
		if (target == null) {
			return null;
		} else {
			final int x = target.getX();
			final int y = target.getY();
			
			// A non-floating plant never overwrites an occupied cell; null is returned and no
			// controller is made.
			if (!floating && level.getObject(x, y) != null) {
				return null;
			} else {
				if (!floating) {
					level.setObject(target, x, y);
				}
				
				final BasicController controller;
				controller = controllerFactory.createControllerForObject(target);
				
				target.registerEventListener(this);
				
				if (!floating) {
					// The arguments are pooled: obtained, filled, fired, then released back.
					final PointEventArguments args = (PointEventArguments) BasicGameEventsPack.OBJECT_CREATED.obtainArguments();
					args.getPoint().set(x, y);
					target.fireEvent(target, BasicGameEventsPack.OBJECT_CREATED, args);
					args.release();
				}
				
				return controller;
			}
		}
	}

	@Override
	public void eventOccured(LabyrinthObject source, Event event, EventArguments args) {
		// Built-in handling runs first, then data-driven reactions, then external listeners, so
		// listeners see the state after this level processed the event.
		if (BasicGameEventsPack.DEATH == event) {
			handleDeathEvent(source, args);
		} else if (BasicGameEventsPack.EXPLOSION == event) {
			handleExplosionEvent(source, args);
		} else if (BasicGameEventsPack.TELEPORTED == event) {
			handleTeleportationEvent(source, args);
		} else if (BasicGameEventsPack.OBJECT_CREATION_REQUESTED == event) {
			handleObjectCreationRequestedEvent(source, args);
		}
		
		if (source instanceof DrawableOnTileMap) {
			// Reactions are looked up only for tile-map drawables, keyed by object id and event.
			final HashMap<Event, EventReaction> eventReactions = reactionsLoader.getEventReactons(source.getId());
			
			if (eventReactions != null) {
				final EventReaction reaction = eventReactions.get(event);
				
				if (reaction != null) {
                    reaction.react(event, source, args);
                }
			}
		}
		
		for (EventListener listener : eventListeners) {
			listener.eventOccured(source, event, args);
		}
	}

	private void handleDeathEvent(LabyrinthObject source, EventArguments args) {
		final int x = source.getX();
		final int y = source.getY();
		
		// The tile exit fires only if the object still occupies its cell; listener removal is
		// deferred to the next time pass.
		if (source == level.getObject(x, y)) {
			final LabyrinthTile tile = level.getTile(x, y);
			
			tile.onExit(source);
			level.setObject(null, x, y);
		}
		
		tileMap.objectDestroyed(source);
		deathPendingObjects.add(source);
		
		if (source instanceof OverlayedDrawableOnTileMap) {
			// Objects without an overlay animation id have no handle, so null is passed here.
			final SpriteControllerFactory.IndexedController overlayedControllerHandle = overlayedSpritesHandles.get(source);
			spriteControllerFactory.unregisterController(overlayedControllerHandle);
		}
	}
	
	private void handleExplosionEvent(LabyrinthObject source, EventArguments args) {
		level.explosion((Ammunition) source);
	}
	
	private void handleTeleportationEvent(LabyrinthObject source, EventArguments args) {
		final LabyrinthObject object = ((LabyrinthObjectEventArguments) args).getObject();
		
		Teleport sourceTeleport = (Teleport) source;
		
		Teleport targetTeleport = sourceTeleport.getPair();
		
		int x = object.getX();
		int y = object.getY();
		
		// The object leaves its current cell with an onExit, but is not placed into the target
		// cell here; setLocation only changes its coordinates.
		if (object == level.getObject(x, y)) {
			final LabyrinthTile tile = level.getTile(x, y);
			
			tile.onExit(object);
			level.setObject(null, x, y);
		}
		
		x = targetTeleport.getX();
		y = targetTeleport.getY();
		
		object.setLocation(x, y);
	}

	private void handleObjectCreationRequestedEvent(LabyrinthObject source, EventArguments args) {
		final ObjectCreationEventArguments eventArgs = (ObjectCreationEventArguments) args;
		LabyrinthObject object = objectsLoader.loadObject(eventArgs.getObjectId());
		
		object.setLocation(eventArgs.getPoint().getX(),
						   eventArgs.getPoint().getY());
		
		final int randomMonstersAmount = eventArgs.getRandomObjectsAmount();
		
		// A value of -1 means create one object at the requested point; any other value scatters
		// that many copies at random cells.
		if (ObjectCreationEventArguments.NO_RANDOM_OBJECTS != randomMonstersAmount) {
			// Occupied cells retry the same index, but total attempts are capped at twice the
			// amount: for 5 monsters, at most 10 tries, so fewer may appear on a crowded map.
			int maxAttempts = randomMonstersAmount * 2;
			int attempts = 0;
			
			for (int i = 0; i < randomMonstersAmount; ++i) {
				final int x = rnd.nextInt(getLevel().getWidth());
				final int y = rnd.nextInt(getLevel().getHeight());
				
				object.setLocation(x, y);
				
				// Floating objects are planted at once, each as a fresh instance loaded only when
				// more objects follow, as for the queued ones below.
				if (eventArgs.isFloating()) {
					plantObject(object, eventArgs.isFloating());
					if (i != randomMonstersAmount - 1) {
						object = objectsLoader.loadObject(eventArgs.getObjectId());
					}
				} else if (getLevel().getObject(x, y) == null) {
					// Non-floating objects are queued and planted at the end of the time pass; a
					// cell that is free now may be taken by then.
					creationPendingObjects.add(object);
					
					// A fresh instance is loaded only when more objects follow, so the queued one
					// is never relocated.
					if (i != randomMonstersAmount - 1) {
						object = objectsLoader.loadObject(eventArgs.getObjectId());
					}
				} else {
					--i;
				}
				
				++attempts;
				
				if (maxAttempts <= attempts) {
					break;
				}
			}
		} else {
			if (eventArgs.isFloating()) {
				plantObject(object, eventArgs.isFloating());
			} else {
				creationPendingObjects.add(object);
			}
		}
	}

	@Override
	public void propertyChanged(LabyrinthObject source, Property property,
	        Object oldValue, Object newValue) {
		
		// On a location change the old cell is cleared only if it still holds the object, keeping
		// the grid consistent with setLocation.
		if (LabyrinthObject.PROPERTY_LOCATION == property) {
			final Point oldPoint = (Point) oldValue;
			
			if (source == level.getObject(oldPoint.getX(), oldPoint.getY())) {
				level.setObject(null, oldPoint.getX(), oldPoint.getY());
			}
		}
		
		if (source instanceof DrawableOnTileMap) {
			final HashMap<Property, PropertyReaction> propertyReactions = reactionsLoader.getPropertyReactions(source.getId());
			
			if (propertyReactions != null) {
				final PropertyReaction reaction = propertyReactions.get(property);
				
				if (reaction != null) {
                    reaction.react(source, property, oldValue, newValue);
                }
			}
		}
		
		for (EventListener listener : propertyChangeListeners) {
			listener.propertyChanged(source, property, oldValue, newValue);
		}
		
	}
	
	@Override
	public void collisionOccured(LabyrinthObject source, LabyrinthObject intruder) {
		if (source instanceof DrawableOnTileMap) {
			// The table for the source id must exist, or this call throws; a missing entry for the
			// intruder id means no reactions.
			final ArrayList<CollisionReaction> collisions =
					reactionsLoader.getCollisionReactions(source.getId()).get(intruder.getId());
			
			if (collisions != null) {
				for (CollisionReaction reaction : collisions) {
					final PropertyCheck check = reaction.getPropertyChecker();
					
					// A reaction with no check always fires; otherwise it fires only when the
					// check passes for the source.
					if (check != null) {
						if (!check.checkProperty(source)) {
							continue;
						}
					}
					
					reaction.react(source, intruder);
				}
			}
		}
	}
	
	/**
	 * Getter for {@link #objectsLoader} attribute.
	 * @return {@link #objectsLoader} attribute.
	 */
	public DBObjectsLoader getObjectsLoader() {
		return objectsLoader;
	}
	
	/**
	 * Getter for {@link #reactionsLoader} attribute.
	 * @return {@link #reactionsLoader} attribute.
	 */
	public DBReactionsLoader getReactionsLoader() {
		return reactionsLoader;
	}

	/**
	 * Getter for {@link #controllerFactory} attribute.
	 * @return {@link #controllerFactory} attribute.
	 */ 
	public ControllerFactory getControllerFactory() {
		return controllerFactory;
	}

}
