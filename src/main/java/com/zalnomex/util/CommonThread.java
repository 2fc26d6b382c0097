/*
 * Hands an object to a Handler by sending it as a Message from a new background thread, using one
 * lazily created shared instance.
 */
package com.zalnomex.util;

import android.os.Handler;
import android.os.Message;

public class CommonThread {
 
 private static CommonThread instance = null;
 
 public static CommonThread getInstance(){
  if(instance == null){
   synchronized(CommonThread.class){
    if(instance == null)
     instance = new CommonThread();
   }
  }
  return instance;
 }
 
 
 /**
  * Each call starts its own thread, and the object arrives in msg.obj on the Handler's thread.
  */
 public void start(final Object obj, final Handler handler){
  Thread thread = new Thread(new Runnable(){
   public void run(){
    Message msg = handler.obtainMessage();
    msg.obj = obj;
    handler.sendMessage(msg);
   }
  });
  
  thread.start();
 }
}
