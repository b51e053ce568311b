/*
 * Forwards debug messages to android.util.Log while the static enabled flag is true.
 */
package com.fenreren.impl;

import android.util.Log;

public class ImplLog {
  
	  private static boolean enabled = true;

	  
  	  public static void debug(String key,String log){
		   if(enabled){
			   Log.d(key, log);
		   }
	   }
}
