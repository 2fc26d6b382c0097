/*
 * Receives push messages from GCM and turns each into a notification with a toast, a popup
 * activity or a game invitation. onRegistered stores the device ID in GCMCommonData. onMessage
 * reads the "msg" extra and hands it to GET_GCM, which posts it to mHandler; handleMessage then
 * calls NotiStatus with the app icon and PUSH_DIALOG_ID. NotiStatus splits the text on "##" and
 * branches on the first field. The context from the latest onMessage is kept in mRecvContext for
 * the handler to use.
 */
package com.evnono.togethermatgo.GCM;

import android.annotation.SuppressLint;
import android.app.NativeActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnono.togethermatgo.R;
import com.google.android.gcm.GCMBaseIntentService;

@SuppressLint("HandlerLeak")
public class GCMIntentService extends GCMBaseIntentService
{
    public static final String TAG = "== GCMIntentService ==";
    
    private Context mRecvContext = null;
    public Notification mNoti = null;
    
    private String mGcmTitle = null;
    private String mGcmMsg = null;
    private boolean mIsUrl = false;
    private String mGcmUrl = null;
    private boolean mIsRunning = false;
    
    public GCMIntentService()
    {
        // Passes the sender ID so the base class works with the same project number that
        // GCMCommonData registers with.
        super(GCMCommonData.PROJECT_NUMBER);
    }
     
    @Override
    protected void onRegistered(Context pContext, String pRegId)
    {
        // Fills the shared ID that getGDMID returns and that GCMSynchroized polls for.
        GCMCommonData.m_strGcmID = pRegId;
    }
 
    @Override
    protected void onUnregistered(Context pContext, String pUnRegId)
    {
            
    }
     
    @Override
    protected void onMessage(Context pContext, Intent pRetIntent)
    {
		mRecvContext = pContext;
        // Only the receive action carries a message here; other actions are ignored.
        if( pRetIntent.getAction().equals("com.google.android.c2dm.intent.RECEIVE") )
        {
            String str_msg     = pRetIntent.getExtras().getString("msg");   //서버에서 보낸 메시지
            GET_GCM(str_msg);
        }
    }
    
    private Handler mHandler = new Handler(){
 		@Override
 		public void handleMessage(Message msg)
 		{
 			// The message text travels in msg.obj, and every message uses the same notification
 			// ID, so a new notification replaces the previous one.
 			NotiStatus(mRecvContext, R.drawable.icon, GCMCommonData.PUSH_DIALOG_ID, msg.obj.toString());
 		}
    };
     
    /**
     * The new thread only posts the text, so NotiStatus runs on the thread whose looper mHandler
     * was bound to when the service instance was created.
     */
    public void GET_GCM(final String str)
    {
    	Thread th = new Thread(new Runnable()
    	{
			public void run()
			{
				Message msg = mHandler.obtainMessage();
  				msg.what=0;
  				msg.obj=str;
  				mHandler.sendMessage(msg);
			} 
		});
    	th.start();
    }

