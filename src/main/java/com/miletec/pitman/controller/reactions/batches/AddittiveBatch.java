package com.miletec.pitman.controller.reactions.batches;

import com.miletec.pitman.controller.events.BasicGameEventsPack;
import com.miletec.pitman.controller.reactions.batches.timers.BatchAfterExecutorTimer;
import com.miletec.pitman.labyrinth.objects.LabyrinthObject;
import com.miletec.pitman.util.tech.TimerTimeLine;

import java.util.HashMap;

/**
 * Additive batch. It adds specific period of time on trigger event. Works only
 * with positive delay.
 * <p>
 * Supports concurrency. It means that every mobile object will have its own
 * after execution timer for this batch. And it will add time to those timers on
 * trigger.
 * <p>
 * So if batch was executed twice (as an example) for the same object in 0.1
 * seconds from previous execution and delay is bigger they 0.1 second then only
 * single after execution will be done. Delay will be increased with additional
 * period of time equals to previous delay.
 */
public class AddittiveBatch extends Batch
{
    /**
     * One timer per target object, so repeated triggers on the same object extend its pending
     * timer instead of starting another. Entries are replaced but never removed.
     */
    private HashMap<LabyrinthObject, BatchAfterExecutorTimer> timers = new HashMap<LabyrinthObject, BatchAfterExecutorTimer>();
    private TimerTimeLine timerTimeline;

    /**
     * Default constructor.
     * 
     * @param name
     *            name of batch (is used also in logic - be careful)
     * @param delay
     *            delay between before 'moment' and after execution moment
     * @param timerTimeLine
     *            timeline that registers timers of 'after' execution
     */
    public AddittiveBatch(String name, int delay, TimerTimeLine timerTimeLine)
    {
        super(name, delay);
        this.timerTimeline = timerTimeLine;
    }

    /**
     * Adds timer for this batch executed for given labyrinth object. That
     * function is useful for batch loaded from game configuration. Don't use
     * function otherwise.
     * 
     * @param target
     *            object the timer was executed for
     * @param timer
     *            timer of 'after' execution
     */
    public void addTimerForAnObject(LabyrinthObject target,
            BatchAfterExecutorTimer timer)
    {
        // Replaces any timer already stored for the target.
        timers.put(target, timer);
    }

    /**
     * Executes batch.
     * <p>
     * It checks existence of timer executed for object. If timer exists and is
     * not stopped, then just delay is augmented with time value. If timer
     * doesn't exist, then new timer is created and executed.
     */
    @Override
    public void executeBatch(LabyrinthObject obj)
    {
        // A zero or negative delay runs both chains at once and never touches the timer map.
        if (delay <= 0)
        {
            /*
             * no delay: process all affectors right away.
             */
            executeBefore(obj);
            executeAfter(obj);
        }
        else
        {
            BatchAfterExecutorTimer timer = timers.get(obj);
            // A stopped timer, whether it finished or was ended by a stop event, counts as absent,
            // so a fresh cycle with its own 'before' run starts.
            if (timer != null && !timer.isStopped())
            {
                /*
                 * example: time left is 5 but object destroys something after
                 * 0.001 - so time left is 4. Bobmer detonates and will wait for
                 * 3 seconds and then affect all that can fall under explosion.
                 * We want that object dies before explosion - so we're adding
                 * one more period of time.
                 */
                timer.addMoreTime(delay);
            }
            else
            {
                // 'Before' affectors run only when a new cycle starts, not on extensions, so they
                // fire once per cycle.
                executeBefore(obj);

                timer = new BatchAfterExecutorTimer(obj,
                        this, delay);
                // DEATH or LIFE_LOST on the target ends the wait early and runs the 'after' chain
                // immediately.
                timer.addStopEvent(BasicGameEventsPack.DEATH);
                timer.addStopEvent(BasicGameEventsPack.LIFE_LOST);
                timerTimeline.registerTimer(timer);
                timer.start();

                // Stored after start so the next trigger on this object finds the running timer.
                timers.put(obj, timer);
            }
        }
    }
}
