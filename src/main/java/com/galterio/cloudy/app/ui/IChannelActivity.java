/*
 * Shows a paged list of videos filtered by a type (all, tv, movie), a sort label and a tag. Each
 * selection is served from the local database when rows are cached, and fetched from the server
 * through a ServerTask when they are not. The server reports back to taskComplete, which rereads
 * the database and refreshes the adapter. Scrolling to the bottom asks for the next page when the
 * preference scroll flag reads "yes". iStopScroll blocks further page requests until the running
 * one finishes. Bottom tabs save the page and switch screens, and a bound image-load service
 * triggers adapter refreshes through a static Handler.
 */
package com.galterio.cloudy.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welderen.galterio.engine.util.http.AsyncImageLoader;
import com.galterio.cloudy.app.R;
import com.galterio.cloudy.app.engine.data.TaskParam;
import com.galterio.cloudy.app.engine.data.VideoListProtocol;
import com.galterio.cloudy.app.engine.db.DBFactory;
import com.galterio.cloudy.app.engine.db.DBOperatorInterface;
import com.galterio.cloudy.app.engine.net.NetManager;
import com.galterio.cloudy.app.engine.net.ProcessNotifyInterface;
import com.galterio.cloudy.app.engine.net.ServerTask;
import com.galterio.cloudy.app.engine.service.ImageLoadService;
import com.galterio.cloudy.app.engine.service.ServiceConnect;
import com.galterio.cloudy.app.engine.tools.Chanlle_PushSharePreference;
import com.galterio.cloudy.app.engine.tools.Const;
import com.galterio.cloudy.app.engine.tools.IUtil;
import com.galterio.cloudy.app.ui.VideoListAdapter.ScrollListener;

import java.util.List;

/**
 * ServerTask calls back through ProcessNotifyInterface, and VideoListAdapter polls isScroll()
 * through ScrollListener.
 */
public class IChannelActivity extends Activity implements ProcessNotifyInterface,OnClickListener,OnScrollListener,ScrollListener{
	private ListView listView;
	Context mContext;
	private Chanlle_PushSharePreference preference;
	/**
	 * True while the list is being dragged or flung, false once it is idle; the adapter reads it
	 * through isScroll().
	 */
	private boolean isScroll = false;
	private Button film;
	private Button tv;
	private Button all;
	private Button channl_new;
	private Button channl_good;
	private Button channl_hot;
	private Button channl_premiere;
	private ServiceConnect mServiceConnect = null;
	/**
	 * Set when a next-page request starts and cleared in taskComplete; while it is true,
	 * onScrollStateChanged issues no further page requests.
	 */
	private boolean iStopScroll =false;
	private ChannlOnListener listener;
	boolean iGetMore;
	/**
	 * Position of the last visible row, updated in onScroll and compared against the adapter count
	 * to detect the bottom.
	 */
	int lastItem = 0;
	int mProgressStatus = 0;
	int totalSize = 0;
	/**
	 * Page counter for the current selection, reloaded from the preference in loadData and
	 * advanced by one for each bottom-of-list request.
	 */
	int pageNumber = 1;
	/**
	 * The type, sort and tag below are sent to the server, and type plus sort is the key for the
	 * database rows and the saved page number.
	 */
	private String seleSelfType = "";
	private String selevideoSort = "";
	private String selevideoTag = "";
	private VideoListAdapter mAdapter = null;
	int visibleItem = 0;
	TextView tv_Tab1,tv_Tab2,tv_Tab3,tv_Tab4,tv_Tab5;
	LinearLayout loadingLayout;
	ProgressBar progressBar;
	 @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        setContentView(R.layout.channl);
        mContext = this;
        //get the user id and current page from preference
        preference = new Chanlle_PushSharePreference(this);
        // Stored globally; loadData refuses to load anything while this is empty.
        Const.userID = preference.getUserid();
        // Integer.parseInt throws NumberFormatException if the stored page isn't a decimal
        // integer.
        pageNumber =Integer.parseInt(preference.getHomeCurrentPage());
        IApplication.getInstance().setCurrentTabType(IApplication.TAB_CHANNEL);

        // Runs before any adapter exists, so a refresh arriving early finds mAdapter null and is
        // skipped.
        init();

