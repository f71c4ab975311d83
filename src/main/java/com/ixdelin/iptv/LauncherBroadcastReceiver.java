package com.ixdelin.iptv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class LauncherBroadcastReceiver extends BroadcastReceiver 
{
	
	@Override
	public void onReceive(Context paramContext, Intent paramIntent) 
	{
		// Every received action is shown as a toast; only BOOT_COMPLETED starts the welcome video.
		Toast.makeText(paramContext, paramIntent.getAction(), Toast.LENGTH_SHORT).show();
		if (paramIntent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) 
		{
			Toast.makeText(paramContext, "BOOT_COMPLETED", Toast.LENGTH_SHORT).show();
			Intent localIntent = new Intent(paramContext, WelcomeVideoActivity.class);
			// NEW_TASK is required to start an activity from a receiver's context.
			localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			paramContext.startActivity(localIntent);
		}
	}
}
