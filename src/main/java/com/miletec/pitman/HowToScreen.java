/*
 * Shows the fixed how-to layout, with the volume keys controlling the music stream.
 */
package com.miletec.pitman;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;

public class HowToScreen extends Activity { 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView( R.layout.screen_howto );
	} 
}
