/*
 * Saves the application context in a static field when the app is created, so code without an
 * activity reference, such as the notification call, can use it.
 */
package com.dorvolor.android.wfile;

import android.app.Application;
import android.content.Context;

public class WfileApplication extends Application {
	
	public static Context mContext;
	@Override
	public void onCreate()
	{
		super.onCreate();
		mContext = getApplicationContext();
	}
}
