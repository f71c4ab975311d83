/*
 * On any broadcast, asks Live for its running activity and, if one is returned, calls its onPlay.
 */
package com.ixdelin.iptv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
    System.out.println("in Timer..");
		Live live=( Live)Live.GetRunningActivity();
		if(null!=live)
			live.onPlay();

		}
}
