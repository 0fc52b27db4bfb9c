/*
 * Parses a JSON reply holding a "result" string and a "search" array, and writes each search hit
 * and its episodes through the database operator that DBFactory gives for the context. The handler
 * keeps one video carrier and one episode carrier and refills them before every save. Episode rows
 * go through saveEntity, and the video row, saved after them, goes through saveSearchEntity. The
 * operator is closed when the call returns or throws.
 */
package com.galterio.cloudy.app.engine.json.pact;

import android.content.Context;

import com.galterio.cloudy.app.engine.data.EpisodesProtocol;
import com.galterio.cloudy.app.engine.data.VideoListProtocol;
import com.galterio.cloudy.app.engine.db.DBFactory;
import com.galterio.cloudy.app.engine.db.DBOperatorInterface;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Class function description : 用户搜索数据封装
 * 
 */
public class ActivitySearchListDataHandler {
	
	/**
	 * Field description : Activity上下文对象
	 */
	Context mContext;
	
	/**
	 * Field description : 数据库操作引用
	 */
	DBOperatorInterface mDb;
	
	/**
	 * Field description : 用户搜索列表中的一个视频数据
	 */
	VideoListProtocol searchListPact;
	
	/**
	 * Field description : 用户搜索列表中的一个视频的多个短视频数据
	 */
	EpisodesProtocol episodeList;
	
	
	/**
	 * Obtains the operator from DBFactory and creates the two carriers reused by every save in
	 * parserJsonData; the operator obtained here is the one closed at the end of that call, and
	 * the context is only stored.
	 */
	public ActivitySearchListDataHandler(Context context) {
		super();
		this.mContext = context;
		//获取数据库操作接口对象
		this.mDb = DBFactory.NewDbOperator(context);
		//实例化数据载体
		this.searchListPact = new VideoListProtocol();
		this.episodeList = new EpisodesProtocol();
	}

   /** 
    * Function description : 解析用户搜索数据并存储到数据库中
    * @param jsonText Json数据
	 * @throws IOException 
	 * @throws JSONException 
    */
   public void parserJsonData(String jsonText) throws JSONException, IOException {
		
       try {
	   //跟节点
       JSONObject jsonObject = new JSONObject(jsonText);
       // result is read once and copied into every search row; a missing "result" or "search" key
       // throws JSONException before any row is saved.
       String result = jsonObject.getString("result");
       System.out.println("result:" + result);
       //"search"数组
       JSONArray jsonArray = jsonObject.getJSONArray( "search" );
       
       System.out.println("=========================== start ==============================" + jsonArray.length());
       for ( int i = 0; i < jsonArray.length(); i++ )
       {
           // An element that is not a JSON object makes the cast throw ClassCastException, which
           // still passes through the finally block.
           JSONObject jsonObjectArray = (JSONObject) jsonArray.opt(i);
           String videoID = jsonObjectArray.getString("videoID");
           String videoName = jsonObjectArray.getString("videoName");
           String videoLevel = jsonObjectArray.getString("videoLevel");      
           String videoScore = jsonObjectArray.getString("videoScore");
           String videoActors = jsonObjectArray.getString("videoActors");
           String videoDesp = jsonObjectArray.getString("videoDesp");
           String videoIconURL = jsonObjectArray.getString("videoIconURL");
           String videoBaseURL = jsonObjectArray.getString("videoBaseURL");
           
           // Episodes are saved before videoType, videoClipsNum, videoClipsMgt and
           // videoExhibitionDate are read, so a missing later key throws JSONException after this
           // hit's episode rows are written. An empty "episodes" array saves none, and the video
           // row is still saved.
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
           searchListPact.result = result;
           searchListPact.videoID = videoID;
           searchListPact.videoName = videoName;
           searchListPact.videoID = videoID;
           searchListPact.videoLevel = videoLevel;
           searchListPact.videoScore = videoScore;
           //去掉videoActors中的[]和"",注意前后有一个空格不处理
           searchListPact.videoActors = videoActors.substring(1, videoActors.length() - 1).replace("\"", "");
           searchListPact.videoDescp = videoDesp;
           searchListPact.videoIconUrl = videoIconURL;
           searchListPact.videoBaseURL = videoBaseURL;
           searchListPact.videoType = videoType;
           searchListPact.videoClipsNum = videoClipsNum;
           searchListPact.videoClipsMgt = videoClipsMgt;
           searchListPact.videoExhibitionDate = videoExhibitionDate;
           
           // After this print the row goes to saveSearchEntity rather than saveEntity, unlike the
           // episode rows above.
           System.out.println("=========================== end ==============================");

           //按行保存进数据库
           mDb.saveSearchEntity(searchListPact);
       }
       
       // Any exception above still reaches the close below.
       } finally {
       mDb.close();
       }
   }

}
