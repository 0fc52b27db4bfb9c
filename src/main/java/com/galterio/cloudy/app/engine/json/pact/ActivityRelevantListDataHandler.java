/*
 * Parses a JSON reply holding a "result" string and a "relevantVideo" array, and writes rows
 * through the database operator that DBFactory gives for the context. The constructor obtains that
 * operator and one carrier of each kind. parserJsonData refills those same two carriers before
 * every save instead of making new ones. For each video its episode rows are saved first and the
 * video row last, and the operator is closed when the call returns or throws.
 */
package com.galterio.cloudy.app.engine.json.pact;

import android.content.Context;

import com.galterio.cloudy.app.engine.data.EpisodesProtocol;
import com.galterio.cloudy.app.engine.data.RelevantVideosProtocol;
import com.galterio.cloudy.app.engine.db.DBFactory;
import com.galterio.cloudy.app.engine.db.DBOperatorInterface;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Class function description : 相关视频数据封装
 * 
 */
public class ActivityRelevantListDataHandler {
	
	/**
	 * Field description : Activity上下文对象
	 */
	Context mContext;
	
	/**
	 * Field description : 数据库操作引用
	 */
	DBOperatorInterface mDb;
	
	/**
	 * Field description : 相关视频列表中的一个视频数据
	 */
	RelevantVideosProtocol videoListPact;
	
	/**
	 * Field description : 相关视频列表中的一个视频的多个短视频数据
	 */
	EpisodesProtocol episodeList;
	

	/**
	 * Function description : 获取数据库操作对象并实例化数据载体
	 * @param context Activity上下文对象
	 */
	public ActivityRelevantListDataHandler(Context context) {
		super();
		// The context is only stored here; its sole use in this class is to obtain the database
		// operator below.
		this.mContext = context;
		//获取数据库操作接口对象
		this.mDb = DBFactory.NewDbOperator(context);
		//实例化数据载体
		this.videoListPact = new RelevantVideosProtocol();
		this.episodeList = new EpisodesProtocol();
	}

	/** 
	 * Function description : 解析相关视频列表并存储到数据库中
	 * @param jsonText Json数据
	 * @throws JSONException Exception
	 * @throws IOException Exception
	 */
	public void parserJsonData(String jsonText) throws JSONException, IOException 
	{
		try {
		//跟节点
		JSONObject jsonObject = new JSONObject(jsonText);
		// result is read once and copied into every video row; a missing "result" or
		// "relevantVideo" key throws JSONException before any row is saved.
		String result = jsonObject.getString("result");
		System.out.println("result:" + result);
		//"relevantVideo"数组
      	JSONArray jsonArray = jsonObject.getJSONArray( "relevantVideo" );
		
      	System.out.println("=========================== start ==============================" + jsonArray.length());
		for ( int i = 0; i < jsonArray.length(); i++ )
		{
			// i stays below length(), so opt never returns the out-of-range null here; an element
			// that is not a JSON object makes the cast throw ClassCastException, which still
			// passes through the finally block.
			JSONObject jsonObjectArray = (JSONObject) jsonArray.opt(i);
			String videoID = jsonObjectArray.getString("videoID");
			String videoName = jsonObjectArray.getString("videoName");
			String videoLevel = jsonObjectArray.getString("videoLevel");		
			String videoScore = jsonObjectArray.getString("videoScore");
			String videoActors = jsonObjectArray.getString("videoActors");
			String videoDesp = jsonObjectArray.getString("videoDesp");
			String videoIconURL = jsonObjectArray.getString("videoIconURL");
			String videoBaseURL = jsonObjectArray.getString("videoBaseURL");
			
			
			// Episodes are saved before videoType and the later fields are read, so if one of
			// those keys is missing, this video's episode rows are already written when
			// JSONException is thrown. An empty "episodes" array saves no episode rows, yet the
			// video row is still saved.
			JSONArray jsonArrayInner = jsonObjectArray.getJSONArray("episodes");
			for (int j = 0; j < jsonArrayInner.length(); j++) {
				
				JSONObject jsonObjectArrayInner = (JSONObject) jsonArrayInner.opt(j);
				
				String episodeName = jsonObjectArrayInner.getString("episodeName");
				String fileID = jsonObjectArrayInner.getString("fileID");
				String playUrl = jsonObjectArrayInner.getString("playURL");
				String playLength = jsonObjectArrayInner.getString("playLength");
				
				System.out.println("episodeName:" + episodeName);
				System.out.println("fileID:" + fileID);
				System.out.println("playUrl:" + playUrl);
				System.out.println("playLength:" + playLength);
				
				//数据封装
				episodeList.videoID = videoID;
				episodeList.episodeName = episodeName;
				episodeList.fileID = fileID;
				episodeList.playUrl = playUrl;
				episodeList.playLength = playLength;				
				
				//按行保存进数据库
				mDb.saveEntity(episodeList);
			}
			
			String videoType = jsonObjectArray.getString("videoType");
			String videoClipsNum = jsonObjectArray.getString("videoClipsNum");
			String videoClipsMgt = jsonObjectArray.getString("videoClipsMgt");
			String videoExhibitionDate = jsonObjectArray.getString("videoExhibitionDate");
			
			
			System.out.println("videoID:" + videoID);
			System.out.println("videoName:" + videoName);
			System.out.println("videoLevel:" + videoLevel);
			System.out.println("videoScore:" + videoScore);
			System.out.println("videoActors:" + videoActors);
			System.out.println("videoDesp:" + videoDesp);
			System.out.println("videoIconURL:" + videoIconURL);
			System.out.println("videoBaseURL:" + videoBaseURL);
			System.out.println("videoType:" + videoType);
			System.out.println("videoClipsNum:" + videoClipsNum);
			System.out.println("videoClipsMgt:" + videoClipsMgt);
			System.out.println("videoExhibitionDate:" + videoExhibitionDate);
			
			//数据封装
			videoListPact.result = result;
			videoListPact.videoID = videoID;
			videoListPact.videoName = videoName;
			videoListPact.videoID = videoID;
			videoListPact.videoLevel = videoLevel;
			videoListPact.videoScore = videoScore;
			//去掉videoActors中的[]和"",注意前后有一个空格不处理
			videoListPact.videoActors = videoActors.substring(1, videoActors.length() - 1).replace("\"", "");
			videoListPact.videoDescp = videoDesp;
			videoListPact.videoIconUrl = videoIconURL;
			videoListPact.videoBaseURL = videoBaseURL;
			videoListPact.videoType = videoType;
			videoListPact.videoClipsNum = videoClipsNum;
			videoListPact.videoClipsMgt = videoClipsMgt;
			videoListPact.videoExhibitionDate = videoExhibitionDate;
			
			System.out.println("=========================== end ==============================");

			//按行保存进数据库
			mDb.saveEntity(videoListPact);
		}
		
		// close runs also when an exception is thrown above; rows saved before it are kept.
		} finally {
		mDb.close();
		}
	}

}
