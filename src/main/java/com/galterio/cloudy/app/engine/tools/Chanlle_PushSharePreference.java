/*
 * Keeps small app settings in one private SharedPreferences file. Generic put and get methods
 * cover int, string and boolean values, and named wrappers cover the user id, a scroll flag and
 * saved page numbers. Every write builds an editor and calls commit, so the value is written
 * synchronously before the method returns. Readers fall back to fixed defaults when a key is
 * absent, and callers cannot tell that case from a stored value equal to the default.
 */
package com.galterio.cloudy.app.engine.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class Chanlle_PushSharePreference {
	/**
	 * Every method reads and writes this one file, so all keys share a single namespace.
	 */
	private String FileName = "playinsky1";
	
	private Context ctx;
	
	public Chanlle_PushSharePreference(Context ctx)
	{
		this.ctx = ctx;
	}
	
	public void saveIntValueToSharePreferences(String key,int value)
	{
		SharedPreferences sharePre = ctx.getSharedPreferences(FileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = sharePre.edit();
		mEditor.putInt(key, value);
		mEditor.commit();
	}
	
	public void saveStringValueToSharePreference(String key,String value)
	{
		SharedPreferences sharePre = ctx.getSharedPreferences(FileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = sharePre.edit();
		mEditor.putString(key, value);
		mEditor.commit();
	}
	
	public void saveBooleanValueToSharePreference(String key,boolean value)
	{
		SharedPreferences sharePre = ctx.getSharedPreferences(FileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = sharePre.edit();
		mEditor.putBoolean(key, value);
		mEditor.commit();
	}
	
	private void removeSharePreferences(String key)
	{
		SharedPreferences sharePre = ctx.getSharedPreferences(FileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = sharePre.edit();
		mEditor.remove(key);
		mEditor.commit();
	}
	
	public boolean contains(String key)
	{
		SharedPreferences sharePre = ctx.getSharedPreferences(FileName, Context.MODE_PRIVATE);
		return sharePre.contains(key);
	}
	
	public Map<String, Object> getAllMap()
	{
		SharedPreferences sharePre = ctx.getSharedPreferences(FileName, Context.MODE_PRIVATE);
		// Unchecked cast of the platform's map of all entries; values keep their stored types,
		// which are Integer, String or Boolean for what this class writes.
		return (Map<String, Object>) sharePre.getAll();
	}
	
	public Integer getIntValueByKey(String key)
	{
		// A missing key reads as -1.
		return ctx.getSharedPreferences(FileName, Context.MODE_PRIVATE).getInt(key, -1);
	}
	
	public String getStringValueByKey(String key)
	{
		return ctx.getSharedPreferences(FileName, Context.MODE_PRIVATE).getString(key, null);
	}
	
	public Boolean getBooleanValueByKey(String key)
	{
		SharedPreferences sharePre = ctx.getSharedPreferences(FileName, Context.MODE_PRIVATE);
		return sharePre.getBoolean(key, false);
	}
	/**
	 * Returns -1 when the key is missing, and removes the key in either case.
	 */
	public Integer getIntValueAndRemoveByKey(String key)
	{
		Integer value = getIntValueByKey(key);
		removeSharePreferences(key);
		return value;
	}
	
	public void saveUserid(String userid){
		saveStringValueToSharePreference("uid", userid);
	}
	
	public String getUserid()
	{
		String tag = getStringValueByKey("uid");
		// A user id that was never saved reads as "000".
		return tag == null ? "000" : tag;
	}
	
	public void saveScrollOrNot(String tag){
		saveStringValueToSharePreference("scrollOrNot1", tag);
	}
	
	public String getScrollOrNot()
	{
		String tag = getStringValueByKey("scrollOrNot1");
		return tag == null ? "yes" : tag;
	}
	
	public void removeScrollOrNot()
	{
		removeSharePreferences("scrollOrNot1");
	}
	
	public void removeHomeCurrentPage()
	{
		removeSharePreferences("chanlleCurrentPage");
	}
	
	public void removeCurrentPage(){
		// The twelve keys join each of all, movie and tv with each of the four sort labels, the
		// same parts as the slash-separated videoType and videoSort in Const; after removal
		// getCurrentPage reads any of them as "1".
		removeSharePreferences("all最新");
		removeSharePreferences("all好评");
		removeSharePreferences("all热播");
		removeSharePreferences("allall");
		removeSharePreferences("movie最新");
		removeSharePreferences("movie好评");
		removeSharePreferences("movie热播");
		removeSharePreferences("movieall");
		removeSharePreferences("tv最新");
		removeSharePreferences("tv好评");
		removeSharePreferences("tv热播");
		removeSharePreferences("tvall");
	}
	
	public void saveHomeCurrentPage(String page){
		saveStringValueToSharePreference("chanlleCurrentPage", page);
	}
	
	public void saveCurrentPage(String key,String page){
		saveStringValueToSharePreference(key, page);
	}
	
	public String getCurrentPage(String key)
	{
		String tag = getStringValueByKey(key);
		return tag == null ? "1" : tag;
	}
	
	public String getHomeCurrentPage()
	{
		String tag = getStringValueByKey("chanlleCurrentPage");
		return tag == null ? "1" : tag;
	}
}
