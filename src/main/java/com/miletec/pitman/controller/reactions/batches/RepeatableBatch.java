package com.miletec.pitman.controller.reactions.batches;

import com.miletec.pitman.controller.events.BasicGameEventsPack;
import com.miletec.pitman.controller.reactions.batches.timers.BatchAfterExecutorTimer;
import com.miletec.pitman.labyrinth.objects.LabyrinthObject;
import com.miletec.pitman.util.tech.TimerTimeLine;

/**
 * Batch that can be executed many times. Each execution runs affectors
 * 'before' and schedules its own run of affectors 'after'.
 */
public class RepeatableBatch extends Batch
{
    private TimerTimeLine timerTimeline;

    /**
     * Default constructor.
     * 
     * @param name
     *            name of batch
     * @param delay
     *            time to wait before affectors 'after' executes
     * @param timerTimeline
     *            timeline that registers timer to be executed after
     */
    public RepeatableBatch(String name, int delay, TimerTimeLine timerTimeline)
    {
        super(name, delay);
        this.timerTimeline = timerTimeline;
    }

    @Override
    public void executeBatch(LabyrinthObject obj)
    {
        // 'Before' runs on every call, unlike AddittiveBatch, which runs it only when a new cycle
        // starts.
        executeBefore(obj);

        // A negative delay runs only the 'before' chain; the 'after' chain is never run.
        if (delay == 0)
        {
            /*
             * no delay: process affectors 'after' right away.
             */
            executeAfter(obj);
        }
        else if (delay > 0)
        {
            /*
             * schedule affectors 'after' with a timer
             */
            BatchAfterExecutorTimer timer = new BatchAfterExecutorTimer(obj,
                    this, delay);
            // Either event stops this timer and runs the 'after' chain immediately.
            timer.addStopEvent(BasicGameEventsPack.LIFE_LOST);
            timer.addStopEvent(BasicGameEventsPack.DEATH);
            timerTimeline.registerTimer(timer);
            timer.start();
        }
    }

}
