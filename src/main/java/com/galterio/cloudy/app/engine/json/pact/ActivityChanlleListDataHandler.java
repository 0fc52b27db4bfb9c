/*
 * Parses a channel video-list response and stores it. For each video object it first saves every
 * entry of its episodes array through saveEntity, then saves the video through saveChanlleEntity,
 * tagged with the caller's selfType and videoSort. An empty video array instead writes "no"
 * through saveScrollOrNot. One VideoListProtocol and one EpisodesProtocol are reused for every
 * row, with their fields overwritten before each save.
 */
package com.galterio.cloudy.app.engine.json.pact;

import android.content.Context;

import com.galterio.cloudy.app.engine.data.EpisodesProtocol;
import com.galterio.cloudy.app.engine.data.VideoListProtocol;
import com.galterio.cloudy.app.engine.db.DBFactory;
import com.galterio.cloudy.app.engine.db.DBOperatorInterface;
import com.galterio.cloudy.app.engine.json.JsonTag;
import com.galterio.cloudy.app.engine.tools.Chanlle_PushSharePreference;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityChanlleListDataHandler {

	Context mContext;
	DBOperatorInterface mDb;
	/**
	 * Shared across rows: after a save, the next row writes new values into the same object that
	 * was passed.
	 */
	VideoListProtocol videoListPact;
	EpisodesProtocol episodeList;
	private Chanlle_PushSharePreference preference;
	public ActivityChanlleListDataHandler(Context mContext){
		this.mContext=mContext;
		mDb = DBFactory.NewDbOperator(mContext);
		videoListPact=new VideoListProtocol();
		episodeList=new EpisodesProtocol();
		preference = new Chanlle_PushSharePreference(mContext);
 	}
	
	/**
	 * mDb.close() runs at the end and nothing reopens it, so one handler serves one call. A
	 * JSONException partway through leaves the earlier videos and episodes saved, and close()
	 * still runs.
	 */
	public void parserJsonData(String response,String selfType,String videoSort)throws JSONException, IOException{
		 try {
		 JSONObject json_1=new JSONObject(response);
		 String result=json_1.getString("result");
		 System.out.println("result:"+result);
		 JSONArray jsonArray=json_1.getJSONArray(JsonTag.videoList);
		 System.out.println("=========================== start =============================="+jsonArray.length());
		 
		 // The empty case only saves "no"; nothing in this handler ever writes another value back
		 // to that preference.
		 if(jsonArray==null||jsonArray.length()==0){
			 preference.saveScrollOrNot("no");
			 System.out.println("store data =================================================");
		 }
		 
		 for (int k = 0; k < jsonArray.length(); k++) {
			 // opt returns Object, so an element that is not a JSON object throws
			 // ClassCastException, which also passes through the finally block.
			 JSONObject json_2=(JSONObject)jsonArray.opt(k);
			 String videoID=json_2.getString(JsonTag.videoID);
			 String videoName=json_2.getString(JsonTag.videoName);
			 String videoLevel=json_2.getString(JsonTag.videoLevel);
			 String videoScore=json_2.getString(JsonTag.videoScore);
			 String videoActors=json_2.getString("videoActors");
			 String videoDesp=json_2.getString(JsonTag.videoDesp);
			 String videoIconURL=json_2.getString(JsonTag.videoIconURL);
			 String videoBaseURL=json_2.getString(JsonTag.videoBaseURL);
			 
			 // Every video must carry an episodes array; a missing key throws before this video is
			 // saved.
			 JSONArray jsonArrayInner=json_2.getJSONArray("episodes");
			 for (int i = 0; i < jsonArrayInner.length(); i++) {
				 JSONObject json_3=(JSONObject)jsonArrayInner.opt(i);
				 String episodeName=json_3.getString("episodeName");
				 String fileID=json_3.getString("fileID");
				 String playUrl=json_3.getString(JsonTag.PlayUrl);
				 String playLength=json_3.getString("playLength");
				
				System.out.println("episodeName:"+episodeName);
				System.out.println("fileID:"+fileID);
				System.out.println("playUrl:"+playUrl);
				System.out.println("playLength:"+playLength);
				
				// Each episode row takes the videoID of the video being parsed, which ties it to
				// that video.
				episodeList.videoID=videoID;
				episodeList.episodeName=episodeName;
				episodeList.fileID=fileID;
				episodeList.playUrl=playUrl;
				episodeList.playLength=playLength;
				if (mDb == null)
					return;
				mDb.saveEntity(episodeList);
				}
			
			 // These keys are read after the episode loop, so if one is missing, this video's
			 // episodes are already saved but the video row is not.
			 String videoType=json_2.getString(JsonTag.videoType);
			 String videoClipsNum=json_2.getString(JsonTag.videoClipsNum);
			 String videoClipsMgt=json_2.getString(JsonTag.videoClipsMgt);
			 String videoExhibitionDate=json_2.getString("videoExhibitionDate");
			 
			 System.out.println("videoID:"+videoID);
			 System.out.println("videoName:"+videoName);
			 System.out.println("videoLevel:"+videoLevel);
			 System.out.println("videoScore:"+videoScore);
			 System.out.println("videoActors:"+videoActors);
			 System.out.println("videoDesp:"+videoDesp);
			 System.out.println("videoIconURL:"+videoIconURL);
			 System.out.println("videoBaseURL:"+videoBaseURL);
			 System.out.println("videoType:"+videoType);
			 System.out.println("videoClipsNum:"+videoClipsNum);
			 System.out.println("videoClipsMgt:"+videoClipsMgt);
			 System.out.println("videoExhibitionDate:"+videoExhibitionDate);
			 
			 // result comes from the top level, so every video in one response gets the same
			 // value. The actors text loses its first and last characters and all double quotes:
			 // ["A","B"] becomes A,B, and text shorter than two characters throws
			 // StringIndexOutOfBoundsException.
			 videoListPact.result=result; 
			 videoListPact.videoID=videoID;
			 videoListPact.videoName=videoName;
			 videoListPact.videoID=videoID;
			 videoListPact.videoLevel=videoLevel;
			 videoListPact.videoScore=videoScore;
			 
			 // strip the surrounding brackets and quotes of the actors array text
			 videoListPact.videoActors=videoActors.substring(1, videoActors.length()-1).replace("\"", "");
			 videoListPact.videoDescp=videoDesp;
			 videoListPact.videoIconUrl=videoIconURL;
			 videoListPact.videoBaseURL=videoBaseURL;
			 videoListPact.videoType=videoType;
			 // selfType and videoSort come from the caller and are the same for every video in
			 // this response.
			 videoListPact.selfType=selfType;
			 videoListPact.videoClipsNum=videoClipsNum;
			 videoListPact.videoClipsMgt=videoClipsMgt;
			 videoListPact.videoExhibitionDate=videoExhibitionDate;
			 videoListPact.videoSort=videoSort;
			 
			 
		 
			 
				System.out.println("=========================== end ==============================");
				
				if (mDb == null) 
					return;
		  
		 // Videos go through saveChanlleEntity, while their episodes went through saveEntity.
		 mDb.saveChanlleEntity(videoListPact);
		
		 }
		 } finally {
		 mDb.close();
		 }
		
	}
}
