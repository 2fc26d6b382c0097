/*
 * Stand-in for Google's GCM client library (com.google.android.gcm), which no registry here serves,
 * and for the push service behind it: register() answers at once with the REGISTRATION broadcast
 * that the service would send. Only the members that the game calls are written.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar
{
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static final String PREFS = "com.google.android.gcm";
	private static final String KEY_REG_ID = "regId";

	private GCMRegistrar()
	{
	}

	/** GCM needs Android 2.2 (SDK 8) or newer. */
	public static void checkDevice(Context context)
	{
		if (Build.VERSION.SDK_INT < 8)
		{
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
		}
	}

	/** The app must have a receiver of its own package for both push actions. */
	public static void checkManifest(Context context)
	{
		String pkg = context.getPackageName();
		for (String action : new String[] { ACTION_RECEIVE, ACTION_REGISTRATION })
		{
			Intent intent = new Intent(action).setPackage(pkg).addCategory(pkg);
			if (context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty())
			{
				throw new IllegalStateException("No receiver allowed to receive " + action);
			}
		}
	}

	/** The stored registration ID, or "" when none is stored. */
	public static String getRegistrationId(Context context)
	{
		return prefs(context).getString(KEY_REG_ID, "");
	}

	/** Asks the push service for an ID; its answer is a REGISTRATION broadcast to the app. */
	public static void register(Context context, String... senderIds)
	{
		String pkg = context.getPackageName();
		String key = pkg + ":" + String.join(",", senderIds);
		Intent answer = new Intent(ACTION_REGISTRATION).setPackage(pkg).addCategory(pkg);
		answer.putExtra("registration_id", UUID.nameUUIDFromBytes(key.getBytes()).toString());
		context.sendBroadcast(answer);
	}

	static void setRegistrationId(Context context, String regId)
	{
		prefs(context).edit().putString(KEY_REG_ID, regId).commit();
	}

	private static SharedPreferences prefs(Context context)
	{
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
