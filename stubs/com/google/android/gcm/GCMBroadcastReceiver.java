/*
 * Stand-in for the receiver of Google's GCM client library: hands each push broadcast to the
 * app's intent service, named by getGCMIntentServiceClassName.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		intent.setClassName(context, getGCMIntentServiceClassName(context));
		context.startService(intent);
	}

	public abstract String getGCMIntentServiceClassName(Context context);
}
