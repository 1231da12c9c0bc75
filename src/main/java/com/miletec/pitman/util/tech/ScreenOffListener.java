package com.miletec.pitman.util.tech;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.miletec.pitman.action.control.ActionControl;

/**
 * this one makes it possible to pause a game when screen went dark
 */
public final class ScreenOffListener extends BroadcastReceiver {
	// TODO we can possibly start/stop on(off) when the game starts (stops)
	private final IntentFilter eventsFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);

	public void startListen(Context applicationContext) {
		applicationContext.registerReceiver(this, eventsFilter);
	}

	public void stopListen(Context applicationContext) {
		applicationContext.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (context instanceof ActionControlHolder) {
			ActionControlHolder activityProvider = (ActionControlHolder) context;
			ActionControl pauseResume = activityProvider.getHoldable();

			if (null != pauseResume && Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				pauseResume.pauseAction();
			}
		}
	}
}
