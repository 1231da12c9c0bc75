/*
 * Declares the core game events and lists them for EventsResolver to register by name. Events
 * without data inherit Event.obtainArguments and so all share PHONY_ARGUMENTS. Events with data
 * keep a private Stack of argument objects. obtainArguments pops a free object, or creates one if
 * the stack is empty. Each created object is an anonymous subclass whose release pushes it back
 * onto the stack of the event that made it. Callers must therefore call release when done for the
 * object to be reused.
 */
package com.miletec.pitman.controller.events;

import java.util.ArrayList;
import java.util.Stack;

public class BasicGameEventsPack implements EventPack{
	
	/**
	 * This and the other events up to EMPTY only override getEventName, so their obtainArguments
	 * returns the shared PHONY_ARGUMENTS instance.
	 */
	public static final Event MOVE_INITIATED = 
		new Event() {
			@Override
			public String getEventName() {
				return "MOVE_INITIATED";
			}
		};
		
	public static final Event DEATH = 
		new Event() {
			@Override
			public String getEventName() {
				return "DEATH";
			}
		};
		
	public static final Event LIFE_LOST = 
		new Event() {
			@Override
			public String getEventName() {
				return "LIFE_LOST";
			}
		};
		
	public static final Event BONUS_ACTIVATED = 
		new Event() {
			@Override
			public String getEventName() {
				return "BONUS_ACTIVATED";
			}
		};
		
	public static final Event BONUS_DEACTIVATED = 
		new Event() {
			@Override
			public String getEventName() {
				return "BONUS_DEACTIVATED";
			}
		};
		
	public static final Event AMMO_FIRED_FORWARD = 
		new Event() {
			@Override
			public String getEventName() {
				return "AMMO_FIRED_FORWARD";
			}
		};
		
	public static final Event AMMO_FIRED_BACKWARD = 
		new Event() {
			@Override
			public String getEventName() {
				return "AMMO_FIRED_BACKWARD";
			}
		};
		
	public static final Event EXPLOSION = 
		new Event() {
			@Override
			public String getEventName() {
				return "EXPLOSION";
			}
		};
		
	public static final Event EXIT_FOUND = 
		new Event() {
			@Override
			public String getEventName() {
				return "EXIT_FOUND";
			}
		};
	
	public static final Event LEVEL_SELECTED = 
		new Event() {
			@Override
			public String getEventName() {
				return "LEVEL_SELECTED";
			}
		};
		
	public static final Event EMPTY = 
		new Event() {
			@Override
			public String getEventName() {
				return "EMPTY";
			}
		};
		
	/**
	 * The pool field belongs to this anonymous instance, so MOVED and KICKED keep separate pools
	 * even though both hold PointEventArguments.
	 */
	public static final Event MOVED =
		new Event() {
			private Stack<PointEventArguments> argumentsPool = 
					new Stack<PointEventArguments>();
			
			@Override
			public PointEventArguments obtainArguments() {
				// A new object is created only when every earlier one is still unreleased. For
				// example, two obtains with no release create two objects. Releasing both leaves
				// two on the stack, and the next obtain returns the one released last.
				if(argumentsPool.isEmpty()) {
					argumentsPool.push(
							new PointEventArguments() {
								@Override
								public void release() {
									// Here this is the pooled object itself, so release returns it
									// to the stack it came from. The object's fields are not
									// cleared.
									argumentsPool.push(this);
								}
							});
				}
				return argumentsPool.pop();
			}
			
			@Override
			public String getEventName() {
				return "MOVED";
			}
		};
		
	/**
	 * Uses the same pooling scheme as MOVED, with its own stack.
	 */
	public static final Event KICKED = 
		new Event() {
			private Stack<PointEventArguments> argumentsPool =
					new Stack<PointEventArguments>();
			
			@Override
			public PointEventArguments obtainArguments() {
				if(argumentsPool.isEmpty()) {
					argumentsPool.push(
							new PointEventArguments() {
								@Override
								public void release() {
									argumentsPool.push(this);
								}
							});
				}
				return argumentsPool.pop();
			}
			
			@Override
			public String getEventName() {
				return "KICKED";
			}
		};
		
