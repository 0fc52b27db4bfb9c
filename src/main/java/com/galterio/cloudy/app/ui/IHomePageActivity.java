/*
 * Home screen: a looping slideshow (a Gallery inside the list header) above a paged video list,
 * both backed by the local database and refreshed from the server through ServerTask. onCreate
 * restores the user id and saved page number from PushSharePreference, then loadData shows cached
 * slides and list rows, or requests slides when none are cached. taskComplete, the ServerTask
 * callback, branches on the shared static NetManager.currentTask, so a finished slides download
 * chains a video list request. Scrolling the loading footer into view at rest asks for the next
 * page, gated by iStopScroll and the "yes"/"no" scroll flag kept in preferences. Leaving through a
 * tab saves pageNumber so the next visit resumes from it.
 */
package com.galterio.cloudy.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.welderen.galterio.engine.util.container.DataEntity;
import com.welderen.galterio.engine.util.container.DataInterface;
import com.galterio.cloudy.app.R;
import com.galterio.cloudy.app.engine.data.PlayRecord;
import com.galterio.cloudy.app.engine.data.SlidesProtocol;
import com.galterio.cloudy.app.engine.data.TaskParam;
import com.galterio.cloudy.app.engine.data.VideoListProtocol;
import com.galterio.cloudy.app.engine.db.DBFactory;
import com.galterio.cloudy.app.engine.db.DBOperatorInterface;
import com.galterio.cloudy.app.engine.net.NetManager;
import com.galterio.cloudy.app.engine.net.ProcessNotifyInterface;
import com.galterio.cloudy.app.engine.net.ServerTask;
import com.galterio.cloudy.app.engine.tools.Const;
import com.galterio.cloudy.app.engine.tools.IUtil;
import com.galterio.cloudy.app.engine.tools.ImageListAdapter;
import com.galterio.cloudy.app.engine.tools.PushSharePreference;
import com.galterio.cloudy.app.engine.tools.SlidesImageLoader;
import com.galterio.cloudy.app.ui.component.VideoListSerializable;

import java.util.List;
import java.util.Timer;

public class IHomePageActivity extends Activity implements ProcessNotifyInterface,View.OnClickListener, AbsListView.OnScrollListener {
	/* Tab菜单 */
	Button btn_Tab1,btn_Tab2,btn_Tab3,btn_Tab4,btn_Tab5;
	ListView mListView;
	/**
	 * Inflated slideshow frame added as the list's non-selectable header, so it takes list
	 * position 0 and real rows start at 1.
	 */
	FrameLayout mContainer;
	
	ImageListAdapter mAdapter;
	
	Context mContext;
	
	 /**
     * 首页滚动图片
     */
	LinearLayout mPageControl;
    private Gallery mGallery = null;
	/**
	 * True while a next-page request is pending, and left true after an empty page;
	 * onScrollStateChanged does nothing at all while it is set.
	 */
	private boolean iStopScroll = false;
	Timer mTimer;
	LinearLayout mPageTitleControl;
	
    /**
     * Slide count from the last loadSlidesData call; sets how many title views and page dots
     * generatePageControl draws.
     */
    int mFlipperlength;
    String[] mSlidesTextTitle;
    LinearLayout image_focus_info;
    LinearLayout switcherbtn_container;
    
    /**首页列表*/
    private PushSharePreference preference;
    /**
     * Last list page requested; restored from preferences in onCreate, incremented before each
     * scroll request and decremented again if that request fails.
     */
    int pageNumber=1;
    /**
     * Starts as a large Gallery position, well inside the Integer.MAX_VALUE item count of
     * ImageAdapter, so there are many items on both sides; onItemSelected then replaces it with
     * the position modulo the slide count, e.g. 700000000 % 4 = 0.
     */
    int flipperIndex = 700000000;
    
