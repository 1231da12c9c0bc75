package com.miletec.pitman.util.game.camera;

import com.miletec.pitman.R;
import com.miletec.pitman.options.OptionsListener;

/**
 * Represents toggle for the phone vibration option.
 * */
public class VibrationOptionOnOffListener extends OptionsListener< Boolean >
{
   /**
    * Creates the option with its key and menu strings.
    * */
   public VibrationOptionOnOffListener()
   {
      super( "VIBRATION_ON_EXPLOSION", R.string.options_menu_phone_jittering, R.string.options_menu_tab_game );
   }
   
   /*
    * (non-Javadoc)
    * @see com.miletec.pitman.options.OptionsListener#getDefaultValue()
    */
   @Override
   public Boolean getDefaultValue()
   {
      // The default here is on, while the static flag in CameraTiedToPlayer starts as false until
      // the option is applied.
      return true;
   }
   
   /*
    * (non-Javadoc)
    * @see com.miletec.pitman.options.OptionsListener#getCurrentValue()
    */
   @Override
   public Boolean getCurrentValue()
   {
      return CameraTiedToPlayer.isVibrationEnabled();
   }
   
   /*
    * (non-Javadoc)
    * @see com.miletec.pitman.options.OptionsListener#optionChanged(java.lang.Object)
    */
   @Override
   public void optionChanged( final Boolean newValue )
   {
      // Auto-unboxing passes the value on, so a null Boolean throws NullPointerException.
      CameraTiedToPlayer.setVibrationStatus( newValue );
   }
} // class VibrationOptionOnOffListener
