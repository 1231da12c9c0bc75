package com.miletec.pitman.util.game.camera;

import com.miletec.pitman.R;
import com.miletec.pitman.options.OptionsListener;

/**
 * Represents toggle for the screen jittering option.
 * */
public final class JitteringOptionOnOffListener extends OptionsListener< Boolean >
{
   /**
    * Creates the option with its key and menu strings.
    * */
   public JitteringOptionOnOffListener()
   {
      super( "JITTERING_ON_EXPLOSION", R.string.options_menu_camera_jittering, R.string.options_menu_tab_game );
   }
   
   /*
    * (non-Javadoc)
    * @see com.miletec.pitman.options.OptionsListener#optionChanged(java.lang.Object)
    */
   @Override
   public void optionChanged( final Boolean newValue )
   {
      // The flag is static, so this switches jittering for every camera instance; a null value
      // would throw on unboxing.
      CameraTiedToPlayer.setJitteringStatus( newValue.booleanValue() );
   } // optionChanged
   
   /*
    * (non-Javadoc)
    * @see com.miletec.pitman.options.OptionsListener#getDefaultValue()
    */
   @Override
   public Boolean getDefaultValue()
   {
      // Jittering defaults to on, matching the initial value of the static flag.
      return true;
   } // getDefaultValue
   
   /*
    * (non-Javadoc)
    * @see com.miletec.pitman.options.OptionsListener#getCurrentValue()
    */
   @Override
   public Boolean getCurrentValue()
   {
      return CameraTiedToPlayer.isJitteringEnabled();
   } // getCurrentValue
} // class JitteringOptionOnOffListener
