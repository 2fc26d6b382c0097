/*
 * Routes GCM broadcasts to GCMIntentService by returning its fully qualified class name, which has
 * to match that class's package and name.
 */
package com.evnono.togethermatgo.GCM;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCMReceiver extends GCMBroadcastReceiver
{
    @Override
    public String getGCMIntentServiceClassName(Context context)
    {
        return "com.evnono.togethermatgo.GCM.GCMIntentService";
    }
}