        film = (Button)findViewById(R.id.film);
        tv = (Button)findViewById(R.id.teleplay);
        all = (Button)findViewById(R.id.all);
        // Matches the initial seleSelfType "all" set at the end of onCreate.
        all.setSelected(true);
        all.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		//点击后判断当前是否选中且不做处理
        		if(!v.isSelected()){
	        		film.setSelected(false);
	        		all.setSelected(true);
	        		tv.setSelected(false);
					//列表排序重置为最新
					setButtonSele_new();
	        		seleSelfType = "all";
					selevideoSort = "最新";
					selevideoTag = "all";
					loadData(seleSelfType, selevideoSort, selevideoTag);
					// Scrolls back to the top so the new list isn't shown at the old offset.
					listView.setSelection(0);
        		}
        	}
        });
        tv.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if(!v.isSelected()){
	        		film.setSelected(false);
	        		all.setSelected(false);
	        		tv.setSelected(true);
					setButtonSele_new();
	        		seleSelfType = "tv";
					selevideoSort = "最新";
					selevideoTag = "all";
					loadData(seleSelfType,selevideoSort,selevideoTag);
					listView.setSelection(0);
        		}
        	}
        });
        film.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if(!v.isSelected()){
	        		film.setSelected(true);
	        		all.setSelected(false);
	        		tv.setSelected(false);
					setButtonSele_new();
	        		seleSelfType ="movie";
					selevideoSort = "最新";
					selevideoTag = "all";
					loadData(seleSelfType, selevideoSort,selevideoTag);
					listView.setSelection(0);
        		}
        	}
        });

        channl_new = (Button)findViewById(R.id.channl_new);
        channl_good = (Button)findViewById(R.id.channl_good);
        channl_hot = (Button)findViewById(R.id.channl_hot);
        channl_premiere = (Button)findViewById(R.id.channl_premiere);
        // One listener is shared by the four sort buttons and tells them apart by identity.
        listener = new ChannlOnListener();
        channl_new.setOnClickListener(listener);
        channl_good.setOnClickListener(listener);
        channl_hot.setOnClickListener(listener);
        channl_premiere.setOnClickListener(listener);

        // 初始化ListView
        listView = (ListView) findViewById(R.id.result_list);
        // Both must run after listView is found above, because loadScrollView registers its footer
        // and scroll listener on it.
        initParam();
        loadScrollView();
        // Initial state: type "all", sort channl_new, tag "all".
        channl_new.setSelected(true);
        seleSelfType = "all";
        selevideoSort = "最新";
        selevideoTag = "all";
        loadData(seleSelfType, selevideoSort, selevideoTag);
	 }
	 private void setButtonSele_new(){
//		 设置最新按钮选中
		 channl_new.setSelected(true);
		 channl_good.setSelected(false);
		 channl_hot.setSelected(false);
		 channl_premiere.setSelected(false);
	 }
	 /**
	  * 初始化 滚动bar
	  */
	 private void loadScrollView(){
	        // Builds the footer row: a spinner and a white text, centred inside loadingLayout and
	        // hidden until a page request starts.
	        LinearLayout searchLayout = new LinearLayout(this);
	        searchLayout.setOrientation(LinearLayout.HORIZONTAL);

	        progressBar = new ProgressBar(this);
	        progressBar.setPadding(0, 0, 15, 0);
	        searchLayout.addView(progressBar,new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.WRAP_CONTENT,
	                LinearLayout.LayoutParams.WRAP_CONTENT));

	        TextView textView = new TextView(this);
	        textView.setText("加载中...");
	        textView.setTextColor(Color.WHITE);
	        textView.setGravity(Gravity.CENTER_VERTICAL);
	        searchLayout.addView(textView,new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.FILL_PARENT,
	                LinearLayout.LayoutParams.FILL_PARENT));
	        searchLayout.setGravity(Gravity.CENTER);
	        loadingLayout = new LinearLayout(this);
	        loadingLayout.addView(searchLayout,new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.WRAP_CONTENT,
	                LinearLayout.LayoutParams.WRAP_CONTENT));
	        loadingLayout.setGravity(Gravity.CENTER);
	        loadingLayout.setVisibility(View.GONE);
	        registerForContextMenu(listView);
	        listView.setItemsCanFocus(true);
	        // Added before loadVideoListData first calls setAdapter; on older Android versions
	        // footers could only be added before setAdapter.
	        listView.addFooterView(loadingLayout,null,true);
	        loadingLayout.setFocusable(true);
	        loadingLayout.setClickable(true);
	        listView.setOnScrollListener(this);
	 }
	 /**
	     * 根据搜索条件返回搜索列表
	     */
	    private void loadData(String type, String Sort, String tag){
	    	if(!TextUtils.isEmpty(Const.userID)){
	    		// The footer may have been removed after a "no" scroll flag, so it is re-added to
	    		// let the new selection page again.
	    		if(listView.getFooterViewsCount()<=0){
	    			listView.addFooterView(loadingLayout);
	    		}
	    		// Each type+sort pair keeps its own saved page; the tag isn't part of the key.
	    		pageNumber = Integer.parseInt(preference.getCurrentPage(type+Sort));
	    		// Clears the scroll flag so a value left by the previous selection doesn't decide
	    		// paging for this one.
	    		preference.removeScrollOrNot();
	    		DBOperatorInterface db=DBFactory.NewDbOperator(mContext);
	    		// A cache hit fills the list without any network call; an empty or null result
	    		// falls through to a server request.
	    		List<VideoListProtocol> videoList = db.getChanlleListData(type,Sort);
	    		db.close();
        		if(videoList!=null && videoList.size()!=0){
        			loadVideoListData(videoList);
        			iGetMore = true;
        		}else{
        			// A miss always asks for page 1, whatever page number was saved for this key.
        			initChannle(type,Sort,tag,1);
        		}
	    	}else{
	    		IUtil.showToastHint(mContext, "user id为空!");
	    	}
	    }
		/**
		 * 将频道数据填充到列表中
		 */
		private void loadVideoListData(List<VideoListProtocol> videoList){
			// totalSize is compared with the row count to set iGetMore.
			int length = videoList.size();
			if(totalSize !=length){
				iGetMore = true;
			}else{
				iGetMore = false;
			}
			// Parallel arrays in which index i holds the same video in every array, as the adapter
			// expects.
			String[] mTitle = new String[length];
			String[] rationBarLevel = new String[length];
			String[] actors  = new String[length];
			String[] score = new String[length];
			String[] details = new String[length];
			String[] url = new String[length];

	        for(int i=0;i<length;i++){
	        	// Empty fields get placeholder text; an empty rating defaults to "3.0".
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
	        	System.out.println("adapter ==========================:0000000000000000000000000000000");
	        	if(mAdapter==null){
	        		System.out.println("adapter ==========================: mAdapter == nullmAdapter == nullmAdapter == nullmAdapter == null");
			        // Passes this activity as the ScrollListener, along with the current type and
			        // sort.
			        mAdapter = new VideoListAdapter(this, mTitle,rationBarLevel,score,actors,details,url,seleSelfType,selevideoSort,this);
			        listView.setAdapter(mAdapter);
			        // The item click listener is installed only when the adapter is first created.
			        listView.setOnItemClickListener(new ListViewItemClickListener());
	        	}else{
	        		mAdapter.setResourceData(mTitle, rationBarLevel, score, actors, details, url,seleSelfType,selevideoSort);
	        		System.out.println("adapter ==========================: 11111111111111111111111111111");
	        		mAdapter.notifyDataSetChanged();
	        	}
		        listView.setVisibility(View.VISIBLE);
	        }
		}
	/**
	 * 频道列表数据的获取
	 */
	private void initChannle(String videoType,String videoSort,String videoTag,int number){
		System.out.println(videoType);
		System.out.println(videoSort);
		TaskParam taskPlaceInfo = new TaskParam();
		// NetManager.currentTask is static and shared; taskComplete checks it to know a channel
		// list request finished.
		NetManager.currentTask = NetManager.iType_Task_ChannleList;
		// Parameters are positional: task type, a fixed 0, the page number, then type, sort and
		// tag.
		taskPlaceInfo.addParam(NetManager.currentTask);
		taskPlaceInfo.addParam(0);
		taskPlaceInfo.addParam(number);
		taskPlaceInfo.addParam(videoType);
		taskPlaceInfo.addParam(videoSort);
		taskPlaceInfo.addParam(videoTag);
		// Differs from initChannlesrcoll only in passing true here instead of false as the third
		// ServerTask argument.
		new ServerTask(this, this,true).execute(taskPlaceInfo);
	}
	/**
	 * 滚动加载时频道列表数据的获取
	 */
	private void initChannlesrcoll(String videoType,String videoSort,String videoTag,int number){
		TaskParam taskPlaceInfo = new TaskParam();
		NetManager.currentTask = NetManager.iType_Task_ChannleList;
		taskPlaceInfo.addParam(NetManager.currentTask);
		taskPlaceInfo.addParam(0);
		taskPlaceInfo.addParam(number);
		taskPlaceInfo.addParam(videoType);
		taskPlaceInfo.addParam(videoSort);
		taskPlaceInfo.addParam(videoTag);
		new ServerTask(this, this,false).execute(taskPlaceInfo);
	}
	private void initParam()
	{
		tv_Tab1 = (TextView)findViewById(R.id.tv_tab1);
		tv_Tab2 = (TextView)findViewById(R.id.tv_tab2);
		// The second tab is this screen, so it starts selected and has no case in onClick.
		tv_Tab2.setSelected(true);
		tv_Tab3 = (TextView)findViewById(R.id.tv_tab3);
		tv_Tab4 = (TextView)findViewById(R.id.tv_tab4);
		tv_Tab5 = (TextView)findViewById(R.id.tv_tab5);

		tv_Tab1.setOnClickListener(this);
		tv_Tab2.setOnClickListener(this);
		tv_Tab3.setOnClickListener(this);
		tv_Tab4.setOnClickListener(this);
		tv_Tab5.setOnClickListener(this);
	}
	 @Override
	 public void onClick(View view) {
		 // Clicking tv_tab2 matches no case and does nothing.
		 switch (view.getId())
		 {
		 case R.id.tv_tab1:
			 // The current page is saved as the home page before this screen is finished;
			 // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the target.
			 preference.saveHomeCurrentPage(String.valueOf(pageNumber));
			 Intent intentHome = new Intent(mContext,IHomePageActivity.class);
			 intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			 startActivity(intentHome);
			 finish();
		 	 break;
		 case R.id.tv_tab3:
			 preference.saveHomeCurrentPage(String.valueOf(pageNumber));
			 Intent intentSearch = new Intent(mContext,ISearchAcitivity.class);
			 intentSearch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			 startActivity(intentSearch);
			 finish();
			 break;
		 case R.id.tv_tab4:
			 preference.saveHomeCurrentPage(String.valueOf(pageNumber));
			 Intent intentDownload = new Intent(mContext,IDownloadActivity.class);
			 intentDownload.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			 startActivity(intentDownload);
			 finish();
			 break;
		 case R.id.tv_tab5:
			 preference.saveHomeCurrentPage(String.valueOf(pageNumber));
			 Intent intentOthers = new Intent(mContext,IOthersActivity.class);
			 intentOthers.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			 startActivity(intentOthers);
			 finish();
			 break;
		 }
	 }
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// A first back press quits the whole app through IUtil instead of closing only this
			// screen; returning true consumes the key.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				IUtil.quitApp(mContext);
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
		 /**
	     * 获取本地数据的内容
	     */
	    private List<VideoListProtocol> getSearchResult(){
	    	DBOperatorInterface mDb = DBFactory.NewDbOperator(this);
			List<VideoListProtocol> Protocol = mDb.getVideoListData();
			mDb.close();
			return Protocol;
	    }

		/**
		 * 频道按钮监听
		 *
		 */
		class ChannlOnListener implements OnClickListener{
			@Override
			public void onClick(View v) {
//				 点击后判断当前是否选中且不做处理
				if(!v.isSelected()){
					// The type is read back from the type buttons; if more than one were selected,
					// the last check wins (tv over all over movie).
					String videoType = "";//根据当前选中的类型按钮确定视频类型
					if(film.isSelected()){
						videoType = "movie";
					}
					if(all.isSelected()){
						videoType = "all";
					}
					if(tv.isSelected()){
						videoType = "tv";
					}
					seleSelfType = videoType;
					if(v == channl_new){
						channl_new.setSelected(true);
						channl_good.setSelected(false);
						channl_hot.setSelected(false);
						channl_premiere.setSelected(false);
						selevideoSort = "最新";
						selevideoTag = "all";
					}else if(v == channl_good){
						channl_new.setSelected(false);
						channl_good.setSelected(true);
						channl_hot.setSelected(false);
						channl_premiere.setSelected(false);
			        	selevideoSort = "好评";
			        	selevideoTag = "all";
					}else if(v == channl_hot){
						channl_new.setSelected(false);
						channl_good.setSelected(false);
						channl_hot.setSelected(true);
						channl_premiere.setSelected(false);
			        	selevideoSort = "热播";
			        	selevideoTag = "all";
					}else if(v == channl_premiere){
						channl_new.setSelected(false);
						channl_good.setSelected(false);
						channl_hot.setSelected(false);
						channl_premiere.setSelected(true);
			        	// The premiere button filters by tag, so its page key and database lookup
			        	// use the sort "all", e.g. "movie" + "all".
			        	selevideoSort = "all";
			        	selevideoTag = "首映";
					}
					loadData(seleSelfType, selevideoSort, selevideoTag);
					listView.setSelection(0);
				}
			}
		}
		/**
		 * 滚动
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			System.out.println("firstVisibleItem="+firstVisibleItem);
			System.out.println("visibleItemCount="+visibleItemCount);
			System.out.println("totalItemCount="+totalItemCount);
			// Example: first visible 14 with 7 visible rows gives 20; with 20 videos plus the
			// footer the wrapped adapter count is 21, so 20 means the footer row is on screen.
			lastItem = firstVisibleItem+visibleItemCount-1;
			visibleItem = visibleItemCount;
			System.out.println("lastItem:"+lastItem);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == SCROLL_STATE_IDLE) {
				isScroll = false;
			} else {
				isScroll = true;
			}
			// Every state change redraws the rows so they can react to the new isScroll value.
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			if(!iStopScroll){
				System.out.println("onScrollStateChanged #################################");
				//滚动到列表底部时加载下一页
				System.out.println("preference.getScrollOrNot()"+preference.getScrollOrNot());
				// A page is requested only when the last row is visible, the list has stopped and
				// the server last reported more pages ("yes").
				if ((lastItem == listView.getAdapter().getCount()-1) && scrollState == SCROLL_STATE_IDLE && ("yes".equals(preference.getScrollOrNot()))) {
					iStopScroll = true;
					// The page is advanced and saved before the request so it survives leaving the
					// screen; taskComplete rolls it back on failure.
					pageNumber++;
					loadingLayout.setVisibility(View.VISIBLE);
					preference.saveCurrentPage(seleSelfType+selevideoSort,String.valueOf(pageNumber));
					initChannlesrcoll(seleSelfType,selevideoSort, selevideoTag, pageNumber);
				}else if("no".equals(preference.getScrollOrNot())){
					// "no" means the server has no more pages, so the loading footer is dropped.
					listView.removeFooterView(loadingLayout);
				}
			}
		}
	@Override
	public int getTaskCompleteResult() {
		// Always returns 0.
		return 0;
	}

	@Override
	public void setProcessText(String text) {

	}

	@Override
	public void taskComplete(int result) {
		// Any of these five codes counts as a failure and shows the connection alert.
		if (result == NetManager.RES_ERROR || result == NetManager.CONNECT_ERROR || result == NetManager.DATA_ERROR || result == NetManager.CANCEL_TASK || result == NetManager.RES_CANCEL) {
			IUtil.showAlertView(mContext,mContext.getString(R.string.alert_connect_error));
			// A failed next page is given back, so the next scroll to the bottom asks for it again.
			if (iStopScroll) {
				iStopScroll = false;
				// For example, a failed request for page 3 stores 2 again, and the next bottom
				// scroll asks for 3.
				pageNumber--;
				preference.saveCurrentPage(seleSelfType+selevideoSort,String.valueOf(pageNumber));
				loadingLayout.setVisibility(View.GONE);
			}
		} else {
			if(NetManager.currentTask == NetManager.iType_Task_ChannleList){
				DBOperatorInterface db=DBFactory.NewDbOperator(mContext);
	    		// On success the rows are reread from the database for the current type and sort
	    		// rather than taken from the task.
	    		List<VideoListProtocol> videoList =  db.getChanlleListData(seleSelfType,selevideoSort);
	    		db.close();
	    		if(videoList!=null && videoList.size()!=0){
	    			loadVideoListData(videoList);
	    			// iStopScroll is cleared only when the flag reads "yes" or "no"; with any
	    			// other value it stays set and no further pages are requested.
	    			if("no".equals(preference.getScrollOrNot())){
	    				iStopScroll =false;
	    				listView.removeFooterView(loadingLayout);
	    			}else if("yes".equals(preference.getScrollOrNot())){
	    				iStopScroll = false;
	    			}
	    		}else{
	    			// An empty result hides the list and shows a hint instead of showing stale
	    			// rows.
	    			listView.setVisibility(View.INVISIBLE);
	    			IUtil.showToastHint(mContext, "无更新数据返回!");
	    		}
			}
		}

	}
	class ListViewItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			System.out.println("channel list ::ListViewItemClickListener***********************************");
				DBOperatorInterface db=DBFactory.NewDbOperator(mContext);
	    		// Reloads the rows for the current selection on every click, and position indexes
	    		// them in the same order loadVideoListData used.
	    		List<VideoListProtocol> videoList =  db.getChanlleListData(seleSelfType,selevideoSort);
	    		db.close();
	    		// Opens details only for a row whose trimmed videoID is non-empty.
	    		if(videoList!=null && videoList.size()!=0 && !IUtil.isNullOrEmpty(videoList.get(position).videoID.trim())){
	    			// Before leaving, the scroll flag is cleared and the page is saved under both
	    			// the selection key and the home key.
	    			preference.removeScrollOrNot();
	    			preference.saveCurrentPage(seleSelfType+selevideoSort,String.valueOf(pageNumber));
	    			preference.saveHomeCurrentPage(String.valueOf(pageNumber));
	    			Intent intent = new Intent(mContext,IDetailsActivity.class);
	    			Bundle bundle = new Bundle();
	    			bundle.putSerializable("videoitem",videoList.get(position));
	    			intent.putExtras(bundle);
	    			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    			startActivity(intent);
	    		}
		}
	}

	/**
	 * 初始化类
	 */
	private void init(){
		//清除图片缓存
		AsyncImageLoader.ImageCache.clearCache();
		// Requests garbage collection right after the image cache is dropped.
		System.gc();
		//进行服务连接
		mServiceConnect = new ServiceConnect(mContext) {

			@Override
			public void updateAndtionProgress(String text) {
				refresh();
			}

			@Override
			public void connectService(ServiceConnection mServiceConnection) {
				mContext.bindService(new Intent(mContext,ImageLoadService.class), mServiceConnection,Context.BIND_AUTO_CREATE);

			}
		};
		mServiceConnect.creat();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The connection bound in init is let go with the screen.
		mServiceConnect.close();
	}

	//更新
	public void refresh(){
		// Posted through mHandler so notifyDataSetChanged runs on the handler's looper thread, not
		// on the caller's thread.
		sendHandlerExpand(new HandlerExpand() {
			@Override
			public void HandlerCode() {
				//刷新
				if(mAdapter!=null){
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Static and shared by every instance, bound to the looper of the thread that first loads this
	 * class; each message's obj must be a HandlerExpand.
	 */
	private static Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			((HandlerExpand)msg.obj).HandlerCode();
		}
	};

	public static void sendHandlerExpand(HandlerExpand handlerExpand){
		// The message code 0 is ignored; only the HandlerExpand in obj matters.
		mHandler.sendMessage(mHandler.obtainMessage(0,handlerExpand));
	}

 	/**
 	 * A unit of work that sendHandlerExpand runs on mHandler's thread.
 	 */
 	public interface HandlerExpand{
		public void HandlerCode();
	}

	@Override
	public boolean isScroll() {
		return isScroll;
	}

}
