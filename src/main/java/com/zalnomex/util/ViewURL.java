package com.zalnomex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class ViewURL {

	//디버그용
	public boolean viewLog = false;

	String strURL = "";

	public ViewURL(String url){
		this.strURL = verifyValue(url);
	}
	
	
	
	/**
	 * deviceId(암호화)와 c_id를 붙여 서버를 호출하고 결과를 String 형태로 리턴
	 * @param deviceId, c_id
	 * @return String
	 */
	public String callValue2( String deviceId, String c_id) {
		InputStream is = null;
		BufferedReader in = null;
		StringBuffer val = new StringBuffer();

		try {
			e("ohcLog","OHC server Call start-------");

			URL url = new URL(strURL + "?deviceId=" + OhAes.encrypt(deviceId)+"&c_id="+c_id+"&market="+"G");

			is = url.openStream();
			in = new BufferedReader(new InputStreamReader(is, "EUC-KR"));			
			String data;

			while ((data = in.readLine()) != null) {
				val.append(data);
			}
			
			e("ohcLog","OHC server Call finish-------");

		} catch (Exception e) {
		} finally {
			try {				
				if (in != null) {
					in.close();					
				}
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				e("ohcLog", "OHC server Call Error!! : " + e.toString());
			}
		}
		return val.toString().trim();
	}

	
	
	/**
	 * 입력받은 URL 값을 String 형태로 리턴
	 * @param strURL, charsetName
	 * @return String
	 */
	public String callValue(String strURL, String charsetName) {
		InputStream is = null;
		BufferedReader in = null;
		StringBuffer val = new StringBuffer();

		try {
			URL url = new URL(strURL);

			is = url.openStream();
			in = new BufferedReader(new InputStreamReader(is, charsetName));			
			String data;

			while ((data = in.readLine()) != null) {
				val.append(data);
			}

		} catch (Exception e) {
		} finally {
			try {				
				if (in != null) {
					in.close();					
				}
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}
		}
		return val.toString().trim();
	}
		
	

	/**
	 * URL 값을 String 형태로 리턴
	 * 
	 * @param callUrl
	 * @return String
	 */
	public static String callUrl(String callUrl) {
		String response = "";
		HttpURLConnection conn = null;
		BufferedReader in = null;
		try {
			URL url = new URL(callUrl);
			conn = (HttpURLConnection )url.openConnection();
			in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line;
			while ((line = in.readLine()) != null) {
				response += line.trim();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if(in!=null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(conn!=null)
				conn.disconnect();
		}
		return response;
	}

	/**
	 * URL 값을 String 형태로 리턴 (연결/읽기 제한시간 초 단위)
	 * 
	 * @param callUrl, wTime, rTime
	 * @return String
	 */
	public static String callUrl(String callUrl, int wTime, int rTime) throws Exception {
		String response = "";
		HttpURLConnection conn = null;
		BufferedReader in = null;
		try {
			URL url = new URL(callUrl);
			conn = (HttpURLConnection )url.openConnection();
			conn.setConnectTimeout(wTime * 1000);
			conn.setReadTimeout(rTime * 1000);
			in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line;
			while ((line = in.readLine()) != null) {
				response += line.trim();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(in!=null)
				in.close();
			if(conn!=null)
				conn.disconnect();
		}
		return response;
	}

	
	/**
	 * URL 과 HttpStatus code 값을 String 배열로 리턴
	 * 
	 * @param callUrl
	 * @return String[]
	 */
	public String[] callUrlAll(String callUrl) {
		String[] response = new String[2];
		response[0] = "";
		HttpURLConnection conn = null;
		BufferedReader in = null;
		try {
			URL url = new URL(callUrl);
			conn = (HttpURLConnection )url.openConnection();
			
			// HttpStatus code 값을 구함 (4xx, 5xx 는 에러 본문을 읽는다)
			int status_code = conn.getResponseCode();
			
			response[1] = status_code+"";
			in = new BufferedReader(new InputStreamReader(status_code < 400 ? conn.getInputStream() : conn.getErrorStream()));
			String line;
			while ((line = in.readLine()) != null) {
				response[0] += line.trim();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if(in!=null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(conn!=null)
				conn.disconnect();
		}
		return response;
	}	
	
	/**
	 * URL 이미지 가져와서 Bitmap 형태로 리턴
	 * 
	 * @param strImageURL
	 * @return Bitmap
	 */
	public static Bitmap getImageFromURL(String strImageURL) {
		Bitmap imgBitmap = null;

		try {
			URL url = new URL(strImageURL);
			URLConnection conn = url.openConnection();
			conn.connect();

			int nSize = conn.getContentLength();
			// 길이를 알 수 없으면 기본 버퍼 크기 사용
			BufferedInputStream bis = nSize > 0
					? new BufferedInputStream(conn.getInputStream(), nSize)
					: new BufferedInputStream(conn.getInputStream());
			imgBitmap = BitmapFactory.decodeStream(bis);
			bis.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return imgBitmap;
	}

	
	//http:// 로 시작하는 URL은 first 부터 뒤 4자리 전까지의 문자를 정해진 순서로 재배열한다
	public String verifyValue(String url){
		
		String pre_first_str = "";
		String first_str = "";
		String post_first_str = "";
		
		String[] tmpStr = null;
		char[] tmpChar = null;
		StringBuffer sb = null;
		
		//http:// 로 시작하면
		if(url.startsWith("http://")){
			
			//first 를 포함하는 문자열로부터
			first_str = url.substring(url.indexOf("first"),url.length());
			
			//first 를 포함한 문자열의 뒤 4자리를 제거한다
			first_str = first_str.substring(0,first_str.length()-4);
			
			//문자단위로 나눈다 
			tmpStr = new String[first_str.length()];
			tmpChar = new char[first_str.length()];
			
			for(int i=0;i<tmpChar.length;i++){
				tmpStr[i] = first_str.substring(i,i+1);
				tmpChar[i] = tmpStr[i].charAt(0);
			}
			
			//URL에서 앞 first 스트링을 취합니다
			pre_first_str = url.substring(0,url.indexOf("first"));
			//제거한 뒤 4자리를 뒤에 취합니다
			post_first_str = url.substring(url.length()-4, url.length());
			
			sb = new StringBuffer();
			sb.append(pre_first_str);
	
			sb.append(tmpChar[12]);
			sb.append(tmpChar[10]);
			sb.append(tmpChar[11]);
			sb.append(tmpChar[14]);
			sb.append(tmpChar[15]);
			sb.append(tmpChar[0]); 
			sb.append(tmpChar[1]);
			sb.append(tmpChar[19]);
			sb.append(tmpChar[2]);
			sb.append(tmpChar[3]);
			sb.append(tmpChar[17]);
			sb.append(tmpChar[16]);
			sb.append(tmpChar[4]);
			sb.append(tmpChar[5]);
			sb.append(tmpChar[13]);
			sb.append(tmpChar[20]);
			sb.append(tmpChar[7]);
			sb.append(tmpChar[8]);
			sb.append(tmpChar[18]);
			sb.append(tmpChar[9]);
			sb.append(tmpChar[6]);
			
			sb.append(post_first_str);
			
			url = sb.toString();
			
		}else{
			//http:// 로 시작하지 않으면 그대로 리턴 시킵니다
			return url;
		}
		
		return url;
	}
	
	/**
	 * 모든 설정,변수 값들을 Log.e()를 이용하여 화면에 출력하는 기능을 수행하는 메소드
	 * 
	 * @param String
	 *            tag, String msg
	 */
	public void e(String tag, String msg) {
		if (viewLog) {
			Log.e(tag, msg);
		}
	}

}