	/**
	 * Pools LabyrinthObjectEventArguments. A reused object still refers to the last object set on
	 * it until setObject is called again.
	 */
	public static final Event TELEPORTED = 
		new Event() {
			private Stack<LabyrinthObjectEventArguments> argumentsPool = 
					new Stack<LabyrinthObjectEventArguments>();
			
			@Override
			public LabyrinthObjectEventArguments obtainArguments() {
				if(argumentsPool.isEmpty()) {
					argumentsPool.push(new LabyrinthObjectEventArguments() {
						@Override
						public void release(){
							argumentsPool.push(this);
						}
					});
				}
				
				return argumentsPool.pop();
			}
			
			@Override
			public String getEventName() {
				return "TELEPORTED";
			}
		};
		
	public static final Event OBJECT_CREATION_REQUESTED = 
		new Event() {
			private Stack<ObjectCreationEventArguments> argumentsPool = 
					new Stack<ObjectCreationEventArguments>();
			
			@Override
			public ObjectCreationEventArguments obtainArguments() {
				if(argumentsPool.isEmpty()) {
					argumentsPool.push(new ObjectCreationEventArguments() {
						@Override
						public void release() {
							argumentsPool.push(this);
						}
					});
				}
				
				// Only the random-objects amount is reset on reuse. The id, floating flag and
				// point keep whatever the previous user left, so callers should set them.
				ObjectCreationEventArguments args = argumentsPool.pop();
				args.setRandomObjectsAmount(ObjectCreationEventArguments.NO_RANDOM_OBJECTS);
				return args;
			}
			
			@Override
			public String getEventName() {
				return "OBJECT_CREATION_REQUESTED";
			}
		};
		
	/**
	 * Uses the same point pooling as MOVED, with its own stack.
	 */
	public static final Event OBJECT_CREATED = 
		new Event() {
			private Stack<PointEventArguments> argumentsPool = 
					new Stack<PointEventArguments>();
			
			@Override
			public PointEventArguments obtainArguments() {
				if(argumentsPool.isEmpty()) {
					argumentsPool.push(new PointEventArguments() {
						@Override
						public void release(){
							argumentsPool.push(this);
						}
					});
				}
				
				return argumentsPool.pop();
			}
			
			@Override
			public String getEventName() {
				return "OBJECT_CREATED";
			}
		};
		
	/**
	 * Pools DetonateAmmoEventArguments. The bit is reset only when the arguments are filled from a
	 * map.
	 */
	public static final Event ACTION_DETONATE = 
		new Event() {
			private Stack<DetonateAmmoEventArguments> argumentsPool = 
					new Stack<DetonateAmmoEventArguments>();
			
			@Override
			public DetonateAmmoEventArguments obtainArguments() {
				if(argumentsPool.isEmpty()) {
					argumentsPool.push(new DetonateAmmoEventArguments() {
						@Override
						public void release() {
							argumentsPool.push(this);
						}
					});
				}
				return argumentsPool.pop();
			}
			
			@Override
			public String getEventName() {
				return "ACTION_DETONATE";
			}
		};
		
		
		
	/**
	 * Each event name here must be unique across all packs, because EventsResolver throws on a
	 * repeated name.
	 */
	private static ArrayList<Event> events = new ArrayList<Event>(16);
	static {
		events.add(MOVE_INITIATED);
		events.add(DEATH);
		events.add(LIFE_LOST);
		events.add(BONUS_ACTIVATED);
		events.add(BONUS_DEACTIVATED);
		events.add(EXPLOSION);
		events.add(AMMO_FIRED_FORWARD);
		events.add(AMMO_FIRED_BACKWARD);
		events.add(EXIT_FOUND);
		events.add(LEVEL_SELECTED);
		events.add(EMPTY);
		events.add(MOVED);
		events.add(KICKED);
		events.add(TELEPORTED);
		events.add(OBJECT_CREATION_REQUESTED);
		events.add(OBJECT_CREATED);
		events.add(ACTION_DETONATE);
	}

	
	/**
	 * Returns the static list itself, so a change made by a caller affects every later caller.
	 */
	@Override
	public ArrayList<Event> getEvents() {
		return events;
	}

}
