/*
 * Exercises the game's push handling under Robolectric. setUp clears the in-memory GCM ID and
 * starts the game activity, so each test begins unregistered with Cocos2dxHelper holding an
 * activity. Registration tests call registerGSM, then runRequestedService to deliver the broadcast
 * and run GCMIntentService, and poll with await until the ID appears. Message tests send a
 * "##"-separated string through push and check the posted notification, its tap intent and the
 * latest toast. Popup tests then build GCMnotiPopup from the intent it started and press its
 * dialog buttons. The DeviceToast shadow gives toasts a real view for assertToast to inspect.
 */
package com.evnono.togethermatgo.GCM;

import static android.os.Looper.getMainLooper;
import static com.evnono.togethermatgo.MatgoStart.await;
import static com.evnono.togethermatgo.MatgoStart.push;
import static com.evnono.togethermatgo.MatgoStart.runRequestedService;
import static com.evnono.togethermatgo.MatgoStart.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NativeActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnono.togethermatgo.DeviceToast;
import com.google.android.gcm.GCMRegistrar;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceToast.class)
public class PushTest
{
	private Application app;
	private NativeActivity game;

	@Before
	public void setUp()
	{
		app = RuntimeEnvironment.getApplication();
		// Clearing the static ID means registerGSM finds no ID held in memory, so every test
		// starts from the unregistered state.
		GCMCommonData.m_strGcmID = "";
		// startGame hands the launcher activity to Cocos2dxHelper, and the first popup test
		// compares its restart intent with this activity's intent.
		game = startGame();
	}

	@Test
	public void registrationIdArrivesThroughReceiverAndService() throws Exception
	{
		GCMCommonData.registerGSM();
		// registerGSM does not set the ID by itself: GCMRegistrar.register only sends a broadcast,
		// and the ID comes only after the receiver starts the service and onRegistered runs.
		assertEquals("", GCMCommonData.getGDMID());
		runRequestedService();
		await(() -> !GCMCommonData.getGDMID().equals(""));
		String id = GCMCommonData.getGDMID();
		assertFalse(id.isEmpty());
		// GCMBaseIntentService stores the ID with setRegistrationId before it calls onRegistered,
		// so the in-memory ID must equal the stored one.
		assertEquals(id, GCMRegistrar.getRegistrationId(app));
	}

	@Test
	public void storedRegistrationIdIsKeptWithoutNewRequest() throws Exception
	{
		GCMCommonData.registerGSM();
		runRequestedService();
		await(() -> !GCMCommonData.getGDMID().equals(""));
		String stored = GCMCommonData.getGDMID();
		// Only the in-memory copy is cleared, so the preference that GCMRegistrar keeps still
		// holds the ID for the second registerGSM to pick up.
		GCMCommonData.m_strGcmID = "";

		GCMCommonData.registerGSM();
		assertEquals(stored, GCMCommonData.getGDMID());
		shadowOf(getMainLooper()).idle();
		// Idling first lets any REGISTRATION broadcast reach the receiver, so finding no started
		// service shows that no new register request was made.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void waitHandsTheIdToTheHandlerOnceRegistered() throws Exception
	{
		final Message[] got = new Message[1];
		// GCMSynchroized is started before any ID exists. The handler copies the message because a
		// Message is recycled after handleMessage returns.
		new GCMSynchroized(new Handler(getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				got[0] = Message.obtain(msg);
			}
		}).start();
		// After 1.5 seconds with no registration, nothing may have reached the handler, so the
		// thread must still be waiting rather than sending an empty ID.
		Thread.sleep(1500);
		shadowOf(getMainLooper()).idle();
		assertNull(got[0]);
		// Calling onRegistered directly, with no broadcast, is enough to release the waiting
		// thread, and "reg-42" must arrive as msg.obj.
		new GCMIntentService().onRegistered(app, "reg-42");
		await(() -> got[0] != null);
		assertEquals("reg-42", got[0].obj);
	}