    public void NotiStatus(Context context,int Res,int notiId,String c2dm_msg)
	{
		String appName = mRecvContext.getString(R.string.app_name);
		mNoti =new Notification(Res, appName, System.currentTimeMillis());
		// FLAG_AUTO_CANCEL removes the notification once the user taps it.
		mNoti.flags |= Notification.FLAG_AUTO_CANCEL;
		
		// 메시지 필드는 "##"로 구분되며 첫 필드가 종류
		String[] strMsg = c2dm_msg.split("##");
		// Type 0 opens NativeActivity on tap; field 1 is the notification text and field 2 the
		// toast text, so the message needs three fields, e.g. "0##Hello##See you".
		if(strMsg[0].equals("0"))
		{
			Intent Actionintent = new Intent(context, NativeActivity.class);
			mNoti.setLatestEventInfo(context, appName, strMsg[1], PendingIntent.getActivity(context, 0, Actionintent, 0));
			mNoti.defaults = Notification.DEFAULT_ALL;
			NotificationManager mNotimanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotimanager.notify(notiId, mNoti);
			Toast toast = Toast.makeText(context, appName + "\n" + strMsg[2], Toast.LENGTH_SHORT);
			ImageView iconimg = new ImageView(context);
			// Rebuilds the toast layout: takes its default text view, clears the layout and
			// re-adds the text horizontally after the app icon and a 20 pixel wide spacer.
			LinearLayout ll = (LinearLayout) toast.getView();
			iconimg.setImageResource(R.drawable.icon);
			TextView toastMent = (TextView) ll.getChildAt(0);
			ll.removeAllViews();
			ll.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout emptyLayout = new LinearLayout(context);
			emptyLayout.setLayoutParams(new LinearLayout.LayoutParams(20,LinearLayout.LayoutParams.WRAP_CONTENT));
			ll.addView(iconimg);
			ll.addView(emptyLayout);
			ll.addView(toastMent);
			toast.show();
		}
		else if(strMsg[0].equals("1"))
		{
			// Type 1 opens a fixed web page in a browser on tap; field 2 supplies both the
			// notification and the toast text.
			Intent Actionintent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-one.example/gcm/gcm.asp"));
			mNoti.setLatestEventInfo(context, appName, strMsg[2], PendingIntent.getActivity(context, 0, Actionintent, 0));
			mNoti.defaults = Notification.DEFAULT_ALL;
			NotificationManager mNotimanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotimanager.notify(notiId, mNoti);
			
			Toast toast = Toast.makeText(context, appName + "\n" + strMsg[2], Toast.LENGTH_SHORT);
			ImageView iconimg = new ImageView(context);
			LinearLayout ll = (LinearLayout) toast.getView();
			iconimg.setImageResource(R.drawable.icon);
			TextView toastMent = (TextView) ll.getChildAt(0);
			ll.removeAllViews();
			ll.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout emptyLayout = new LinearLayout(context);
			emptyLayout.setLayoutParams(new LinearLayout.LayoutParams(20,LinearLayout.LayoutParams.WRAP_CONTENT));
			ll.addView(iconimg);
			ll.addView(emptyLayout);
			ll.addView(toastMent);
			toast.show();
		}
		else if(strMsg[0].equals("2")) // 팝업
		{
			Vibrator vi = (Vibrator)getSystemService(VIBRATOR_SERVICE);            //1초동안 진동을 울림
			vi.vibrate(1000);
			
			// Type 2 vibrates for a second and starts GCMnotiPopup directly, with no notification;
			// NEW_TASK is needed to start an activity from a service context. Fields 1 to 3 become
			// title, message and flag, e.g. "2##Title##Body##0".
			Intent Actionintent = new Intent(context, GCMnotiPopup.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Actionintent.putExtra("pTitle", strMsg[1]);
            Actionintent.putExtra("pMent", strMsg[2]);
            Actionintent.putExtra("pFlag", strMsg[3]);
            context.startActivity(Actionintent);
		}
		else if(strMsg[0].equals("3")) // 매치구현
		{
			// 필드 형식: 3##UserID:..##InviteUserID:..##ChannelID:..##UserNick:..
			String[] Stake = {"1천냥","","3천냥","","1만냥","","5만냥","10만냥","","50만냥","100만냥","300만냥"};
			// Field 3 is "ChannelID:n", and n indexes Stake, so "ChannelID:4" picks the fifth
			// entry; valid indexes run 0 to 11. The nickname is the text after the first colon of
			// field 4.
			String content = "[게임초대] " + strMsg[4].split(":")[1] + "님께서" + " " + Stake[Integer.parseInt(strMsg[3].split(":")[1])] + "방에서 기다리고 계십니다.";
			Intent Actionintent = new Intent(context, NativeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Actionintent.putExtra("InviteGame", true);
			// Each field is "Key:value", and only the part between the first and second colon is
			// parsed: as a long for the two user IDs and as an int for the channel.
			Actionintent.putExtra("UserID", Long.parseLong(strMsg[1].split(":")[1]));
			Actionintent.putExtra("InviteUserID", Long.parseLong(strMsg[2].split(":")[1]));
			Actionintent.putExtra("ChannelID", Integer.parseInt(strMsg[3].split(":")[1]));
			Actionintent.putExtra("UserNick", strMsg[4].split(":")[1]);
			// FLAG_UPDATE_CURRENT overwrites the extras of an existing pending intent with request
			// code 0, so a tap delivers the newest invitation's IDs.
			mNoti.setLatestEventInfo(context, appName, content, PendingIntent.getActivity(context, 0, Actionintent,PendingIntent.FLAG_UPDATE_CURRENT));
			mNoti.defaults = Notification.DEFAULT_ALL;
			NotificationManager mNotimanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotimanager.notify(notiId, mNoti);
			
			Toast toast = Toast.makeText(context, appName + "\n" + content, Toast.LENGTH_SHORT);
			ImageView iconimg = new ImageView(context);
			LinearLayout ll = (LinearLayout) toast.getView();
			iconimg.setImageResource(R.drawable.icon);
			TextView toastMent = (TextView) ll.getChildAt(0);
			ll.removeAllViews();
			ll.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout emptyLayout = new LinearLayout(context);
			emptyLayout.setLayoutParams(new LinearLayout.LayoutParams(20,LinearLayout.LayoutParams.WRAP_CONTENT));
			ll.addView(iconimg);
			ll.addView(emptyLayout);
			ll.addView(toastMent);
			toast.show();
		}
	}
    
    @Override
    protected void onError(Context context, String errorId)
    {
    	
    }
}
