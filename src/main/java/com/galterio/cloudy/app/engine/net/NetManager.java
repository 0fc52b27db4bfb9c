/*
 * Sends the app's API requests and downloads the update package, returning shared status codes:
 * RES_OK or a negative error. HTTPConnect reads a TaskParam. Index 0 holds the task type, index 1
 * holds 0 for an API GET or 1 for a download, and indexes from 2 hold extra arguments. getXmlData
 * picks the script and query fields, doGet sends them with up to three tries, and the response
 * body is left in the result field. ParserXMLData must then be called on the same instance,
 * because it hands that stored body to the ParseJson method for the task type.
 */
package com.galterio.cloudy.app.engine.net;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;

import com.galterio.cloudy.app.engine.data.TaskParam;
import com.galterio.cloudy.app.engine.json.ParseJson;
import com.galterio.cloudy.app.engine.tools.Const;
import com.galterio.cloudy.app.engine.tools.IUtil;
import com.galterio.cloudy.app.ui.IApplication;

import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class NetManager {
	
	private NetManager()
	{
	}
	
	/**
	 * Lazily creates one shared instance through the private constructor, which sets no Context.
	 */
	public static NetManager getInstance()
	{
		if(instance ==null)
			instance = new NetManager();
		return instance;
	}
	
	/**
	 * ServerTask builds one instance per request through this constructor. The application context
	 * must be an IApplication, or the cast throws ClassCastException.
	 */
	public NetManager(Context context)
	{
		mContext = context;
		entity = (IApplication)mContext.getApplicationContext();
	}
	
	
	 /**
	  * Returns true as soon as any network reported by ConnectivityManager is CONNECTED. A missing
	  * service, a null array or no connected entry all give false.
	  */
	 public static boolean isNetworkAvailable(Context context) {
         ConnectivityManager connectivity = (ConnectivityManager) context
                         .getSystemService(Context.CONNECTIVITY_SERVICE);
         if (connectivity == null) {
         } else {
                 NetworkInfo[] info = connectivity.getAllNetworkInfo();
                 if (info != null) {
                         for (int i = 0; i < info.length; i++) {
                                 if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                                         return true;
                                 }
                         }
                 }
         }
         return false;
 }
	   
	   /**
	    * 网络测试
	    */
	   public static boolean NetWortTest(Context context) {
	       // When no network is connected, shows a dialog whose single button only closes it, and
	       // reports false. It builds UI, so call it on the UI thread with an Activity context.
	       if (!isNetworkAvailable(context)) {
	         	AlertDialog.Builder  builders = new AlertDialog.Builder(context);
	         	builders.setTitle("无网络连接，请检查网络设置！");
	         	LayoutInflater factorys = LayoutInflater.from(context);
	         	final View convertViews = factorys.inflate(0, null);
	         	builders.setView(convertViews);
	         	builders.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	         		@Override
	         		public void onClick(DialogInterface dialog, int which) {

	         		}
	         	});
	         	builders.show();
	         	return false;
	       }

	       return true;
	   }
	   
	   /**
	    * Stores mTaskParam and mTaskType first, because getXmlData and ParserXMLData read them.
	    * Index 1 chooses the path: 0 sends an API GET, and 1 downloads the file at the URL in
	    * index 2. Any other value sends nothing and returns RES_OK. A fresh client is built on
	    * each call, and its connection manager is shut down before returning.
	    */
	   public int HTTPConnect(TaskParam mTaskParam)
	   {
		    this.mTaskParam = mTaskParam;
		    mTaskType = this.mTaskParam.getIntParam(0);
		    // The cast needs an Integer at index 1; a null or non-Integer value throws.
		    int iget_post = (Integer) this.mTaskParam.getParam(1);
		    
			int iState = RES_OK;
			
			// getXmlData also sets URL_HTTP as a side effect, and doGet below uses both the URL
			// and the map.
			Map params = getXmlData();
		    httpClient = getHttpClient();
			if(iget_post == 0)
			{
				{
					int timeCout = 0;
					while (true)
					{
						try {
							iState = doGet(URL_HTTP, params);

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						
						if(iState == RES_OK)
							break;
						
						// Post-increment means failing attempts see 0, 1, then 2, so doGet runs at
						// most three times with no pause between tries. The last attempt's status
						// is what is returned.
						if(timeCout++ >= 2)
							break;
					}
				}
				
			}
			else if(iget_post == 1)
			{
				  String  urlpath = (String) this.mTaskParam.getParam(2);
				  // Downloads through HttpURLConnection rather than httpClient; it stores the file
				  // itself and sets result to "OK".
				  iState = openGetUpdateMethod(urlpath);
			}
			
			System.out.println("receive xml ==="+ result);
			// After shutdown this client cannot send again; the next HTTPConnect builds a new one.
			httpClient.getConnectionManager().shutdown();
			
		    return iState;
	   }
	   
	   public String getResult()
	   {
		   return result;
	   }
	   
	   /**
	    * Call this only after HTTPConnect on the same instance, since it reads result and
	    * mTaskType. An empty result yields DATA_ERROR. Otherwise the task type picks one ParseJson
	    * method, whose code is returned. Types without a case, such as iType_Task_UpdateApk, keep
	    * RES_OK without parsing.
	    */
	   public int ParserXMLData()
	   {
		   int byData = RES_OK;
		   if(IUtil.isNullOrEmpty(result))
		   {
			   byData = DATA_ERROR;
		   }
		   else
		   {
			   ParseJson parse = null;
			   switch(mTaskType)
			   {
			   	case iType_Task_Login:
			   		parse = new ParseJson(mContext, result);
			   		byData = parse.parseActivityLogin();
			   		break;
			   	case iType_Task_GetVideoList:
			   		parse = new ParseJson(mContext, result);
			   		byData = parse.parseActivityVideoList();
			   		break;
				case iType_Task_GetHotKeywords:
					parse = new ParseJson(mContext, result);
			   		byData = parse.parseActivityHotkeywords();
			   		break;
				case iType_Task_Search:
					parse = new ParseJson(mContext, result);
			   		byData = parse.parseActivitySearch();
			   		break;
				case iType_Task_GetVideoDetails:
					parse = new ParseJson(mContext, result);
					byData = parse.parseActivityVideoDetails();
					break;
				case iType_Task_EvalVideo:
					parse = new ParseJson(mContext, result);
					byData = parse.parseActivityEvalDetail();
					break;
				case iType_Task_GetRelevantVideos:
					parse = new ParseJson(mContext, result);
					byData = parse.parseActivityRelevantVideoList();
					break;
				case iType_Task_GetSlides:
					parse = new ParseJson(mContext, result);
					byData = parse.parseActivitySlideList();
					break;
				case iType_Task_ChannleList:
					// Channel parsing reuses the type and sort from indexes 3 and 4, the same
					// values getXmlData sent as videoType and videoSort.
					String channleType = String.valueOf(mTaskParam.getParam(3));
					String sortType = String.valueOf(mTaskParam.getParam(4));
					parse = new ParseJson(mContext, result);
					byData = parse.parseActivityChanlleList(channleType, sortType);
					break;
			   }
		   }

		   return byData;
	   }
	   
	   /**
	    * Checks only that a body was stored: DATA_ERROR for an empty result, otherwise RES_OK. No
	    * parsing is done.
	    */
	   public int ParserErrorXMLData()
	   {
		   int byData = RES_OK;
		   if(IUtil.isNullOrEmpty(result))
		   {
			   byData = DATA_ERROR;
		   }

		   return byData;
	   }
	   
	   /**
	    * Sets timeouts of 10 000 ms for connecting and for each socket read, follows redirects and
	    * sends a fixed desktop browser user agent. The client is kept in httpClient, which doGet
	    * and doPost use, so this must run before them.
	    */
	   public HttpClient getHttpClient() 
	   {
			httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams,10 * 1000); 
			HttpConnectionParams.setSoTimeout(httpParams,10 * 1000); 
			HttpConnectionParams.setSocketBufferSize(httpParams,8192); 
			HttpClientParams.setRedirecting(httpParams, true); 
			String userAgent = "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6"; 
			HttpProtocolParams.setUserAgent(httpParams,userAgent); 
			httpClient = new DefaultHttpClient(httpParams); 
		
			return httpClient;
	   }
	   
	   /**
	    * Selects the script for mTaskType by appending its name to the base URL, and returns the
	    * query fields. Every task sends the device fields from Const, and all but login also send
	    * userID. Task-specific values come from mTaskParam index 2 onward. An unknown type leaves
	    * URL_HTTP at the base and returns an empty map.
	    */
	   public Map getXmlData() 
	   {
			String videoID=null;
			String videoType = null;
			 
			String slideType = null, pageNumber = null, fileID = null;
			String videoScore = null;
			
			String keywords = null;
			String videoSort = null;
			String videoTag = null;
			
			Map params = new HashMap();
			// Each request's script follows the base URL, however often this instance is used.
			URL_HTTP = URL_HEAD_HTTP;
			
			switch(mTaskType)
			{
				case iType_Task_Login:
				{
					URL_HTTP = URL_HTTP + URL_TYPE_LOGIN;
					params.put("appVersion", Const.versionCode);
					params.put("deviceId", Const.deviceID);
					params.put("deviceType", Const.deviceType);
					params.put("osVersion", Const.osVersion);
					params.put("channelId", Const.channelID);
				}
				break;
				
				case iType_Task_GetVideoList:
				{
					URL_HTTP = URL_HTTP + URL_TYPE_VIDEOLIST;
					// String.valueOf turns a null param into the text "null", which is then sent
					// as is.
					pageNumber = String.valueOf(mTaskParam.getParam(2));

					params.put("appVersion", Const.versionCode);
					params.put("deviceId", Const.deviceID);
					params.put("deviceType", Const.deviceType);
					params.put("osVersion", Const.osVersion);
					params.put("channelId", Const.channelID);
					params.put("userID", Const.userID);
					// The home list fixes type and sort to "all" and uses a fixed tag; the channel
					// list below takes these from indexes 3 to 5 instead.
					params.put("videoType", "all");
					params.put("videoSort", "all");
					params.put("videoTag", "移动版首页推荐");
					params.put("pageNumber", pageNumber);
					params.put("itemsPerPage", Const.itemsPerPage);
				}
				break;
				
			case iType_Task_ChannleList:
				{
					URL_HTTP = URL_HTTP + URL_TYPE_VIDEOLIST;
					pageNumber = String.valueOf(mTaskParam.getParam(2));
					videoType = String.valueOf(mTaskParam.getParam(3));
					videoSort = String.valueOf(mTaskParam.getParam(4));
					videoTag = String.valueOf(mTaskParam.getParam(5));

					params.put("appVersion", Const.versionCode);
					params.put("deviceId", Const.deviceID);
					params.put("deviceType", Const.deviceType);
					params.put("osVersion", Const.osVersion);
					params.put("channelId", Const.channelID);
					params.put("userID", Const.userID);
					params.put("videoType", videoType);
					params.put("videoSort", videoSort);
					params.put("videoTag", videoTag);
					params.put("pageNumber", pageNumber);
					params.put("itemsPerPage", Const.itemsPerPage);
				}
				break;

		
			case iType_Task_GetHotKeywords:
				{
					URL_HTTP = URL_HTTP + URL_TYPE_HOTKEYWORDS;
				
					params.put("appVersion", Const.versionCode);
					params.put("deviceId", Const.deviceID);
					params.put("deviceType", Const.deviceType);
					params.put("osVersion", Const.osVersion);
					params.put("channelId", Const.channelID);
					params.put("userID", Const.userID);
				}
				break;

				case iType_Task_Search:
				{
					URL_HTTP = URL_HTTP + URL_TYPE_SEARCH;
					 keywords = String.valueOf(mTaskParam.getParam(2));

					params.put("appVersion", Const.versionCode);
					params.put("deviceId", Const.deviceID);
					params.put("deviceType", Const.deviceType);
					params.put("osVersion", Const.osVersion);
					params.put("channelId", Const.channelID);
					params.put("userID", Const.userID);
					params.put("keywords", keywords);
				}
				break;
				
				case iType_Task_GetVideoDetails:
				{
					URL_HTTP = URL_HTTP + URL_TYPE_VIDEODETAILS;
					// Unlike the String.valueOf calls in other cases, this cast keeps null as null
					// and throws if index 2 holds a non-String; the slide case does the same.
					videoID = (String) mTaskParam.getParam(2);
					
					params.put("appVersion", Const.versionCode);
					params.put("deviceId", Const.deviceID);
					params.put("deviceType", Const.deviceType);
					params.put("osVersion", Const.osVersion);
					params.put("channelId", Const.channelID);
					params.put("userID", Const.userID);
					params.put("videoID", videoID);
				}	
				break;
				case iType_Task_EvalVideo:
				{
					URL_HTTP = URL_HTTP + URL_TYPE_EVALVIDEO;
					fileID = String.valueOf(mTaskParam.getParam(2));
					videoScore = String.valueOf(mTaskParam.getParam(3));
					
					params.put("appVersion", Const.versionCode);
					params.put("deviceId", Const.deviceID);
					params.put("deviceType", Const.deviceType);
					params.put("osVersion", Const.osVersion);
					params.put("channelId", Const.channelID);
					params.put("userID", Const.userID);
					params.put("fileID", fileID);
					params.put("videoScore", videoScore);
				}	
				break;
				case iType_Task_GetRelevantVideos:
				{
					URL_HTTP = URL_HTTP + URL_TYPE_RELEVANTVIDEOS;
					videoID = String.valueOf(mTaskParam.getParam(2));
					
					params.put("appVersion", Const.versionCode);
					params.put("deviceId", Const.deviceID);
					params.put("deviceType", Const.deviceType);
					params.put("osVersion", Const.osVersion);
					params.put("channelId", Const.channelID);
					params.put("userID", Const.userID);
					params.put("videoID", videoID);
				}
				break;
				case iType_Task_GetSlides:
				{
					URL_HTTP = URL_HTTP + URL_TYPE_SIDESDATA;
					slideType = (String) mTaskParam.getParam(2);

					params.put("appVersion", Const.versionCode);
					params.put("deviceId", Const.deviceID);
					params.put("deviceType", Const.deviceType);
					params.put("osVersion", Const.osVersion);
					params.put("channelId", Const.channelID);
					params.put("userID", Const.userID);
					params.put("slideType", slideType);
				}
				break;
			}
		 
		    return params;
	   }
	   
	   /**
	    * Sends the pairs as a UTF-8 form body through httpClient, so getHttpClient must have run
	    * first. A 200 stores the body in result, other statuses give DATA_ERROR, and any exception
	    * gives CONNECT_ERROR.
	    */
	   public int doPost(String path, List<NameValuePair> params)
	   {
		   int iState = RES_OK;
		   HttpPost httpRequest =new HttpPost(path);

		   try { 
			    httpRequest.setEntity(new UrlEncodedFormEntity(params, "utf-8")); 
			    HttpResponse httpResponse = httpClient.execute(httpRequest);   
			    int resposeCode =  httpResponse.getStatusLine().getStatusCode();

			    System.out.println("getResposeCode==========================>>" + resposeCode);
			    
			    if(resposeCode == HttpStatus.SC_OK)
			    {
				    result = EntityUtils.toString(httpResponse.getEntity());
			    }
			    else
			    {
			    	iState = DATA_ERROR;
			    }
		    } 
			catch (ClientProtocolException e) 
		    { 
		       e.printStackTrace();
		       iState = CONNECT_ERROR;
		    } 
			catch (IOException e) 
		    { 
		      e.printStackTrace(); 
		      iState = CONNECT_ERROR;
		    }
		    catch(Exception e)
		    {
		    	e.printStackTrace();
		    	iState = CONNECT_ERROR;
		    }
		    
		    return iState;
	   }
	   
	   /**
	    * Appends params as a query and sends a GET with httpClient. Each pair is written as
	    * &key=value with only the value URL-encoded, then the first & becomes ?. For example,
	    * {page=2, q=a b} becomes ?page=2&q=a+b, with pairs in HashMap order. A 200 stores the body
	    * in result. Any other status or exception gives CONNECT_ERROR and leaves result unchanged.
	    */
	   public int doGet(String path, Map params) throws UnsupportedEncodingException
	   {
		   int iState = RES_OK;
		   
		    String data = "";
		    for (Iterator iter = params.entrySet().iterator(); iter.hasNext();) 
		    {
			     Map.Entry element = (Map.Entry) iter.next();
			     Object strKey = element.getKey();
			     Object strObj = element.getValue();
			     data = data + "&" + strKey + "=" + URLEncoder.encode(String.valueOf(strObj), "UTF-8");
		    }
		    // An empty map leaves path untouched, so no bare ? is added.
		    if(!data.equals(""))
		    {
		     	// replaceFirst takes a regex, but & has no special meaning there, so only the
		     	// leading separator changes.
		     	data = data.replaceFirst("&", "?");
		     	path =  path + data;
		    }
		    
		    System.out.println("send xml ==="+ path);
		    
		    HttpGet httpRequest =new HttpGet(path);
		    try { 
		    	HttpResponse httpResponse = httpClient.execute(httpRequest); 
				    
		    	int resposeCode =  httpResponse.getStatusLine().getStatusCode();
		    	System.out.println("resposeCode ==========================" + resposeCode);
				if(resposeCode == HttpStatus.SC_OK)
		    	{
		    		result =EntityUtils.toString(httpResponse.getEntity());
		    		System.out.println("接收的数据:" + result) ;
		    	}
		    	else
		    	{
		    		iState = CONNECT_ERROR;
		    	}
			} 
			catch (ClientProtocolException e) 
			{  
					e.printStackTrace();
					iState = CONNECT_ERROR;
			} 
			catch (IOException e) 
			{  
					e.printStackTrace();
					iState = CONNECT_ERROR;
			}
			catch (Exception e) 
			{  
					e.printStackTrace();
					iState = CONNECT_ERROR;
			} 
		    
		    return iState;
	   }
	   
	
	   /**
	    * 下载更新安装包
	    */
	   public int openGetUpdateMethod(String strURL) {
			// Downloads the whole file at strURL into the app-private file Const.updateApkName;
			// MODE_PRIVATE replaces any earlier copy. A malformed URL, a missing or zero
			// Content-Length, or any I/O failure returns DATA_ERROR. A status other than 200 or
			// 206 returns CONNECT_ERROR. The finally block sets result to "OK" on every path, so a
			// later ParserXMLData finds it non-empty.
			int iState = RES_OK;
			try {
				URL myURL = null;
				HttpURLConnection conn = null;
				try {
					myURL = new URL(strURL);
				} catch (Exception e) {
					e.printStackTrace();
					return DATA_ERROR;
				}
				try {

					conn = (HttpURLConnection) myURL.openConnection();
					System.out.println("send url === "+strURL);
					

					conn.setReadTimeout(15 * 1000);
					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setUseCaches(false);
					conn.setRequestProperty("connection", "keep-alive");
					conn.setRequestMethod("GET");
					
					int responeCode=conn.getResponseCode();
					
					System.out.println("download   0000000000000000    ========= :" + responeCode);
					// 206 Partial Content is accepted as well, and its body is saved the same way.
					if (responeCode != HttpURLConnection.HTTP_OK
							&& responeCode != HttpURLConnection.HTTP_PARTIAL) {
						return CONNECT_ERROR;
					}
					DataInputStream mIs = null;
					if ( mIs == null)
						mIs = new DataInputStream(conn.getInputStream());
					// getContentLength returns -1 when the header is absent, which falls through
					// to DATA_ERROR. The whole body is held in one array of this size.
					int length = conn.getContentLength();
					System.out.println("download   11111111111111    ========= :" + length);
					if (length > 0) {
						byte[] buffer = new byte[length];
						FileOutputStream os = null;
						os = mContext.openFileOutput(Const.updateApkName, Context.MODE_PRIVATE);
						// readFully blocks until the buffer is full and throws EOFException if the
						// stream ends first; the catch below turns that into DATA_ERROR.
						mIs.readFully(buffer);
						os.write(buffer);
						os.close();
						mIs.close();
						return iState;
					}
					else
					{
						return DATA_ERROR;
					}

				} catch (Exception e) {
					e.printStackTrace();
					return DATA_ERROR;
				}

			} finally {
				result = "OK";
			}
		}

	   IApplication entity;
	   public Context mContext;
	   private  HttpParams httpParams;
	   private  HttpClient httpClient;
	   /**
	    * Set by HTTPConnect and read later by getXmlData and ParserXMLData.
	    */
	   private TaskParam mTaskParam;
	   private int mTaskType;
   
	   /**
	    * Holds the body of the last successful request, or "OK" after a download. It starts empty
	    * and is overwritten only on success, so an instance keeps its previous body if a later
	    * request fails.
	    */
	   String result="";

	   private static NetManager instance=null;
	   public static String HOST_HTTP = "api.video-service.example/mobile-api/";
	   public static final String PROTOCOL_HTTP = "http://";
	   /**错误码*/
	   public static final int RES_ERROR     = -1;/*错误*/
	   /**
	    * Status codes returned by the request and parse methods: zero means success and negatives
	    * mean failures.
	    */
	   public static final int RES_OK     = 0;/*正确*/
	   public static final int CONNECT_ERROR = -2;/*连接错误*/
	   public static final int DATA_ERROR = -3;/*解析错误*/
	   public static final int CANCEL_TASK = -4;/*取消任务*/
	   public static final int RES_CANCEL = -5;/*任务取消*/
	   
	   public static final int BUFFER_SIZE = 1024;


	   /**
	    * Computed once when the class loads, so assigning HOST_HTTP later does not change it;
	    * switching servers means assigning this field itself.
	    */
	   public static String URL_HEAD_HTTP = PROTOCOL_HTTP+HOST_HTTP;
	  
	   public static String URL_TYPE_LOGIN = "login.php";
	   public static String URL_TYPE_VIDEOLIST = "get_video_list.php";
	   public static String URL_TYPE_HOTKEYWORDS = "get_hot_keywords.php";
	   public static String URL_TYPE_SEARCH = "search.php";
	   public static String URL_TYPE_VIDEODETAILS = "get_video_details.php";
	   public static String URL_TYPE_EVALVIDEO = "eval_video.php";
	   public static String URL_TYPE_SIDESDATA = "get_slides.php";
	   public static String URL_TYPE_RELEVANTVIDEOS = "get_relevant_videos.php";
	   public static int currentTask =-1;
	   
	   public static boolean isReading = false;

	   /**
	    * Task type ids read from TaskParam index 0; getXmlData and ParserXMLData have no branch
	    * for 1009 or 1010.
	    */
	   public static final int iType_Task_Login = 1001;
	   public static final int iType_Task_GetVideoList = 1002;
	   public static final int iType_Task_GetHotKeywords = 1003;
	   public static final int iType_Task_Search = 1004;
	   public static final int iType_Task_GetVideoDetails = 1005;
	   public static final int iType_Task_EvalVideo = 1006;
	   public static final int iType_Task_GetRelevantVideos = 1007;
	   public static final int iType_Task_GetSlides = 1008;
	   public static final int iType_Task_UpdateApk = 1009;
	   public static final int iType_Task_SpecialImg = 1010;
	   public static final int iType_Task_ChannleList = 1011;
	   
	   /**
	    * Per-instance request URL, which getXmlData resets to the base and then extends with a
	    * script name.
	    */
	   public String URL_HTTP = URL_HEAD_HTTP;

}
