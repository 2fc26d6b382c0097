package com.zalnomex;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zalnomex.util.ViewURL;

/**
 * OHC 수신단말 확인을 위한 연동관리 클래스
 * 
 * 단말이 처음으로 연결되었을 때만 서버에 정보 전송(deviceID)
 */
public class OhcMGR {
	
	String baseURI = "http://w2.rewards-host.example";

	String deviceId = "";
	String mdn = "";
	String c_id = "";
	SharedPreferences pref;
	Context ctx = null;
	boolean viewLog = false;

	/**
	 * OhcMGR 객체 생성자인 메소드
	 * 클래스 사용을 위한 기본형
	 * @param Context
	 * 		: 부모 Activity Context
	 */
	public OhcMGR(Context ctx){
		this.ctx = ctx;
	}

	/**
	 * 초기 OHC 전송을 위한 메소드,<br>
	 *	Android Application 최초1회 실행시 사용 권장<br><br>
	 *
	 * 테스트용 으로만 사용해야할 경우 mode를 "test"로 보내주시면<br>
	 * SDK 내부에서 e() 메소드를 실행하여 정상동작 확인을 하실 수 있습니다.<br>
	 *	@param String
	 * 		: c_id(캠페인 ID, ex) 10018230) 
	 * @param mode
	 * 		: "test" or ...
	 */
	public void checkFirstAction(String c_id, String mode){
	  if("test".equals(mode)){
		viewLog = true;
		e("ohcLog", "mode Change");
	  }
	  
	  this.checkFirstAction(c_id);
	}	
	
	/**
	 * 초기 OHC 전송을 위한 메소드,<br>
	 *	Android Application 최초1회 실행시 사용 권장<br>
	 *
	 *	@param String
	 * 		: c_id(캠페인 ID, ex) 10018230)
	 */
	public void checkFirstAction(String c_id){
	  
	 e("ohcLog", "checkFirstAction start-------");
	 this.c_id = c_id;
	 e("ohcLog", "c_id : " + c_id);
	 
	 TelephonyManager tm = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
	 deviceId = tm.getDeviceId();
	 
	 
	 //deviceId 검사
	 if(deviceId == null || "".equals(deviceId)){
	  //deviceId가 없으면 MAC 주소로 대체
		 WifiManager wimanager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		 deviceId = wimanager.getConnectionInfo().getMacAddress();
	 }
 

	 e("ohcLog", "deviceId : " + deviceId);
	 
	 pref = ctx.getSharedPreferences("OHPref", Context.MODE_PRIVATE);
	 
	 String connectFlag = this.getPreferences(pref);
	 e("ohcLog", "connectFlag : " + connectFlag);
	 
	 if( connectFlag == null || "".equals(connectFlag) || "01".equals(connectFlag) ){
	   //OHC 수신단말 정보 전송
	   SendOhc ohc = new SendOhc();
	   ohc.execute((Void)null);
	   
	 }else{
	  e("ohcLog", "checkFirstAction finish-------");
	 }
	 
	}
	
	/**
	 * 처음 OHC 요청 여부를 알아내는 전용 메소드
	 * @param pref
	 * @return String
	 */
	private String getPreferences(SharedPreferences pref){
	  return pref.getString("oh_firstConnect_"+c_id, "");
	}
	
	/**
	 * OHC 전송여부를 저장하는 전용 메소드
	 * @param pref, result
	 */
	private void savePreferences(SharedPreferences pref, String result){
	  SharedPreferences.Editor spfEditor = pref.edit();
	  spfEditor.putString("oh_firstConnect_"+c_id, result);
	  spfEditor.commit();
	}
	
	/**
	 * 모든 설정,변수 값들을 Log.e();를 이용하여 화면에 출력하는 기능을 수행하는 메소드
	 * @param String tag, String msg
	 */
	public void e(String tag, String msg){
	  if(viewLog){
	   Log.e(tag, msg);
	  }
	}
	
	/**
	 * OHC 서버에 현재 수신단말의 정보 전송해주는 내부 클래스
	 */
	public class SendOhc extends AsyncTask<Void, Void, Void> {
		
		
	   @Override
	   protected Void doInBackground(Void... arg0) {
		   
	    try{
	     
	     String ohcUrl = baseURI + "/rewards/android/firstConnect_10012830.jsp";
	     ViewURL vu = new ViewURL(ohcUrl);
	     if(viewLog){
	     	vu.viewLog = true;
	     }
	     
	     //결과 String 받음
	     String result = vu.callValue2(deviceId, c_id);
	     e("ohcLog", "OHC server Call result : " + result);
	     
	     savePreferences(pref, result);
	     
	    } catch (Exception e){
	     e("ohcLog", "back Thread Err : " + e.toString());
	    }
	    
	    return null;
	   }
	  }

}
