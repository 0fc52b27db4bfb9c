/*
 * Parses a JSON reply for one video's details. The "details" value is parsed into an object, and
 * each of its episodes is saved as a row with that video's ID. One detail row is then saved, all
 * through the operator that DBFactory gives for the context. Both carriers are made in the
 * constructor, and the episode carrier is refilled before every episode save; the operator is
 * closed when the call returns or throws.
 */
package com.galterio.cloudy.app.engine.json.pact;

import android.content.Context;

import com.galterio.cloudy.app.engine.data.EpisodesProtocol;
import com.galterio.cloudy.app.engine.data.VideoDetailsProtocol;
import com.galterio.cloudy.app.engine.db.DBFactory;
import com.galterio.cloudy.app.engine.db.DBOperatorInterface;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Class function description : 视频详情数据封装
 * 
 */
public class ActivityVideoDetailsDataHandler {
	
	/**
	 * Field description : Activity上下文对象
	 */
	Context mContext;
	
	/**
	 * Field description : 数据库操作存放点
	 */
	DBOperatorInterface mDb;
	
	/**
	 * Field description : 视频详情中的一个视频数据
	 */
	VideoDetailsProtocol videoDetailsPact;
	
	/**
	 * Field description : 视频详情的一个视频的多个短视频数据
	 */
	EpisodesProtocol episodeList;
	

	/**
	 * Function description : 获取数据库操作对象并实例化数据载体
	 * @param context Activity上下文对象
	 */
	public ActivityVideoDetailsDataHandler(Context context) {
		super();
		this.mContext = context;
		//获取数据库操作接口对象
		mDb = DBFactory.NewDbOperator(context);
		//实例化数据载体
		videoDetailsPact = new VideoDetailsProtocol();
		// The context is only stored; it is used to obtain the operator.
		episodeList = new EpisodesProtocol();
	}
	
	/** 
	 * Function description : 解析视频详情并存入数据库
	 * @param jsonText Json数据
	 * @throws JSONException Exception
	 * @throws IOException Exception
	 */
	public void parserJsonData(String jsonText) throws JSONException, IOException 
	{
		try {
		//跟节点	
		JSONObject jsonObject = new JSONObject(jsonText);
		//返回结果集
		String result = jsonObject.getString("result");
		System.out.println("result:" + result);
		//返回结果
		result = jsonObject.getString("result");
		System.out.println("result:" + result);
		//视频详情"details"内容
		String details = jsonObject.getString("details");
		//视频详情
		JSONObject detailsObject = new JSONObject(details);
		
      	// details is fetched as a string and parsed again; on Android, getString turns an object
      	// value into its JSON text, so detailsObject gets the same fields, and a string holding
      	// JSON text works too. A missing "details" key throws JSONException.
      	System.out.println("=========================== start ==============================");
		String videoID = detailsObject.getString("videoID");
		String videoName = detailsObject.getString("videoName");
		String videoLevel = detailsObject.getString("videoLevel");		
		String videoScore = detailsObject.getString("videoScore");
		String videoActors = detailsObject.getString("videoActors");
		String videoDesp = detailsObject.getString("videoDesp");
		String videoIconURL = detailsObject.getString("videoIconURL");
		String videoStatus = detailsObject.getString("videoStatus");
		// The key read is "videoTagsIDs"; like every getString here, a missing key throws
		// JSONException, and all these reads come before any episode is saved.
		String videoTagIDs = detailsObject.getString("videoTagsIDs");
		String videoRegionID = detailsObject.getString("videoRegionID");
		String videoBaseURL = detailsObject.getString("videoBaseURL");

		
		//String -> JSONArray 
		JSONArray jsonArrayInner = detailsObject.getJSONArray("episodes");
		// An empty "episodes" array saves no episode rows; the detail row is still saved after the
		// loop.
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
		
		// These three keys are read only after the episode rows are written, so if one is missing,
		// JSONException is thrown with those rows already saved and no detail row.
		String videoType = detailsObject.getString("videoType");
		String videoClipsNum = detailsObject.getString("videoClipsNum");
		String videoClipsMgt = detailsObject.getString("videoClipsMgt");
		
		System.out.println("videoID:" + videoID);
		System.out.println("videoName:" + videoName);
		System.out.println("videoLevel:" + videoLevel);
		System.out.println("videoScore:" + videoScore);
		System.out.println("videoActors:" + videoActors);
		System.out.println("videoDesp:" + videoDesp);
		System.out.println("videoIconURL:" + videoIconURL);
		System.out.println("videoBaseURL:" + videoBaseURL);
		System.out.println("videoStatus:" + videoStatus);
		System.out.println("videoTagIDs:" + videoTagIDs);
		System.out.println("videoRegionID:" + videoRegionID);
		System.out.println("videoType:" + videoType);
		System.out.println("videoClipsNum:" + videoClipsNum);
		System.out.println("videoClipsMgt:" + videoClipsMgt);
		
		//数据封装
		videoDetailsPact.videoID = videoID;
		videoDetailsPact.videoName = videoName;
		videoDetailsPact.videoLevel = videoLevel;
		videoDetailsPact.videoScore = videoScore;
		// videoActors is stored as read, without the bracket and quote stripping done for the list
		// rows.
		videoDetailsPact.videoActors = videoActors;
		videoDetailsPact.videoDescp = videoDesp;
		videoDetailsPact.videoIconUrl = videoIconURL;
		videoDetailsPact.videoBaseURL = videoBaseURL;
		videoDetailsPact.videoType = videoType;
		videoDetailsPact.videoClipsNum = videoClipsNum;
		videoDetailsPact.videoClipsMgt = videoClipsMgt;
		
		System.out.println("=========================== end ==============================");

		// One detail row is saved, then the operator is closed. An exception earlier skips the
		// save, not the close.
		mDb.saveEntity(videoDetailsPact);
		} finally {
		mDb.close();
		}
	}

}
