/*
 * Shows a type 2 push message as a dialog over a blurred background. onCreate reads the title,
 * message and flag extras put by GCMIntentService and builds the dialog. Confirm either reopens
 * the game or opens a web page, depending on the flag, and then finishes the activity. Cancel just
 * closes it.
 */
package com.evnono.togethermatgo.GCM;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NativeActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.evnono.togethermatgo.R;

import org.cocos2dx.lib.Cocos2dxHelper;

public class GCMnotiPopup extends Activity{

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before any content is added to the window, so it comes
		// before the dialog is built.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags (  
                    WindowManager.LayoutParams.FLAG_BLUR_BEHIND,  
                    WindowManager.LayoutParams.FLAG_BLUR_BEHIND  
              );
		
		Intent getIntentValue = getIntent();
		String sTitle = getIntentValue.getStringExtra("pTitle");
		final String sMent = getIntentValue.getStringExtra("pMent");
		final String sFlag = getIntentValue.getStringExtra("pFlag");
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		// setCancelable(false) stops the back key from dismissing the dialog, so it closes only
		// through one of its two buttons.
		alt_bld.setMessage(sMent).setCancelable(false)
			    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int id) {

			        	// Flag "0" reopens the game; any other value, e.g. "5", goes to
			        	// startCustomUrl.
			        	if(sFlag.equals("0"))
			        	{
			        		startCommandMatgo();
			        	} 
			        	else
			        	{
			        		startCustomUrl(sFlag);
			        	}
			        	// Finishing after the target starts keeps this popup from staying behind
			        	// the game or browser.
			        	finish();
			        	return;
			      	 }
			       })
			       .setNegativeButton("취소", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int id) {
			          // 취소
			          dialog.cancel();
			          finish();
			        }
			       });
			      AlertDialog alert = alt_bld.create();
			      // 타이틀
			      alert.setTitle(sTitle);
			      // 아이콘
			      alert.setIcon(R.drawable.icon);
			      // 실행
			      alert.show();
		
	}
	
	public void startCommandMatgo(){
		// Copies the intent that started the current cocos2d-x activity and starts it again;
		// with no game running, starts the game activity.
		Intent intent = Cocos2dxHelper.getActivity() != null ? new Intent(Cocos2dxHelper.getActivity().getIntent()) : new Intent(this, NativeActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Opens a fixed page in the browser through ACTION_VIEW.
	 */
	public void startCustomUrl(String subParam){
		
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-two.example/gcm/gcm_popup.asp"));
		startActivity(intent);
		
	}	
}
