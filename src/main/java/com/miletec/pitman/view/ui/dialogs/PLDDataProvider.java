package com.miletec.pitman.view.ui.dialogs;

/**
 * Provides data for the PLD.
 * 
 */
public interface PLDDataProvider
{
   /**
    * Text to show for the given item.
    */
   public String getString(Object item);

   /**
    * Image reference for the given item, as a string.
    */
   public String getImage(Object item);
}
