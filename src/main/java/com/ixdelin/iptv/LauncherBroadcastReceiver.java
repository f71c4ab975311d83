/*
 * Shows each received broadcast action as a toast, and on boot completion starts
 * WelcomeVideoActivity.
 */
package com.ixdelin.iptv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class LauncherBroadcastReceiver extends BroadcastReceiver 
{
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Toast.makeText(context, intent.getAction(), Toast.LENGTH_SHORT).show();
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) 
		{
			Toast.makeText(context, "BOOT_COMPLETED", Toast.LENGTH_SHORT).show();
			Intent welcome = new Intent(context, WelcomeVideoActivity.class);
			// A receiver's context is not an Activity, so the started activity needs its own task.
			welcome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(welcome);
		}
	}
}