	@Test
	public void noticeOpensTheGameAndToastsWithIcon() throws Exception
	{
		// Type 0: the second field is the notification text and the third is the toast text, and a
		// tap returns to NativeActivity.
		push("0##notice text##toast text");
		Notification n = postedNotification();
		assertEquals("notice text", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(NativeActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertToast("toast text");
	}

	@Test
	public void eventOpensTheEventPage() throws Exception
	{
		// Type 1 ignores the second field and uses the third for both the notification and the
		// toast, and a tap opens a web page through ACTION_VIEW.
		push("1##ignored##event text");
		Notification n = postedNotification();
		assertEquals("event text", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, tap.getAction());
		assertEquals("http://app-one.example/gcm/gcm.asp", tap.getDataString());
		assertToast("event text");
	}

	@Test
	public void inviteOpensTheGameWithInviteExtras() throws Exception
	{
		// Type 3 carries name:value fields. The expected text names the nickname, and the tap
		// intent carries the values as typed extras: both user IDs as long, ChannelID as int and
		// UserNick as a string.
		push("3##UserID:7##InviteUserID:9##ChannelID:2##UserNick:abc");
		String text = "[게임초대] abc님께서 3천냥방에서 기다리고 계십니다.";
		Notification n = postedNotification();
		assertEquals(text, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(NativeActivity.class.getName(), tap.getComponent().getClassName());
		assertTrue(tap.getBooleanExtra("InviteGame", false));
		assertEquals(7L, tap.getLongExtra("UserID", 0));
		assertEquals(9L, tap.getLongExtra("InviteUserID", 0));
		assertEquals(2, tap.getIntExtra("ChannelID", -1));
		assertEquals("abc", tap.getStringExtra("UserNick"));
		assertToast(text);
	}

	@Test
	public void unknownTypeShowsNothing() throws Exception
	{
		// Type 9 matches no case, so no notification, toast or activity may appear.
		push("9##a##b");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).size());
		assertEquals(0, ShadowToast.shownToastCount());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void popupVibratesAndOkWithFlagZeroStartsTheGameAgain() throws Exception
	{
		// Type 2 carries a title, a text and a flag. It vibrates and launches GCMnotiPopup with
		// these three values as extras.
		push("2##Title##Popup text##0");
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		Intent popupIntent = shadowOf(app).getNextStartedActivity();
		assertEquals(GCMnotiPopup.class.getName(), popupIntent.getComponent().getClassName());
		assertEquals("Title", popupIntent.getStringExtra("pTitle"));
		assertEquals("Popup text", popupIntent.getStringExtra("pMent"));
		assertEquals("0", popupIntent.getStringExtra("pFlag"));

		// setup() takes the activity through create, start and resume so that its AlertDialog is
		// shown for getLatestAlertDialog to find.
		GCMnotiPopup popup = Robolectric.buildActivity(GCMnotiPopup.class, popupIntent).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Title", shadowOf(dialog).getTitle().toString());
		assertEquals("Popup text", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the click posted before the started activity is checked.
		shadowOf(getMainLooper()).idle();
		Intent again = shadowOf(popup).getNextStartedActivity();
		assertEquals(NativeActivity.class.getName(), again.getComponent().getClassName());
		// With flag "0" and the game running, OK starts NativeActivity with the same action as the
		// game's launch intent.
		assertEquals(game.getIntent().getAction(), again.getAction());
	}

	@Test
	public void popupOkWithFlagZeroStartsTheGameWhenItIsNotRunning()
	{
		// init(null) leaves Cocos2dxHelper with no activity, and OK with flag "0" must still start
		// NativeActivity.
		Cocos2dxHelper.init(null);
		Intent popupIntent = new Intent(app, GCMnotiPopup.class).putExtra("pTitle", "T").putExtra("pMent", "M").putExtra("pFlag", "0");
		GCMnotiPopup popup = Robolectric.buildActivity(GCMnotiPopup.class, popupIntent).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(NativeActivity.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void popupOkWithOtherFlagOpensPageAndCancelCloses()
	{
		// Any flag other than "0", here "7", makes OK open the popup web page.
		Intent popupIntent = new Intent(app, GCMnotiPopup.class).putExtra("pTitle", "T").putExtra("pMent", "M").putExtra("pFlag", "7");
		GCMnotiPopup popup = Robolectric.buildActivity(GCMnotiPopup.class, popupIntent).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		Intent page = shadowOf(popup).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://app-two.example/gcm/gcm_popup.asp", page.getDataString());

		// The first popup's dialog has already been used, so a second popup is built to check that
		// the negative button finishes the activity.
		ActivityController<GCMnotiPopup> cancelled = Robolectric.buildActivity(GCMnotiPopup.class, popupIntent).setup();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(cancelled.get().isFinishing());
	}

	private Notification postedNotification()
	{
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Every notification checked here is read by GCMCommonData.PUSH_DIALOG_ID and must carry
		// app_name as its title.
		Notification n = shadowOf(nm).getNotification(GCMCommonData.PUSH_DIALOG_ID);
		assertEquals(app.getString(com.evnono.togethermatgo.R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		return n;
	}

	/** The toast shows the icon, a spacer and the toast's own text, in one row. */
	private void assertToast(String text)
	{
		LinearLayout row = (LinearLayout) ShadowToast.getLatestToast().getView();
		assertEquals(LinearLayout.HORIZONTAL, row.getOrientation());
		assertEquals(3, row.getChildCount());
		assertEquals(com.evnono.togethermatgo.R.drawable.icon, shadowOf(((ImageView) row.getChildAt(0)).getDrawable()).getCreatedFromResId());
		// Child 1 is the spacer and is not checked. The text view holds the app name, a newline
		// and then the message, so callers pass only the message.
		assertEquals(app.getString(com.evnono.togethermatgo.R.string.app_name) + "\n" + text, ((TextView) row.getChildAt(2)).getText().toString());
	}
}
