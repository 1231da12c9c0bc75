package com.miletec.framework.tnt.view.graphics.render.hud;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Shader;
import android.util.Log;

import com.miletec.framework.tnt.view.graphics.animation.Animatable;
import com.miletec.framework.tnt.view.graphics.hud.HudElement;
import com.miletec.framework.tnt.view.graphics.render.CanvasRenderer;

import java.util.ArrayList;

/**
 * Organized state machine designed for manage and animate various kinds
 * of HUD visual elements along the specified (currently
 * in X or Y axes) direction as construction of panels.
 * 
 * @see HudElement
 */
public final class HudView implements Animatable, CanvasRenderer {

    /**
     * This constant means top position of HUD panels (marked simultaneously as horizontal).
     */    
    public static final int SIDE_TOP = 0;
    
    /**
     * This constant means left side position of HUD panels (marked simultaneously as vertical).
     */
    public static final int SIDE_LEFT = 1;
    private final ArrayList<HudPanel> topPanels = new ArrayList<HudPanel>();
    private final ArrayList<HudPanel> leftPanels= new ArrayList<HudPanel>();

    private float panelsSpeed;
    private boolean backwardPanelsDrawOrder = true;
    private int topPanelsHeight = 0;
    
    /**
     * Basic constructor of this {@link HudView} view.
     * 
     * @param sourceResources application's {@link android.content.res.Resources}.
     * @param resIdPanelsSpeed resource containing the motion speed of HUD panels.
     */
    public HudView(Resources sourceResources, int resIdPanelsSpeed) {
        if (sourceResources == null)
            throw new IllegalArgumentException("'resources' must be non-null reference");
        panelsSpeed = Float.parseFloat(sourceResources.getString(resIdPanelsSpeed));
    }
    
    private void animatePanel(HudPanel panel, long milliseconds) {
        panel.animate(milliseconds);
        // Visibility changes start a motion: in when shown, out at the negated speed when hidden.
        if (panel.isStateChanged()) {
            if (panel.isVisible()) panel.beginMotion(panelsSpeed);
            if (!panel.isVisible()) panel.beginMotion(-panelsSpeed);            
        }
    }
    
    private void animatePanels(ArrayList<HudPanel> panels, long milliseconds) {
        final int panelsCount = panels.size();
        
        if (panelsCount != 0) {            
            HudPanel hudPanel = panels.get(0);            
            animatePanel(hudPanel, milliseconds);
            for (int i = 1; i < panelsCount; i++) {
                final HudPanel newPanel = panels.get(i);
                animatePanel(panels.get(i), milliseconds);
                // Each following panel's base is tied to the previous panel's moving position plus
                // its size and margin, so panels slide along with the one before them.
                newPanel.setBase((int) (hudPanel.getCoord() + hudPanel.getSize() + newPanel.getMargin()));
                hudPanel = newPanel;
            }            
        }
    }
    
    /**
     * Method for minor addition of customized panel for use all motion as
     * it provided by {@link HudElement} class.
     * 
     * @param panelWidth panel size in pixels.
     * @param animatedObject any {@link HudElement} slaved object, which will be visual-encoded.
     * @param panelSide position on the {@link View} the panel should appear
     * @param panelBackgroundColor background color of the panel.
     * @param margin margin between two last panels if any are present.
     * @param panelImage background image for the panel.
     * If given image is transparent or null, then panel's background
     * will be used as background color or shader.
     * @param panelShader background shader for this panel.
     * 
     * @see HudPanel
     * @see #addPanel(int, HudElement, int, int, Bitmap, Shader)
     */
    public void addPanel(int panelWidth, HudElement animatedObject, int panelSide, int panelBackgroundColor,
            int margin, Bitmap panelImage, Shader panelShader) {
        if (animatedObject == null) 
            throw new IllegalArgumentException("'panelView' must be non-null reference");
        ArrayList<HudPanel> forAdd = null;
        switch (panelSide) { 
        case SIDE_TOP:
            // Only top panels add to this height, which later offsets the left panels below them.
            // It is added before the side is validated, and invalid sides return after this point.
            topPanelsHeight += panelWidth;
            forAdd = topPanels;
            break;
        case SIDE_LEFT:
            forAdd = leftPanels;
            break;
        default:
            Log.e("HudView.addPanel", "invalid value '" + panelSide + "' for third argument");
            return;
        }
        
//forAdd have some valid value
        HudPanel newPanel = null;
        if (!forAdd.isEmpty()){
            final HudPanel lastPanel = forAdd.get(forAdd.size() - 1);
            int base = lastPanel.getBaseCoord() + lastPanel.getSize() + margin;
            int position = (int)lastPanel.getCoord();
            // The new panel starts with its far edge lined up with the previous panel's far edge,
            // that is hidden behind it, so it slides out from there.
            final int lastPanelAlignBase = position + lastPanel.getSize() - panelWidth, newPanelSize = panelWidth;
            newPanel = new HudPanel(animatedObject, base, newPanelSize, lastPanelAlignBase, panelBackgroundColor);
            newPanel.setMargin(margin);
        }
        else newPanel = new HudPanel(animatedObject, 0, panelWidth, -panelWidth, panelBackgroundColor);
        if (null != panelImage) newPanel.setBackground(panelImage);
        if (panelShader != null) newPanel.setBackgroundShader(panelShader);
        forAdd.add(newPanel);
        // Visible panels begin sliding in at once; hidden ones wait for a state change.
        if (newPanel.isVisible()) newPanel.beginMotion(panelsSpeed);
    }
    
    /**
     * Method for minor addition of customized panel for use all motion as
     * it provided by {@link HudElement} class.
     * 
     * @param panelWidth panel size in pixels.
     * @param animatedObject any {@link HudElement} slaved object, which will be visual-encoded.
     * @param panelSide position on the {@link View} the panel should appear
     * @param panelBackgroundColor background color of the panel.
     * @param panelImage background image for the panel.
     * If given image is transparent or null, then panel's background
     * will be used as background color or shader.
     * @param panelShader background shader for this panel.
     * 
     * @see HudPanel
     * @see #addPanel(int, HudElement, int, int, int, Bitmap, Shader)
     */
    public void addPanel(int panelWidth, HudElement animatedObject, int panelSide, int panelBackgroundColor, Bitmap panelImage,
            Shader panelShader) {
        addPanel(panelWidth, animatedObject, panelSide, panelBackgroundColor, 0, panelImage, panelShader);
    }
    
    @Override
    public void animate(long milliseconds) {
        animatePanels(topPanels, milliseconds);
        animatePanels(leftPanels, milliseconds);
    }
    
    @Override
    public void draw(Canvas canvas) {
// draw top panels
        int start, end, direction, panelsCount = topPanels.size();
        final boolean disableClipping;
        // In backward order the panels are drawn from last to first with clipping; forward order
        // passes false, so no clipping is applied.
        if (backwardPanelsDrawOrder) {                
            start = topPanels.size() - 1;
            end = -1;
            direction = -1;
            disableClipping = false;
        }
        else {
            start = 0;
            end = panelsCount;
            direction = 1;
            disableClipping = true;
        }
        
        for (int i = start; i != end; i += direction)
            topPanels.get(i).drawHorizontal(canvas, canvas.getWidth(), disableClipping);
// draw other panels
        panelsCount = leftPanels.size();
        for (int i = 0; i < panelsCount; i++)
            leftPanels.get(i).drawVertical(canvas, canvas.getHeight(), topPanelsHeight);
    }
    
}
