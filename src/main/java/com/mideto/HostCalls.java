/*
 * Static accessors that forward to MainActivity's rs, c4 and rb lookups with fixed selector
 * numbers. Once App reports shutdown, every accessor returns a neutral value ("", 0, null or
 * false) instead of touching the activity. isUnlocked reaches that check through getFlagSetting.
 */
package com.mideto;

import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;

public class HostCalls {
	
    public static String getServerLabel() {
     	if (App.isShutdown()) { return ""; }
    	return MainActivity.getInstance().rs(1528,0,false);
	}
	public static int getNumberSetting(int which) {
     	if (App.isShutdown()) { return 0; }
		return (int)MainActivity.getInstance().c4(which);
	}
	public static String getStringSetting(int which) {
		if (App.isShutdown()) { return null; }
		return MainActivity.getInstance().rs(1538,which,false);
	}
	public static String getPackageSuffixed(int which) {
     	if (App.isShutdown()) { return null; }
    	// The activity's package name is concatenated with the lookup result for the given
    	// selector.
    	return MainActivity.getInstance().getPackageName() + MainActivity.getInstance().rs(which,0,false);
	}
     public static boolean getFlagSetting(boolean which) {
     	if (App.isShutdown()) { return false; }
     	return MainActivity.getInstance().rb(0,0L,which);
	}
	public static boolean getFlagSettingAlt(boolean which) {
     	if (App.isShutdown()) { return false; }
     	return MainActivity.getInstance().rb(1536,0L,which);
	}
	public static boolean isUnlocked(boolean which) {
		return getFlagSetting(which);
	}
}
