/*
 * Reads and writes small typed values in one private SharedPreferences file, fetching the
 * preferences object again on every call. Each save or remove commits synchronously on the calling
 * thread and ignores the success flag that commit returns. Missing keys give -1, null or false
 * from the typed getters. The helpers for user id, scroll flag and home page apply their own
 * string defaults on top.
 */
package com.galterio.cloudy.app.engine.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class PushSharePreference {
	private Context ctx;

	/**
	 * All keys share this one file whatever their type, so reading a key with the wrong getter,
	 * such as getUserid after an int was saved under "uid", throws ClassCastException.
	 */
	private String FileName = "playinsky";

	public PushSharePreference(Context context) {
		ctx = context;
	}

	public void saveIntValueToSharePreferences(String strKey, int iValue) {
		SharedPreferences sp = ctx.getSharedPreferences(FileName,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(strKey, iValue);
		editor.commit();
	}

	public void saveStringValueToSharePreference(String strKey, String strValue) {
		SharedPreferences sp = ctx.getSharedPreferences(FileName,Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(strKey, strValue);
		editor.commit();
	}

	public void saveBooleanValueToSharePreference(String strKey, boolean value) {
		SharedPreferences sp = ctx.getSharedPreferences(FileName,Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(strKey, value);
		editor.commit();
	}

	private void removeSharePreferences(String strKey) {
		SharedPreferences sp = ctx.getSharedPreferences(FileName,Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(strKey);
		editor.commit();
	}

	public boolean contains(String key) {
		SharedPreferences sp = ctx.getSharedPreferences(FileName,Activity.MODE_PRIVATE);
		return sp.contains(key);
	}

	public Map<String, Object> getAllMap() {
		SharedPreferences sp = ctx.getSharedPreferences(FileName,Activity.MODE_PRIVATE);
		return (Map<String, Object>) sp.getAll();
	}

	/**
	 * A stored -1 and a missing key both return -1; contains tells the two apart.
	 */
	public Integer getIntValueByKey(String strKey) {
		Integer iValue = -1;
		SharedPreferences sp = ctx.getSharedPreferences(FileName,Activity.MODE_PRIVATE);
		iValue = sp.getInt(strKey, -1);
		return iValue;
	}

	public String getStringValueByKey(String strKey) {
		String strValue = null;
		SharedPreferences sp = ctx.getSharedPreferences(FileName,Activity.MODE_PRIVATE);
		strValue = sp.getString(strKey, null);
		return strValue;
	}

	public Boolean getBooleanValueByKey(String strKey) {
		Boolean bValue;
		SharedPreferences sp = ctx.getSharedPreferences(FileName,
				Activity.MODE_PRIVATE);
		bValue = sp.getBoolean(strKey, false);
		return bValue;
	}

	/**
	 * Reads the value first and then removes the key; for a missing key it returns -1.
	 */
	public Integer getIntValueAndRemoveByKey(String strKey) {
		Integer iValue = getIntValueByKey(strKey);
		removeSharePreferences(strKey);
		return iValue;
	}

	public void saveUserid(String strValue){
		saveStringValueToSharePreference("uid", strValue);
	}
	/**
	 * Falls back to "000" when no user id has been saved.
	 */
	public String getUserid(){
		String strValue = getStringValueByKey("uid");
		if(strValue == null){
			strValue = "000";
		}
		return strValue;
	}
	
	public void saveScrollOrNot(String tag){
		saveStringValueToSharePreference("scrollOrNot", tag);
	}
	
	/**
	 * Gives "yes" both before any save and after removeScrollOrNot.
	 */
	public String getScrollOrNot(){
		String strValue = getStringValueByKey("scrollOrNot");
		if(strValue == null)
			strValue = "yes";
		return strValue;
	}
	
	public void removeScrollOrNot(){
		removeSharePreferences("scrollOrNot");
	}
	
	public void removeHomeCurrentPage(){
		removeSharePreferences("HomeCurrentPage");
	}
	
	public void saveHomeCurrentPage(String pagenum){
		saveStringValueToSharePreference("HomeCurrentPage", pagenum);
	}
	
	/**
	 * The page number is stored as a string, so callers parse it; with nothing saved they get "1".
	 */
	public String getHomeCurrentPage(){
		String strValue = getStringValueByKey("HomeCurrentPage");
		if(strValue == null)
			strValue = "1";
		return strValue;
	}
	
}
