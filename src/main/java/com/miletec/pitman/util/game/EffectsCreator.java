package com.miletec.pitman.util.game;

import com.miletec.framework.tnt.view.controller.effect.EffectsController;
import com.miletec.framework.util.tech.Point;
import com.miletec.pitman.controller.events.Event;
import com.miletec.pitman.controller.events.EventArguments;
import com.miletec.pitman.controller.events.util.EventAdapter;
import com.miletec.pitman.labyrinth.objects.LabyrinthObject;

/**
 * Adapter which creates an effect on the specified event.
 * */
public final class EffectsCreator extends EventAdapter
{
   /**
    * The amount of time which effect should last for.
    * */
   private final long effectDuration;
   /**
    * The desired event on which new effect should be created.
    * */
   private final Event desiredEvent;
   /**
    * The name of the effect to create.
    * */
   private final String effectToCreate;
   /**
    * A cached reference to effects manager to use for creating effects.
    * */
   private final EffectsController effectsManager;
   /**
    * Parameters of the effect to create.
    * */
   private final Object[] effectParameters;
   /**
    * A cached point where the new effect should be initiated.
    * */
   private final Point effectCenter = new Point();
   
   /**
    * Constructs the effect manager.
    * 
    * @param desiredEvent The event on which new effect should be initiated.
    * @param effectToCreate The name of the effect to create.
    * @param effectsManager The instance of the effects manager to use for creating effects.
    * @param effectDuration The amount of time which effect should last for.
    * @param effectParameters Parameters of the effect to create.
    * */
   public EffectsCreator( final Event desiredEvent,
      final String effectToCreate,
      final EffectsController effectsManager,
      final long effectDuration,
      final Object... effectParameters )
   {
      this.desiredEvent = desiredEvent;
      this.effectToCreate = effectToCreate;
      this.effectsManager = effectsManager;
      this.effectDuration = effectDuration;
      // The varargs array is stored without copying, and every created effect gets this same
      // array.
      this.effectParameters = effectParameters;
   } // EffectsCreator
   
   /**
    * Called when event happens. Creates a new instance of the effect.
    * 
    * @param publisher The object that publishes event.
    * @param happenedEvent The event that has happened.
    * @param parameters Parameters of the event.
    * */
   @Override
   public void eventOccured( final LabyrinthObject publisher, final Event happenedEvent, final EventArguments parameters )
   {
      // Events are compared by identity, so only the same Event instance triggers the effect, not
      // an equal copy.
      if ( happenedEvent == this.desiredEvent )
      {
         // The same Point is reused for every effect to avoid allocations, so the controller sees
         // one shared instance that is overwritten on the next event.
         this.effectCenter.set( publisher.getX(), publisher.getY() );
         this.effectsManager.createEffect( this.effectCenter,
            this.effectDuration,
            this.effectToCreate,
            this.effectParameters );
      } // if
   } // eventOccured
} // class EffectsCreator
