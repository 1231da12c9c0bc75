package com.miletec.framework.tnt.view.controller.effect;

import android.util.Log;

import com.miletec.framework.tnt.view.graphics.animation.Animatable;
import com.miletec.framework.tnt.view.graphics.render.effect.Effect;
import com.miletec.framework.tnt.view.graphics.render.effect.EffectsView;
import com.miletec.framework.util.tech.Point;
import com.miletec.framework.util.tech.containers.ArrayListCleaner;
import com.miletec.framework.util.tech.containers.Validator;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The class that controls a set of 'one-shot' effects. The applications must
 * use the "createEffect" method to spawn some visual effect
 * 
 *
 */

public final class EffectsController implements Animatable
{  
  /**
   * Initial capacity of the constructor cache, a guess at the number of distinct effect classes.
   */
  private static final int EXPECTED_EFFECTS_COUNT = 8;
  
  /**
   * Advances each effect while the list is being cleaned. An effect whose animate returns false is
   * removed.
   */
  private static final class EffectValidator implements Validator<Effect>
  {
    private long millisecondsLeft = 0;
    
    @Override
    public boolean invalid(Effect object)
    {
      return !object.animate(millisecondsLeft);
    } // invalid

    public void setMillisecondsLeft(long millisecondsLeft)
    {
      this.millisecondsLeft = millisecondsLeft;
    } // setMillisecondsLeft
  } // EffectValidator
  
  private final EffectValidator effectValidator = new EffectValidator();

  private final ArrayList<Effect> effects = new ArrayList<Effect>();
  
  private final HashMap<String, Constructor> cachedEffectsConstructors = new HashMap<String, Constructor>(EXPECTED_EFFECTS_COUNT);
  
  private final EffectsView render;
  
  private final int cellSize;
  
  /**
   * Added to the scaled board coordinates so that effects appear at the centre of a cell.
   */
  private final int halfCellSize;
  
  public EffectsController(EffectsView render, int cellSize)
  {
    this.render = render;
    this.cellSize = cellSize;
    this.halfCellSize = cellSize/2;
  } // <init>

  @Override
  public void animate(long mms)
  {
    effectValidator.setMillisecondsLeft(mms);
    // This one pass both animates every live effect by mms and drops the finished ones.
    ArrayListCleaner.<Effect>removeInvalidObjects(effects, effectValidator);
  } // animate

  public void createEffect(int screenX, int screenY, long effectTime, String effectClassName, Object... runtimeData)
  {
    try
    {
      // acquire the constructor from cache (or at first time call - from the 'lilrary'
      Constructor effectConstructor = cachedEffectsConstructors.get(effectClassName);
      
      // An effect class must have a public constructor taking (Point, long). Other signatures fail
      // with NoSuchMethodException.
      if (null == effectConstructor)
      {
        Class<?> clazz = Class.forName(effectClassName);
        effectConstructor = clazz.getConstructor(Point.class, long.class);
        cachedEffectsConstructors.put(effectClassName, effectConstructor);
      }
      
      // build the effect object
      Effect effect = (Effect)effectConstructor.newInstance(new Point(screenX, screenY), effectTime);
      // generate effect
      effect.setup(runtimeData);
      // add effect as currently active effect, not dead effex
      effects.add(effect);
      // declare the effect for effects view
      render.addEffect(effect);
    }
    catch (ClassNotFoundException exception)
    {
      // Every reflection failure is only logged, so a bad class name silently produces no effect.
      Log.e("createEffect", String.valueOf(exception.getMessage()));
      exception.printStackTrace(System.err);
    }
    catch (NoSuchMethodException exception)
    {
      Log.e("createEffect", String.valueOf(exception.getMessage()));
      exception.printStackTrace(System.err);
    }
    catch (InvocationTargetException exception)
    {
      Log.e("createEffect", String.valueOf(exception.getMessage()));
      exception.printStackTrace(System.err);
    }
    catch (IllegalAccessException exception)
    {
      Log.e("createEffect", String.valueOf(exception.getMessage()));
      exception.printStackTrace(System.err);
    }
    catch (InstantiationException exception)
    {
      Log.e("createEffect", String.valueOf(exception.getMessage()));
      exception.printStackTrace(System.err);
    }
  } // createEffect
  
  /**
   * Creates the 'one shot effect' at the specified point on the board
   * @param boardCoordinates the boardCoordinates of the effect
   * @param effectTime the time (in milliseconds) this effect will be alive and animated
   * @param effectClassName the name of the class that implements the effect
   * @param runtimeData the additional data that will be passed to the setup method before the effect will be actually shown
   */
  public void createEffect(Point boardCoordinates, long effectTime, String effectClassName, Object... runtimeData)
  {
    // runtimeData may be empty. Whether that is acceptable depends on the effect's setup.
    if (null == boardCoordinates || null == effectClassName)
    {
      throw new IllegalArgumentException("all arguments must be non-null referecne");
    }
    
    // Example: with cellSize 32, the board cell (2,3) maps to screen point (80,112).
    createEffect(boardCoordinates.getX() * cellSize + halfCellSize, 
                 boardCoordinates.getY() * cellSize + halfCellSize, effectTime, effectClassName, runtimeData);
  } // createEffect
}
