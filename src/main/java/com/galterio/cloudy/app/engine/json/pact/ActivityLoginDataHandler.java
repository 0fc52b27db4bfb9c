/*
 * Parses a login response into one LoginProtocol, reading result at the top level and the account
 * fields from the nested login object. It then saves the record and closes the database operator
 * in a finally block.
 */
package com.galterio.cloudy.app.engine.json.pact;

import android.content.Context;

import com.galterio.cloudy.app.engine.data.LoginProtocol;
import com.galterio.cloudy.app.engine.db.DBFactory;
import com.galterio.cloudy.app.engine.db.DBOperatorInterface;
import com.galterio.cloudy.app.engine.json.JsonTag;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLoginDataHandler {

	Context mContext;
	DBOperatorInterface mDb;
	LoginProtocol loginPact;
	public ActivityLoginDataHandler(Context mContext){
		this.mContext=mContext;
		mDb = DBFactory.NewDbOperator(mContext);
		loginPact=new LoginProtocol();
 	}
	
	/**
	 * Stores one login record and closes mDb at the end, so call it once per handler. Any missing
	 * key throws JSONException before the save, and mDb is closed all the same.
	 */
	public void parserJsonData(String response)throws JSONException, IOException{
		 try {
		 JSONObject json_1=new JSONObject(response);
		 String result=json_1.getString(JsonTag.result);
		 System.out.println("result:"+result);
		 // json_1 now points at the nested login object, so every later key is looked up there,
		 // and a missing login key throws before any field is read.
		 json_1=json_1.getJSONObject(JsonTag.login);
		 String userID=json_1.getString(JsonTag.userID);
		 // latestVersion and latestURL are stored but, unlike the other fields, not printed.
		 String latestVersion=json_1.getString(JsonTag.latestVersion);
		 String latestURL=json_1.getString(JsonTag.latestURL);
		 String iconURL=json_1.getString(JsonTag.iconURL);
		 
		 String expireDate=json_1.getString(JsonTag.expireDate);
		 String other=json_1.getString(JsonTag.other);
		 System.out.println("userID:"+userID);
		 System.out.println("iconURL:"+iconURL);
		 System.out.println("expireDate:"+expireDate);
		 System.out.println("other:"+other);	
		 loginPact.result=result;
		 loginPact.userID=userID;
		 loginPact.latestVersion=latestVersion;
		 loginPact.latestURL=latestURL;
		 // iconURL goes into the field spelled iconUrl.
		 loginPact.iconUrl=iconURL;
		 loginPact.expireDate=expireDate;
		 loginPact.other=other;
		 
		mDb.saveEntity(loginPact);
		} finally {
		mDb.close();
		}
		
	}
}
