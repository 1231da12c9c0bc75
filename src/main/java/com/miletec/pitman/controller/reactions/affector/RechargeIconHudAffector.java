/*
 * Shows a HUD bonus entry with the recharge icon and the ammo regeneration time left of a bombing
 * actor. The first applyEffect call initializes lazily: it fetches the HUD controller from the
 * tool provider and resolves the icon name to an index once, and later calls reuse both.
 */
package com.miletec.pitman.controller.reactions.affector;

import com.miletec.pitman.labyrinth.objects.LabyrinthObject;
import com.miletec.pitman.labyrinth.objects.actors.BombingActor;
import com.miletec.pitman.view.controller.hud.HudController;

/**
 * This affector shows bonus box with the recharge icon and the ammo
 * regeneration time left of a {@link BombingActor}.
 */
public class RechargeIconHudAffector extends Affector
{
    private static final String RECHARGE_ICON_NAME = "reloading_icon"; //$NON-NLS-1$

    private HudController hud = null;
    private int rechargeIconIndex = -1;

    /**
     * Default constructor, does nothing.
     */
    public RechargeIconHudAffector()
    {
    }

    @Override
    protected void initialize()
    {
        // The assignment inside the condition covers both a missing provider and a provider
        // without the HUD tool; either case throws, so initialized stays false.
        if (toolProvider == null
                || (hud = (HudController)toolProvider
                        .getTool("com.miletec.pitman.hud_tool")) == null) //$NON-NLS-1$
        {
            throw new IllegalArgumentException(
                    "Failed to obtain HudControllerTool " //$NON-NLS-1$
                            + "while initializing RechargeIconHudAffector"); //$NON-NLS-1$
        }

        // The index is cached; applyEffect passes both the index and the name to the HUD.
        rechargeIconIndex = hud.resolveName(RECHARGE_ICON_NAME);

        initialized = true;
    }

    @Override
    protected void applyEffect(LabyrinthObject target)
    {
        if (!initialized)
        {
            initialize();
        }

        if (!(target instanceof BombingActor))
        {
            throw new RuntimeException("Attempt to invoke RechargeIconHudAffector " //$NON-NLS-1$
                    + "on non BombingActor"); //$NON-NLS-1$
        }

        int rechargeTime = BombingActor.PROPERTY_AMMO_REGENERATION_TIME_LEFT
                .getInteger(target);

        hud.showBonus(rechargeIconIndex,
                RECHARGE_ICON_NAME, rechargeTime, true);
    }

}
