/*
 * Reads the app update state from the update preference store and combines the flags into
 * decisions about update banners. A flag counts as set only when it is stored as the string '1'
 * (case ignored), and a missing store reads as false or as an empty URL. The app banner needs the
 * update flag, the notify flag and an already shown dialog; the container banner needs only the
 * first two.
 */
package com.melvovio.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.melvovio.app.utils.usermodule.UserModule;

public class AppUpdateUtil
{
	public static boolean isUpdateDialogShown(Context context) {
		SharedPreferences pref = AppUpdateUtil.getAppUpdatePrefrences(context);
		boolean isUpdateDialogShown = false;
		if (pref != null) {
			isUpdateDialogShown = pref.getBoolean("updateDialogShown", false);
		}
		return isUpdateDialogShown;
	}

	public static boolean appShouldUpdate(Context context) {
		SharedPreferences pref = AppUpdateUtil.getAppUpdatePrefrences(context);
		if(pref != null) {
			String shouldUpdate = pref.getString("shouldupdate", "");
			if("1".equalsIgnoreCase(shouldUpdate)) {
				return true;
			}
		}
		return false;
	}

	public static String getPlayStoreUrl(Context context) {
		SharedPreferences pref = AppUpdateUtil.getAppUpdatePrefrences(context);
		String appUrl = "";
		if(pref != null) {
			appUrl = pref.getString("storeurl", "");
		}
		return appUrl;
	}

	public static String getAppVersion(Context context)
	{
		// Falls back to '0' when the package info cannot be looked up.
		String version = "0";
		try
		{
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = pInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return version;
	}

	public static boolean isNotifyUser(Context context){
		SharedPreferences pref = AppUpdateUtil.getAppUpdatePrefrences(context);
		if(pref != null)
		{
			String notifyUser = pref.getString("notifyuser", "");
			if("1".equalsIgnoreCase(notifyUser)){
				return true;
			}
		}
		return false;
	}

	public static boolean showBannerUpdateApp(Context context){
		return appShouldUpdate(context) && isNotifyUser(context) && isUpdateDialogShown(context);
	}

	public static boolean showBannerUpdateContainerApp(Context context){
		return appShouldUpdate(context) && isNotifyUser(context);
	}

	/**
	 * Single access point for the store, so every reader above uses the same preferences.
	 */
	public static SharedPreferences getAppUpdatePrefrences(Context context) {
		return UserModule.getAppUpdatePreferences(context);
	}
}
