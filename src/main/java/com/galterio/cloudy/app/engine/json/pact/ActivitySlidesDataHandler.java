/*
 * Parses a JSON reply holding a "result" string and a "slides" array, and writes rows through the
 * operator that DBFactory gives for the context. For each slide the episode rows are saved first
 * through the shared episode carrier, then one slide row through the shared slide carrier. The
 * operator is closed when the call returns or throws.
 */
package com.galterio.cloudy.app.engine.json.pact;

import android.content.Context;

import com.galterio.cloudy.app.engine.data.EpisodesProtocol;
import com.galterio.cloudy.app.engine.data.SlidesProtocol;
import com.galterio.cloudy.app.engine.db.DBFactory;
import com.galterio.cloudy.app.engine.db.DBOperatorInterface;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Class function description : Slides数据封装
 * 
 */
public class ActivitySlidesDataHandler {

	/**
	 * Field description : Activity上下文对象
	 */
	Context mContext;
	
	/**
	 * Field description : 数据库操作对象
	 */
	DBOperatorInterface mDb;
	
	/**
	 * Field description : Slides中的一个视频数据
	 */
	SlidesProtocol slidesPact;
	
	/**
	 * Field description : Slides中的一个视频的多个短视频数据
	 */
	EpisodesProtocol episodeList;
	
	
	/**
	 * Function description : 获取数据库操作对象并实例化数据载体
	 * @param context Activity上下文对象
	 */
	public ActivitySlidesDataHandler(Context context) {
		super();
		this.mContext = context;
		//获取数据库操作接口对象
		this.mDb = DBFactory.NewDbOperator(context);
		//实例化数据载体
		this.slidesPact = new SlidesProtocol();
		// The two carriers are made once and refilled before each save in parserJsonData.
		this.episodeList = new EpisodesProtocol();
	}

	/** 
	 * Function description : 解析Slides数据并存储到数据库中
	 * @param jsonText Json数据
	 */
	public void parserJsonData(String jsonText) throws JSONException, IOException {
		
		
		try {
		//跟节点
		JSONObject jsonObject = new JSONObject(jsonText);
		// result is copied into every slide row; a missing "result" or "slides" key throws
		// JSONException before any row is saved.
		String result = jsonObject.getString("result");
		System.out.println("result:" + result);
		//"slides"数组
      	JSONArray jsonArray = jsonObject.getJSONArray( "slides" );
		
      	System.out.println("=========================== start ==============================" + jsonArray.length());
		for ( int i = 0; i < jsonArray.length(); i++ )
		{
			JSONObject jsonObjectArray = (JSONObject) jsonArray.opt(i);
			
			// Only these four video fields are read for a slide, so a slide needs no videoActors
			// or other detail keys; if one of these four is missing, JSONException is thrown
			// before that slide's episodes are saved.
			String videoID = jsonObjectArray.getString("videoID");
			String videoName = jsonObjectArray.getString("videoName");
			String videoIconURL = jsonObjectArray.getString("videoIconURL");
			String videoBaseURL = jsonObjectArray.getString("videoBaseURL");
			
			JSONArray jsonArrayInner = jsonObjectArray.getJSONArray("episodes");
			// An empty "episodes" array saves no episode rows, but the slide row below is still
			// saved.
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

			System.out.println("videoID:" + videoID);
			
			//数据封装
			slidesPact.result = result;
			slidesPact.videoID = videoID;
			slidesPact.videoName = videoName;
			slidesPact.videoIconURL = videoIconURL;
			slidesPact.videoBaseURL = videoBaseURL;
			
			//按行保存进数据库
			mDb.saveEntity(slidesPact);
		}
		
		// Any exception above still reaches the close below, and so does an empty array.
		} finally {
		mDb.close();
		}
	}
}
