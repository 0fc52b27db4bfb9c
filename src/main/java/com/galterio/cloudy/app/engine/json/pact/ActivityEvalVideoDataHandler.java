/*
 * Parses a score response into one EvalVideoProtocol, taking result from the top level and videoID
 * and videoScore from the evalVideo object. It then saves that record and closes the database
 * operator in a finally block.
 */
package com.galterio.cloudy.app.engine.json.pact;

import android.content.Context;

import com.galterio.cloudy.app.engine.data.EvalVideoProtocol;
import com.galterio.cloudy.app.engine.db.DBFactory;
import com.galterio.cloudy.app.engine.db.DBOperatorInterface;
import com.galterio.cloudy.app.engine.json.JsonTag;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityEvalVideoDataHandler {

	Context mContext;
	DBOperatorInterface mDb;
	EvalVideoProtocol evalPact;
	public ActivityEvalVideoDataHandler(Context mContext){
		this.mContext=mContext;
		mDb = DBFactory.NewDbOperator(mContext);
		evalPact=new EvalVideoProtocol();
		
 	}
	
	/**
	 * Stores one score record. mDb is closed at the end, so the handler serves one call. Any
	 * JSONException skips the save, not close().
	 */
	public void parserJsonData(String response)throws JSONException, IOException{
		 try {
		 JSONObject json_1=new JSONObject(response);
		 String result=json_1.getString("result");
		 System.out.println("result:"+result);
		 // evalVideo is read as a string and parsed again as its own JSON object, so its text must
		 // hold a JSON object or JSONException is thrown.
		 String evalVideo=json_1.getString("evalVideo");
		 JSONObject json_2=new JSONObject(evalVideo);
		 System.out.println("=========================== start ==============================");
		 // videoScore is kept as text, not converted to a number.
		 String videoID=json_2.getString(JsonTag.videoID);
		 String videoScore=json_2.getString(JsonTag.videoScore);
		 System.out.println("videoID:"+videoID);
		 System.out.println("videoScore:"+videoScore);
		 System.out.println("=========================== end ==============================");
		 evalPact.result=result;
		 evalPact.videoID=videoID;
		 evalPact.videoScore=videoScore;
		 // The long returned by saveEntity is not used.
		 mDb.saveEntity(evalPact);
		 } finally {
		 mDb.close();
		 }

	}
}
