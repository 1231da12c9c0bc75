/*
 * Shows the about layout with audio volume keys bound to the music stream, and builds one games
 * list up front whose contents are loaded again on every button press, just before it is shown.
 */
package com.miletec.pitman;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;

import com.miletec.framework.dialogs.GamesList;

/**
 * Describes the "About" screen.
 */
public class AboutScreen extends Activity {
    private GamesList gamesList;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.screen_about);

        gamesList = new GamesList(this);

        findViewById(R.id.screen_about_show_swine_games_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gamesList.loadGamesList();
                gamesList.show();
            }
        });
    }
}
