package com.example.alsrobot.handle;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One SharedPreferences file shared by every screen: SettingActivity writes the key mappings and
 * modes, the control screens read them.
 */
public class SharePreferenceHelper {

	private static final String PREFERENCE_NAME = "alsrobot_setting";

	private static SharePreferenceHelper mInstance;

	private final Context mContext;
	private final SharedPreferences mPreferences;

	private SharePreferenceHelper(Context context) {
		mContext = context;
		mPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The instance follows the application context, so a new application gets its own file.
	 */
	public static synchronized SharePreferenceHelper getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (mInstance == null || mInstance.mContext != appContext) {
			mInstance = new SharePreferenceHelper(appContext);
		}
		return mInstance;
	}

	public String getStringValue(String key, String defaultValue) {
		return mPreferences.getString(key, defaultValue);
	}

	public void setStringValue(String key, String value) {
		mPreferences.edit().putString(key, value).apply();
	}

	public boolean getBooleanValue(String key, boolean defaultValue) {
		return mPreferences.getBoolean(key, defaultValue);
	}

	public void setBooleanValue(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).apply();
	}
}
