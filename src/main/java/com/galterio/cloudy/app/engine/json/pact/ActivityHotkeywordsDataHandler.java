/*
 * Parses a hot-keyword response into one HotKeywordsProtocol, taking result from the top level and
 * count, updateTime and keywords from the hotKeywords object. It saves that record with saveEntity
 * and closes the database operator in a finally block.
 */
package com.galterio.cloudy.app.engine.json.pact;

import android.content.Context;

import com.galterio.cloudy.app.engine.data.HotKeywordsProtocol;
import com.galterio.cloudy.app.engine.db.DBFactory;
import com.galterio.cloudy.app.engine.db.DBOperatorInterface;
import com.galterio.cloudy.app.engine.json.JsonTag;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityHotkeywordsDataHandler {

	Context mContext;
	DBOperatorInterface mDb;
	HotKeywordsProtocol hotkeyworfsPact;
	public ActivityHotkeywordsDataHandler(Context mContext){
		this.mContext=mContext;
		mDb = DBFactory.NewDbOperator(mContext);
		hotkeyworfsPact=new HotKeywordsProtocol();
 	}
	
	/**
	 * Stores one hot-keyword record and closes mDb at the end, so the handler serves one call. Any
	 * JSONException skips the save, not close().
	 */
	public void parserJsonData(String response)throws JSONException, IOException{
		try {
		 JSONObject json_1=new JSONObject(response);
		 String result=json_1.getString("result");
		 System.out.println("result:"+result);
		 // hotKeywords is taken as a string and parsed a second time, so its text must be a JSON
		 // object.
		 String hotKeywords=json_1.getString("hotKeywords");
		 System.out.println("=========================== start ==============================");
		 JSONObject json_2=new JSONObject(hotKeywords);
		 String count=json_2.getString(JsonTag.count);
		 String updateTime=json_2.getString(JsonTag.updateTime);
		 
		 // keywords stays one string as received; nothing here splits it into separate words.
		 String keywords=json_2.getString(JsonTag.keywords);
		 
		 System.out.println("count:"+count);
		 System.out.println("updateTime:"+updateTime);
		 System.out.println("keywords:"+keywords);
		 hotkeyworfsPact.result=result;
		 hotkeyworfsPact.count=count;
		 // updateTime is stored in the field spelled updatetime.
		 hotkeyworfsPact.updatetime=updateTime;
		 hotkeyworfsPact.keywords=keywords;
		 
		mDb.saveEntity(hotkeyworfsPact);
		} finally {
		mDb.close();
		}
		
	}
}
