package com.miletec.pitman.controller.reactions.batches;

import android.os.SystemClock;

import com.miletec.pitman.controller.reactions.affector.Affector;
import com.miletec.pitman.labyrinth.objects.LabyrinthObject;

import java.util.LinkedList;
import java.util.Random;

/**
 * Batch is a collection of {@link Affector}s. Batch itself can be executed in
 * several ways.
 * <p>
 * Subclasses of {@link Batch} implement specific execution logic, that contains
 * execution before, execution after or both execution before and after.
 */
public abstract class Batch
{
    /**
     * Tosses fall in 0..99, which lets affectors treat them as a percentage chance.
     */
    protected static final int MAX_PROBABILITY = 100;

    /**
     * Shared by all batches and seeded from uptime, so toss sequences differ between runs.
     */
    private static final Random rnd = new Random(SystemClock.uptimeMillis());

    protected String name = "anonymous_batch"; //$NON-NLS-1$

    protected int delay = 0;

    /**
     * List of affectors that are executed 'before'. Before means at the same
     * time, or before, or at a start of passed period of time before event
     * that is called 'after'.
     */
    protected LinkedList<Affector> affectorsBefore = new LinkedList<Affector>();

    /**
     * List of affectors that are executed 'after' some period of time passed
     * (or instantly if period of time is 0).
     */
    protected LinkedList<Affector> affectorsAfter = new LinkedList<Affector>();

    /**
     * Default constructor. Creates batch with specified name and delay.
     * 
     * @param name
     *            name of batch
     * @param delay
     *            delay between before factor and moment of execution of affector
     *            'after'.
     */
    public Batch(String name, int delay)
    {
        this.name = name;
        this.delay = delay;
    }

    /**
     * Executes 'before event' affectors. Helper method accessible by all
     * inherited.
     * <p>
     * A single random toss below {@link #MAX_PROBABILITY} is passed to every
     * affector.
     * 
     * @param obj
     *            object to affect
     */
    public void executeBefore(LabyrinthObject obj)
    {
        // One toss per call is shared by every affector in the chain, so their probability checks
        // are correlated. For example, with a toss of 42, every affector that needs a value below
        // 50 fires together.
        int toss = rnd.nextInt(MAX_PROBABILITY);
        for (Affector aff : affectorsBefore)
        {
            aff.affect(obj, toss);
        }
    }

    /**
     * Executes 'after event' affectors. Helper method accessible by all
     * inherited.
     * <p>
     * A single random toss below {@link #MAX_PROBABILITY} is passed to every
     * affector.
     * 
     * @param obj
     *            object to affect.
     */
    public void executeAfter(LabyrinthObject obj)
    {
        // The 'after' chain draws its own toss, independent of the one used for the matching
        // 'before' run.
        int toss = rnd.nextInt(MAX_PROBABILITY);
        for (Affector aff : affectorsAfter)
        {
            aff.affect(obj, toss);
        }
    }

    /**
     * Gets name of batch.
     * 
     * @return name of batch
     */
    public String getName()
    {
        return name;
    }

    /**
     * Adds new affector to 'before' execution chain.
     * 
     * @param affector
     *            affector to add.
     */
    public void addAffectorBefore(Affector affector)
    {
        // Affectors run in insertion order.
        affectorsBefore.add(affector);
    }

    /**
     * Adds new affector to 'after' execution chain.
     * 
     * @param affector
     *            affector to add.
     */
    public void addAffectorAfter(Affector affector)
    {
        affectorsAfter.add(affector);
    }

    /**
     * Executes batch for the given object.
     * 
     * @param obj
     *            object to affect
     */
    public abstract void executeBatch(LabyrinthObject obj);
}
