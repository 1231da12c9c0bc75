/*
 * Runs a batch's 'after' affectors on one target, either when the sleep time ends or when
 * EventStopTimer sees a stop event. The constructor gives the target a timer tag from a static
 * counter if it still has the default tag, then registers the timer as the target's event
 * listener; run removes that listener again.
 */
package com.miletec.pitman.controller.reactions.batches.timers;

import com.miletec.pitman.controller.reactions.batches.Batch;
import com.miletec.pitman.labyrinth.objects.LabyrinthObject;

public class BatchAfterExecutorTimer extends EventStopTimer
{
    private static int TIMER_TAG_INDEX = 0;

    private LabyrinthObject target = null;
    private Batch batch = null;

    public static void setTimerTagIndex(int index)
    {
        TIMER_TAG_INDEX = index;
    }

    public BatchAfterExecutorTimer(LabyrinthObject target, Batch batch,
            long sleepTime)
    {
        super(sleepTime);

        if (target == null || batch == null)
        {
            throw new IllegalArgumentException("Attempt to create new BatchAfterExecutorTimer " //$NON-NLS-1$
                    + "with null batch or object"); //$NON-NLS-1$
        }

        // objects without a tag get the next free one
        int tag = LabyrinthObject.PROPERTY_TIMER_TAG.getInteger(target);
        // Tags come from the shared counter: with TIMER_TAG_INDEX at 4, an untagged object gets 5
        // and the counter becomes 5.
        if (LabyrinthObject.DEFAULT_TIMER_TAG == tag)
        {
            tag = TIMER_TAG_INDEX + 1;
            TIMER_TAG_INDEX = tag;
            LabyrinthObject.PROPERTY_TIMER_TAG.set(target, tag);
        }

        this.target = target;
        this.batch = batch;

        target.registerEventListener(this);
    }

    public int getLabyrinthObjectTimerTag()
    {
        return LabyrinthObject.PROPERTY_TIMER_TAG.getInteger(target);
    }

    public String getBatchName()
    {
        return batch.getName();
    }

    @Override
    public void run()
    {
        batch.executeAfter(target);
        target.removeEventListener(this);
    }

}
