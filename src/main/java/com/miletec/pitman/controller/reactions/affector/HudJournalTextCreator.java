/*
 * Affector that builds a text from a template and posts it to an info dialog or as a HUD journal
 * record. The literal pieces between ${name} placeholders are treated as ids and looked up in a
 * strings table once on first use; each placeholder names a property whose value is read from the
 * target at every application and also looked up as a string id. Pieces and property values are
 * interleaved in template order.
 */
package com.miletec.pitman.controller.reactions.affector;

import com.miletec.framework.util.tech.StringsTable;
import com.miletec.pitman.labyrinth.objects.LabyrinthObject;
import com.miletec.pitman.labyrinth.properties.Property;
import com.miletec.pitman.labyrinth.properties.PropertyResolver;
import com.miletec.pitman.util.tech.InfoDialogLauncherTool;
import com.miletec.pitman.view.controller.hud.HudController;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HudJournalTextCreator extends Affector {
    /**
     * Matches placeholders such as ${score}: a dollar sign and braces around one or more word
     * characters.
     */
    private static final Pattern PROPERTY_ACCESS_PATTERN = Pattern.compile("\\$\\{\\w+\\}");
    private boolean useDialog = false;
    private InfoDialogLauncherTool infoDialog = null;
    private HudController hud = null;
    private StringsTable hudMessagesSource = null;
    private String[] brokenText = null;
    private Property[] insertedProperties = null;
    
    @Override
    protected void initialize() {
        // All three tools must be present; each assignment inside the condition stores its tool
        // for later use.
        if(toolProvider == null ||
        		(hud = (HudController)toolProvider.getTool("com.miletec.pitman.hud_tool")) == null ||
        		(hudMessagesSource = (StringsTable)toolProvider.getTool("com.miletec.pitman.localised_text_suorce_tool")) == null ||
        		(infoDialog = (InfoDialogLauncherTool)toolProvider.getTool("com.iggybank.pitman.info_dialog_tool")) == null ) {
        	throw new IllegalArgumentException("Failed to obtain Tools while initializing HudJournalTextCreator");
        }
        
        String journalText = args.get("text");
        if(journalText == null) {
            throw new IllegalArgumentException("Attempt to use HudJournalTextCreator without text.");
        }
        
        String dialogMode = args.get("dialog");
        if(dialogMode != null) {
        	useDialog = Boolean.parseBoolean(dialogMode);
        }
        
        // Splitting drops the placeholders, e.g. "a${p}b" gives ["a","b"]; a leading placeholder
        // yields an empty first piece, trailing empty pieces are discarded, and blank pieces are
        // kept as they are rather than looked up.
        brokenText = PROPERTY_ACCESS_PATTERN.split(journalText);
        for(int i = 0; i < brokenText.length; i++) {
            String reference = brokenText[i];
            if(reference != null && !"".equals(reference.trim())) {
                brokenText[i] = hudMessagesSource.getById(reference);
            }
        }
        
        ArrayList<Property> propertiesTemp = new ArrayList<Property>(2);
        
        Matcher propertiesMatcher = PROPERTY_ACCESS_PATTERN.matcher(journalText);
        while(propertiesMatcher.find()){
            String propGroup = propertiesMatcher.group();
            // Strips the leading "${" and trailing "}", e.g. "${score}" becomes "score".
            String propName = propGroup.substring(2, propGroup.length() - 1);
            Property prop = PropertyResolver.getResolver().resolveProperty(propName);
            propertiesTemp.add(prop);
        }
        
        insertedProperties = new Property[propertiesTemp.size()];
        insertedProperties = propertiesTemp.toArray(insertedProperties);
        
        args = null;
        initialized = true;
    }
    
    @Override
    protected void applyEffect(LabyrinthObject target) {
       if(!initialized)
            initialize();
       
       StringBuilder journalTextBuilder = new StringBuilder();
       int i=0;
       // Appends piece i followed by property i; with "a${p}b" this gives lookup of a, lookup of
       // p's value, then lookup of b.
       while(i<brokenText.length) {
           journalTextBuilder.append(brokenText[i]);
           if(i<insertedProperties.length) {
               journalTextBuilder.append(hudMessagesSource.getById(insertedProperties[i].getString(target)));    
           }
           i++;
       }
       // Appends properties left over when the template ends in placeholders, e.g. "a${p}${q}"
       // splits into just ["a"], so q is added here.
       while(i<insertedProperties.length) {
           journalTextBuilder.append(hudMessagesSource.getById(insertedProperties[i].getString(target)));
           i++;
       }
       
       // The dialog is used only when the dialog argument was true; otherwise the text goes to the
       // HUD journal.
       if(useDialog && infoDialog != null ) {
    	   infoDialog.showMe(journalTextBuilder.toString());
       } else if(hud != null) {
    	   hud.addJournalRecord(journalTextBuilder.toString());
       }
    }

}
