package com.evnono.togethermatgo;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NativeActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;

import com.evnono.togethermatgo.GCM.GCMCommonData;
import com.evnono.togethermatgo.GCM.GCMIntentService;
import com.evnono.togethermatgo.GCM.GCMSynchroized;

import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Start example: the game under Robolectric, with the host's, the engine's and the push service's
 * part played here and no more. It registers for push, waits for the ID, delivers one push message
 * and prints what the game made of it.
 *
 *     mvn -q test -Dtest=MatgoStart -Dpush="0##notice##toast"
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceToast.class)
public class MatgoStart
{
	@Test
	public void start() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		startGame();
		final String[] gcmId = new String[1];
		new GCMSynchroized(new Handler(getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				gcmId[0] = (String) msg.obj;
			}
		}).start();
		GCMCommonData.registerGSM();
		runRequestedService();
		await(() -> gcmId[0] != null);
		System.out.println("registration ID: " + gcmId[0]);

		String msg = System.getProperty("push");
		if (msg == null)
		{
			return;
		}
		System.out.println("push: " + msg);
		push(msg);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications())
		{
			System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
			System.out.println("  tap opens: " + describe(shadowOf(n.contentIntent).getSavedIntent()));
		}
		if (ShadowToast.getLatestToast() != null)
		{
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast().replace("\n", " | "));
		}
		if (shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating())
		{
			System.out.println("vibrating");
		}
		for (Intent started = shadowOf(app).getNextStartedActivity(); started != null; started = shadowOf(app).getNextStartedActivity())
		{
			System.out.println("activity started: " + describe(started));
		}
	}

	/** The engine's start: the launcher activity, not created (its native code is the engine), handed to Cocos2dxHelper. */
	public static NativeActivity startGame()
	{
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		NativeActivity game = Robolectric.buildActivity(NativeActivity.class, launch).get();
		Cocos2dxHelper.init(game);
		return game;
	}

	/** Android's part: delivers pending broadcasts, then runs the service that GCMReceiver asked for. */
	public static GCMIntentService runRequestedService()
	{
		shadowOf(getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		return Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1).get();
	}

	/** The push service's part: msg as a RECEIVE broadcast; returns once the service has handled it. */
	public static GCMIntentService push(String msg) throws InterruptedException
	{
		Application app = RuntimeEnvironment.getApplication();
		String pkg = app.getPackageName();
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(pkg).addCategory(pkg).putExtra("msg", msg));
		final GCMIntentService service = runRequestedService();
		await(() -> service.mNoti != null);
		return service;
	}

	/** Runs the main looper until done holds, for at most five seconds. */
	public static void await(BooleanSupplier done) throws InterruptedException
	{
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
		{
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
	}

	private static String describe(Intent intent)
	{
		String target = intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
		Bundle extras = intent.getExtras();
		if (extras != null)
		{
			for (String key : extras.keySet())
			{
				target += " " + key + "=" + extras.get(key);
			}
		}
		return target;
	}
}