    /**
     * Adapter index of the last visible row, header and footer included; written by onScroll and
     * compared in onScrollStateChanged.
     */
    int lastItem = 0;
    LinearLayout loadingLayout;
    ProgressBar progressBar;
	int mProgressStatus=0;
	
	
	/*滚动图片加载器*/
	SlidesImageLoader mConverImageLoader;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_homepage_scroll);
		mContext = this;
		/* 首页列表 */
		preference = new PushSharePreference(this);
		// Const.userID is a shared static; it must be set here because loadData checks it before
		// loading anything.
		Const.userID = preference.getUserid();
		// Integer.parseInt throws NumberFormatException if the stored page string is not a decimal
		// integer.
		pageNumber = Integer.parseInt(preference.getHomeCurrentPage());
		
		IApplication.getInstance().setCurrentTabType(IApplication.TAB_HOME);
		
		initParam();
		loadData();
		MobclickAgent.setReportPolicy(0);
	}
	
	private void initParam() {
               
        // Inflated without a parent so it can be handed to the ListView as a header below.
        mContainer = (FrameLayout)LayoutInflater.from(mContext).inflate(R.layout.imageswithcer, null);
        mGallery = (Gallery) mContainer.findViewById(R.id.gallery);
	
		mListView = (ListView)findViewById(R.id.homepage_listview);
		switcherbtn_container = (LinearLayout)mContainer.findViewById(R.id.switcherbtn_container);
		image_focus_info = (LinearLayout)mContainer.findViewById(R.id.image_focus_info);
		// Passing false makes the header unselectable, but it still occupies position 0, which is
		// why ListViewItemClickListener reads position-1.
		mListView.addHeaderView(mContainer,null,false);
		
		btn_Tab1= (Button) findViewById(R.id.tv_tab1);
		btn_Tab2 = (Button) findViewById(R.id.tv_tab2);
		btn_Tab3 = (Button) findViewById(R.id.tv_tab3);
		btn_Tab4 = (Button) findViewById(R.id.tv_tab4);
		btn_Tab5 = (Button) findViewById(R.id.tv_tab5);
		
		btn_Tab1.setOnClickListener(this);
		btn_Tab2.setOnClickListener(this);
		btn_Tab3.setOnClickListener(this);
		btn_Tab4.setOnClickListener(this);
		btn_Tab5.setOnClickListener(this);
		
		btn_Tab1.setOnClickListener(this);
		btn_Tab2.setOnClickListener(this);
		btn_Tab3.setOnClickListener(this);
		btn_Tab4.setOnClickListener(this);
		btn_Tab5.setOnClickListener(this);
		
		btn_Tab1.setSelected(true);
		
		// Loads the slideshow images; its thread is stopped in onDestroy.
		mConverImageLoader = new SlidesImageLoader(this);
		
	}
	
	private void loadData() {
		
		// Without a user id only a toast is shown: no footer, no cached data and no server
		// request.
		if(TextUtils.isEmpty(Const.userID)){
			
			IUtil.showToastHint(mContext, "user id为空!");
			
		}else{
			
			// Adds the loading footer and scroll listener before any data is set; on older Android
			// versions footers must be added before setAdapter.
			loadScrollView();
			
				DBOperatorInterface db = DBFactory.NewDbOperator(mContext);
				List<SlidesProtocol> slidesEntigy = db.getSlidesListData();
				List<VideoListProtocol> videoList = db.getVideoListData();
				db.close();
				
				//首先加载数据库
				if((slidesEntigy!=null)&&(slidesEntigy.size()!=0)){
						
						loadSlidesData();
				}else{
					
						TaskParam taskInfo = new TaskParam();
						// taskComplete decides what a reply was by reading this shared static, so
						// it must be set before execute.
						NetManager.currentTask =NetManager.iType_Task_GetSlides;//首页滚动图片
						taskInfo.addParam(NetManager.currentTask);
						taskInfo.addParam(0);
						taskInfo.addParam("home");
						new ServerTask(this,this,false).execute(taskInfo);
						
				}
				if((videoList!=null)&&(videoList.size()!=0)){
					loadVideoListData(videoList);
				}
		}
	}

	@Override
	public void onClick(View view){
		Intent intent;
		
		switch(view.getId()){
        case R.id.tv_tab2 :
        	// Saves the current page so onCreate resumes from it when home is reopened; the home
        	// tab itself has no case and does nothing.
        	preference.saveHomeCurrentPage(String.valueOf(pageNumber));
            intent = new Intent(mContext,IChannelActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            break;
        case R.id.tv_tab3 :
        	preference.saveHomeCurrentPage(String.valueOf(pageNumber));
            intent = new Intent(mContext,ISearchAcitivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            break;
        case R.id.tv_tab4 :
        	preference.saveHomeCurrentPage(String.valueOf(pageNumber));
            intent = new Intent(mContext,IDownloadActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            break;
        case R.id.tv_tab5 :
        	preference.saveHomeCurrentPage(String.valueOf(pageNumber));
            intent = new Intent(mContext,IOthersActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
           break;
		}
	}
	
	
	
	 /**
     * 加入loading页面
     */
	private void loadScrollView(){
		// Footer shown while a page loads: a progress bar with a "加载中..." label, hidden until
		// onScrollStateChanged sends a request.
		LinearLayout searchLayout = new LinearLayout(this);
		searchLayout.setOrientation(LinearLayout.HORIZONTAL);
		progressBar = new ProgressBar(this);
		progressBar.setPadding(0, 0, 15, 0);
		searchLayout.addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		TextView textView = new TextView(this);
		textView.setText("加载中...");
		textView.setTextColor(Color.WHITE);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		searchLayout.addView(textView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		searchLayout.setGravity(Gravity.CENTER);

		loadingLayout = new LinearLayout(this);
		loadingLayout.addView(searchLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		loadingLayout.setGravity(Gravity.CENTER);
		loadingLayout.setVisibility(View.GONE);
		registerForContextMenu(mListView);
		mListView.setItemsCanFocus(true);
		// The footer counts in the list adapter's item count, so the last adapter index is the
		// footer itself.
		mListView.addFooterView(loadingLayout, null, true);
		loadingLayout.setFocusable(true);
		loadingLayout.setClickable(true);
		mListView.setOnScrollListener(this);
	}
	
	 /**
     * scrollView滑动
     */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
		System.out.println("firstVisibleItem="+firstVisibleItem);
		System.out.println("visibleItemCount="+visibleItemCount);
		System.out.println("totalItemCount="+totalItemCount);
		// Example: first visible 8 and 5 rows visible gives 12; with a header, 11 rows and a
		// footer the count is 13, so 12 equals 13 - 1 and the footer is on screen.
		lastItem = firstVisibleItem + visibleItemCount - 1;
		System.out.println("lastItem:"+lastItem);
		
	}
	
	 
    /**
     * scrollView滑动状态改变
     */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(!iStopScroll){
			System.out.println("lastItem == mListView.getAdapter().getCount() - 1  ==================="+(lastItem == mListView.getAdapter().getCount() - 1));
			// A page is requested only when the footer is visible, the list has come to rest and
			// the stored flag is "yes"; getAdapter() here is the wrapper that counts header and
			// footer.
			if (lastItem == mListView.getAdapter().getCount() - 1 && scrollState == SCROLL_STATE_IDLE && "yes".equals(preference.getScrollOrNot())) {
				// Blocks further page requests until taskComplete resets it after a failure or a
				// non-empty page with "yes". After an empty page it stays true and paging stops.
				iStopScroll = true;
			    // Incremented before the request so the task asks for the next page; taskComplete
			    // rolls it back on failure.
			    pageNumber++;
			    loadingLayout.setVisibility(View.VISIBLE);
			    //构造task
				TaskParam taskInfo = new TaskParam();
				NetManager.currentTask = NetManager.iType_Task_GetVideoList; //首页列表
				taskInfo.addParam(NetManager.currentTask);
				taskInfo.addParam(0);
				taskInfo.addParam(pageNumber);
				new ServerTask(this,this,false).execute(taskInfo);
				
			} else if("no".equals(preference.getScrollOrNot())){
                //来到这说明，不能再加载更多了
				mListView.removeFooterView(loadingLayout);
		    }
			
		}
		
	}
	
	
	/**
     * 退出应用
     */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retVal = true;
		
		// A single back press quits the whole app through IUtil.quitApp and returns true to
		// consume the key; other keys, or repeats, go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			IUtil.quitApp(mContext);
		} else {
			retVal = super.onKeyDown(keyCode, event);
		}
		
		return retVal;
	}

	/**
	 * 销毁事件
	 */
	public void onDestroy(){
		super.onDestroy();
		
		// Both image loaders run their own threads and are stopped here; mAdapter is null if no
		// list data was ever loaded, hence the check.
		if(mConverImageLoader!=null){
			mConverImageLoader.stopThread();
		}
		
		if(mAdapter != null){
			mAdapter.imageLoader.stopThread();
		}
		
		if(mTimer!=null){
			mTimer.cancel();
		}
	}
	
	/*统计日志*/
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	/*统计日志*/
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
     * 获得滚动图片
     */
	private void loadSlidesData() {
			
		   // Re-reads slides from the database rather than taking a list, so callers must have
		   // stored them first; both callers only reach here when the table is non-empty, and a
		   // count of zero would make every position % mlength throw.
		   mContainer.setVisibility(View.VISIBLE);
		
		   DBOperatorInterface db = DBFactory.NewDbOperator(mContext);
		   final List<SlidesProtocol> slidesEntigy = db.getSlidesListData();
		   db.close();
		   final int mlength=slidesEntigy.size();
		   mFlipperlength=mlength;
		   mSlidesTextTitle = new String[mFlipperlength];
		   
		   for(int i=0;i<mFlipperlength;i++){
			   // Titles are filled only for slides with an icon URL; the rest stay null and show
			   // as empty text views.
			   if(!TextUtils.isEmpty(slidesEntigy.get(i).videoIconURL))
				   mSlidesTextTitle[i]=slidesEntigy.get(i).videoName;
		   }
		   
	 	   mGallery.setAdapter(new ImageAdapter(slidesEntigy));
	 	   mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
						// Maps the virtual Gallery position back to a slide index, e.g. position
						// 700000001 with 4 slides gives 1, then redraws the titles and dots.
						flipperIndex = position % mlength;
						generatePageControl();
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {}
	 	   });
	 	   mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						
							 // Re-reads slides from the database on each click and indexes them
							 // with the count captured when the gallery was built; slides with an
							 // empty play URL do nothing, others are packed into a DataEntity,
							 // saved as a play record and passed to NewVideoPlayerActivity.
							 DBOperatorInterface db = DBFactory.NewDbOperator(mContext);
			    			 List<SlidesProtocol> slidesList = db.getSlidesListData();
						     db.close();
						     int length = slidesList == null ? 0 : slidesList.size();
							  if (slidesList != null && length != 0) {
									if(!IUtil.isNullOrEmpty((slidesList.get(position % mlength).videoBaseURL).trim())){
										Intent intent = new Intent();
										VideoListSerializable vs = new VideoListSerializable();
										DataInterface data = DataEntity.newInstance();
										data.put("Title", slidesList.get(position % mlength).videoName);
										data.put("playURL", slidesList.get(position % mlength).videoBaseURL);
										data.put("videoIconURL", slidesList.get(position % mlength).videoIconURL);
										vs.setDataInterface(data);
										//保存播放电影对象（播放记录）
										savePlayRecord(data);
										intent.putExtra("VideoData", vs);
										intent.setClass(mContext, NewVideoPlayerActivity.class);
										startActivity(intent);
									}
							  }
					}
	 	   });
	 	   //触摸下能长按
	 	   mGallery.setLongClickable(true);
	 	   // Starts the gallery at the large initial position inside the endless adapter.
	 	   mGallery.setSelection(flipperIndex);
	 	   // Draws the title and dot rows now; onItemSelected redraws them on each later
	 	   // selection.
	 	   generatePageControl();
	  
	  }
	
	/***
	 * 保存用户点击的电影资源(播放记录)
	 * @param data
	 */
	private void savePlayRecord(DataInterface data){
		// Copies the three keys the slide click put into the DataInterface into a PlayRecord and
		// saves it with its own database connection, closed afterwards.
		PlayRecord playRecord = new PlayRecord();
		playRecord.videoName = data.getString("Title");
		playRecord.playUrl = data.getString("playURL"); 
		playRecord.videoIconUrl=data.getString("videoIconURL");
		DBOperatorInterface db = DBFactory.NewDbOperator(mContext);
        db.saveEntity(playRecord);
        db.close();
	}
   /**
    * 显示滚动图片小圆点
    */
	private void generatePageControl() {
		
		// Rebuilds both rows from scratch on each call: one text view per slide, and only the one
		// at flipperIndex gets its title, in bold white 18sp, so a single title shows.
		image_focus_info.removeAllViews();
		
		if((mSlidesTextTitle!=null)&&(mSlidesTextTitle.length!=0)){
			for(int i=0 ;i<mFlipperlength; i++){
				  TextView textView=new TextView(this);
				  if(flipperIndex==i){
					  textView.setText(mSlidesTextTitle[i]);  
					  textView.setTextColor(Color.WHITE);
					  textView.setTextSize(18);
					  textView.getPaint().setFakeBoldText(true);
				  }
				  image_focus_info.addView(textView);
			}
		}
		switcherbtn_container.removeAllViews();
		// One dot per slide, focused only at flipperIndex; e.g. 4 slides with index 2 gives dots
		// 0, 1 and 3 plain and dot 2 focused.
		for(int j=0;j<mFlipperlength;j++){
			ImageView imageView = new ImageView(this);
			if(flipperIndex==j){
				imageView.setImageResource(R.drawable.page_indicator_focused);  
			}else{
				imageView.setImageResource(R.drawable.page_indicator);  
			}
			switcherbtn_container.addView(imageView);
		}
	}

    	/**
    	 * Always returns 0; setProcessText below ignores progress text.
    	 */
    	@Override
    	public int getTaskCompleteResult() {
    		return 0;
    	}
    	
    	@Override
    	public void setProcessText(String str) {
    	}

    	@Override
    	public void taskComplete(int result) {
    		// Codes -1 to -5 are failures. The alert is shown and no follow-up request is made; a
    		// failed next page is given back, so the next scroll to the end asks for it again.
    		if (result==NetManager.RES_ERROR||result==NetManager.CONNECT_ERROR||result == NetManager.DATA_ERROR||result == NetManager.CANCEL_TASK
    				||result == NetManager.RES_CANCEL) {
    			// 请求失败
    			IUtil.showAlertView(mContext,mContext.getString(R.string.alert_connect_error));
    			// iStopScroll is only true during a scroll-triggered page request, so this
    			// rollback applies to list paging and not to the slides request.
    			if (iStopScroll) {
    				iStopScroll = false;
    				pageNumber--;
    				loadingLayout.setVisibility(View.GONE);
    			}
    		} else {
    			   // On success the reply type is the task set last before execute, either in
    			   // loadData, onScrollStateChanged or the chained request below.
    			   if(NetManager.currentTask==NetManager.iType_Task_GetSlides){
    				   
    				    DBOperatorInterface db = DBFactory.NewDbOperator(mContext);
    	    			List<SlidesProtocol> slidesEntigy = db.getSlidesListData();
    	    			db.close();
    	    			if((slidesEntigy!=null)&&(slidesEntigy.size()!=0)){
    	    				   // The first slide row's result field holds the server status: "1"
    	    				   // builds the header, "0" shows a server-error toast, and any other
    	    				   // value does neither.
    	    				   if((!TextUtils.isEmpty(slidesEntigy.get(0).result))&&"1".equals(slidesEntigy.get(0).result)){
							  	  loadSlidesData(); 
    	    				   } else
    	    				   if((!TextUtils.isEmpty(slidesEntigy.get(0).result))&&"0".equals(slidesEntigy.get(0).result)){
    	    					   
    	    						IUtil.showToastHint(mContext,mContext.getString(R.string.alert_connectserver_error));
    	    			       }
												
    	    			}else{
    	    				
    	    				// No slides stored: the header is hidden rather than left empty.
    	    				mContainer.setVisibility(View.GONE);
    	    				
    	    			}
    	    			
    					//读取当前用户视频列表
        				TaskParam taskInfo = new TaskParam();
        				// The list request is chained whether or not slides were usable, using the
        				// pageNumber restored in onCreate.
        				NetManager.currentTask =NetManager.iType_Task_GetVideoList;//首页列表
        				taskInfo.addParam(NetManager.currentTask);
        				taskInfo.addParam(0);
        				taskInfo.addParam(pageNumber);
        				new ServerTask(this,this,true).execute(taskInfo);
        					
												
    			   }else
    			   if(NetManager.currentTask==NetManager.iType_Task_GetVideoList){
    				   
    				   DBOperatorInterface db = DBFactory.NewDbOperator(mContext);
    				   List<VideoListProtocol> videoList = db.getVideoListData();
    				   db.close();
    				   // The database now holds the list, so the whole table is rebuilt into the
    				   // adapter, not just the new page.
    				   if((videoList!=null)&&(videoList.size()!=0)){
    					   
    					   loadVideoListData(videoList);
    					   // "no" removes the footer so no further page can be triggered; "yes"
    					   // clears iStopScroll to allow the next page; any other value leaves
    					   // iStopScroll as it was.
    					   if("no".equals(preference.getScrollOrNot())){
                               mListView.removeFooterView(loadingLayout);
                           }else if("yes".equals(preference.getScrollOrNot())){
                        	   iStopScroll = false;
                           }
    				   }else{
    					 //来到这说明，不能再加载更多了
    					 mListView.setVisibility(View.INVISIBLE);
    					 // An empty table after a list reply hides the whole list and only shows a
    					 // toast.
    					 IUtil.showToastHint(mContext, "无更新数据返回!");
    				   }
    			   }
    		}
    	}
    	
    	/**
    	 * 显示电影列表统计Adapter.
    	 * @param videoList 电影列表
    	 * */
    	private void loadVideoListData(List<VideoListProtocol> videoList){
    		  // Builds six parallel arrays, one entry per row, substituting "暂无数据" for each
    		  // missing field, "3.0" for a missing rating, and prefixing actors with "主演: ".
    		  int length=videoList.size();
    		  String[] mTitle=new String[length];
    		  String[] rationBarLevel=new String[length];
    		  String[] actors=new String[length];
    		  String[] score=new String[length];
    		  String[] details=new String[length];
    		  String[] url = new String[length];
    		  
    	        for (int i = 0; i < length; i++) {
    	            if(!IUtil.isNullOrEmpty(videoList.get(i).videoName)){
    	            	mTitle[i] = videoList.get(i).videoName;
    	            }else{
    	            	mTitle[i] = "暂无数据";
    	            }
    	           if(!IUtil.isNullOrEmpty(videoList.get(i).videoLevel)){
    	            	rationBarLevel[i] = videoList.get(i).videoLevel;
    	            }else{
    	            	rationBarLevel[i] = "3.0";
    	            }
    	           if(!IUtil.isNullOrEmpty(videoList.get(i).videoScore)){
    	            	score[i] = videoList.get(i).videoScore;
    	            }else{
    	            	score[i] = "暂无数据";
    	            }
    	           if(!IUtil.isNullOrEmpty(videoList.get(i).videoActors)){
    	            	actors[i] = "主演: "+videoList.get(i).videoActors;
    	            }else{
    	            	actors[i] = "暂无数据";
    	            }
    	            if(!IUtil.isNullOrEmpty(videoList.get(i).videoDescp)){
    	            	details[i] = videoList.get(i).videoDescp;
    	            }else{
    	            	details[i] = "暂无数据";
    	            }
    	            if(!IUtil.isNullOrEmpty(videoList.get(i).videoIconUrl)){
    	            	url[i] = videoList.get(i).videoIconUrl;
    	            }else{
    	            	url[i] = "暂无数据";
    	            }
    	            
    	            // The adapter and the row click listener are created once, while mAdapter is
    	            // null; later calls clear the image cache, swap the arrays into the existing
    	            // adapter and notify the list.
    	            if(mAdapter == null){
    	            	mAdapter = new ImageListAdapter(this, mTitle, rationBarLevel, score, actors, details, url);
    	            	mAdapter.imageLoader.clearCache();
    	            	mListView.setAdapter(mAdapter);
    	            	mListView.setOnItemClickListener(new ListViewItemClickListener());
    	            	
    	            }else{
    	            	mAdapter.imageLoader.clearCache();	
    	            	mAdapter.setResourceData(mTitle, rationBarLevel, score, actors, details, url);
    	            	System.out.println("adapter ==========================: 11111111111111111111111111111");
    	            	mAdapter.notifyDataSetChanged();
    	            }
    	            
    	            // Makes the list visible again, which undoes the INVISIBLE set in taskComplete
    	            // when a list reply is empty.
    	            mListView.setVisibility(View.VISIBLE);
    	        }
                
    	}
    	
    	
    	
    	/**
    	 * ListView点击事件
    	 * */
    	class ListViewItemClickListener implements AdapterView.OnItemClickListener{
    		@Override
    		public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
    			    // Reads the list from the database on each click and uses position-1 because
    			    // the slideshow header holds position 0; rows with an empty video id do
    			    // nothing.
    			    DBOperatorInterface db = DBFactory.NewDbOperator(mContext);
					List<VideoListProtocol> videoList = db.getVideoListData();
					db.close();
					int length = videoList == null ? 0 : videoList.size();
					if (videoList != null && length != 0) {
						if(!IUtil.isNullOrEmpty((videoList.get(position-1).videoID).trim())){
							// Before opening the details screen the stored scroll flag is cleared
							// and the current page saved, so home resumes from that page.
							preference.removeScrollOrNot();
							preference.saveHomeCurrentPage(String.valueOf(pageNumber));
							Intent intent = new Intent(mContext,IDetailsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("videoitem",videoList.get(position-1));
							intent.putExtras(bundle);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					}
    		}
    	}

    	
    	/**
    	 * 滚动图片适配器
    	 * */
    		class ImageAdapter extends BaseAdapter {
    			/**
    			 * Slides shown by the gallery; every position is wrapped onto this list in
    			 * getView.
    			 */
    			private List<SlidesProtocol> mSlides=null;
    			public ImageAdapter(List<SlidesProtocol> slides) {
    				mSlides=slides;
    				
    			}
    			@Override
    			public int getCount() {
    				// Reports Integer.MAX_VALUE items so the gallery can be flung without reaching
    				// an end; getView maps each position onto the real slides with modulo.
    				return 
    				    Integer.MAX_VALUE;
    			}
    		    @Override
    			public Object getItem(int position) {
    			   return mSlides.get(position);
    			}
    			@Override
    			public long getItemId(int position) {
    				return position;
    			}

    			public View getView(int position, View convertView, ViewGroup parent) {
    				ImageView imageView;
    				// Builds a fresh image view on every call, with the default slide background
    				// showing until an image loads.
    				imageView = new ImageView(mContext);
    				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    				Gallery.LayoutParams layoutParamsImg = new Gallery.LayoutParams(
    		                Gallery.LayoutParams.FILL_PARENT,
    		                Gallery.LayoutParams.FILL_PARENT);
    				imageView.setLayoutParams(layoutParamsImg);
    				imageView.setBackgroundResource(R.drawable.scrollviewdefault);
    				// A negative position is shifted up by the slide count before the modulo; e.g.
    				// with 3 slides position 1000001 maps to 1000001 % 3 = 2.
    				if(position< 0){
    					position+= mSlides.size();
    				}	
    				if(!TextUtils.isEmpty(mSlides.get(position % mSlides.size()).videoIconURL)){
    					
    					// The view is tagged with its URL before DisplayImage is called; slides
    					// without an icon URL keep only the default background.
    					imageView.setTag(mSlides.get(position % mSlides.size()).videoIconURL);
    					
    					mConverImageLoader.DisplayImage(mSlides.get(position % mSlides.size()).videoIconURL, 
				    			IHomePageActivity.this, imageView);
    					
    				}
    		  
    				return imageView;
    			}
    		}
}
