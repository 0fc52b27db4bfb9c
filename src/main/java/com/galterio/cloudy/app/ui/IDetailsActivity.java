/*
 * Shows the details of one video passed in the launching intent and lets the user play it,
 * download it or add it to the collection. onCreate reads the "videoitem" extra, init wires the
 * tab bar, back button and three action buttons, and loadData fills the labels, rating and poster
 * and opens the detail menu. Work from other threads, such as image loads and network completion,
 * is posted through a static Handler as HandlerExpand objects, whose HandlerCode runs on the
 * thread that created the handler. Playing writes a play record and collecting writes collection
 * rows through a database operator that each action opens and closes itself.
 */
package com.galterio.cloudy.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welderen.galterio.engine.util.container.DataEntity;
import com.welderen.galterio.engine.util.container.DataInterface;
import com.welderen.galterio.engine.util.contants.Common;
import com.welderen.galterio.engine.util.http.AsyncImageLoader;
import com.welderen.galterio.engine.util.view.Part;
import com.galterio.cloudy.app.R;
import com.galterio.cloudy.app.engine.data.EpisodesProtocol;
import com.galterio.cloudy.app.engine.data.PlayRecord;
import com.galterio.cloudy.app.engine.data.VideoListProtocol;
import com.galterio.cloudy.app.engine.db.DBFactory;
import com.galterio.cloudy.app.engine.db.DBOperatorInterface;
import com.galterio.cloudy.app.engine.net.NetManager;
import com.galterio.cloudy.app.engine.net.ProcessNotifyInterface;
import com.galterio.cloudy.app.engine.service.DownloadServiceApp;
import com.galterio.cloudy.app.engine.tools.IUtil;
import com.galterio.cloudy.app.engine.tools.Utils;
import com.galterio.cloudy.app.ui.component.DetailMenu;
import com.galterio.cloudy.app.ui.component.VideoListSerializable;

import java.util.List;

public class IDetailsActivity extends Activity implements ProcessNotifyInterface,
	OnClickListener{
	/**
	 * This screen itself, for the dialogs, intents and toasts it makes.
	 */
	private Context mContext;
	/**
	 * Bottom tab bar buttons; setCurrentTabSelect highlights whichever one matches the tab type
	 * stored in IApplication.
	 */
	Button btn_Tab1,btn_Tab2,btn_Tab3,btn_Tab4,btn_Tab5;
	/**
	 * The video shown on this screen, taken from the "videoitem" extra; if it is null, loadData
	 * leaves every field at its layout default.
	 */
	private VideoListProtocol mVideoListProtocol= null;
	private ImageView detail_image = null;
	private TextView detail_name = null;
	private TextView detail_showtime = null;
	
	private ImageView ratingImg = null;
	private TextView txtScore = null;
	private TextView txtFee = null;
	
	private Button btn_play = null;
	private Button btn_download= null;
	private Button btn_store= null;

	private Part mBody = null;
	private DetailMenu detailMenu = null;
	
	private Button top_left_button = null;
	
	/**
	 * One handler shared by every instance of this screen, because it is static; each message it
	 * gets must carry a HandlerExpand in obj, which it casts and runs.
	 */
	private static Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            HandlerExpand h = (HandlerExpand)msg.obj;
            h.HandlerCode();
        }
    };

	/**
	 * Created once with empty text, then reused by the collect button and handed to the database
	 * so the same toast is shown after saving.
	 */
	private Toast toast = null;
	
	private AsyncImageLoader mAsyncImageLoader = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		this.setContentView(R.layout.detail);
		mContext = this;
		toast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
		mAsyncImageLoader = new AsyncImageLoader(this);
		Intent intent =  getIntent();
		// Needs the sender to have put a Serializable VideoListProtocol under "videoitem";
		// getSerializableExtra returns null when that key is missing.
		mVideoListProtocol = (VideoListProtocol) intent.getSerializableExtra("videoitem");
		System.out.println("mVideoListProtocol:" + mVideoListProtocol);
		init();
		loadData();
	}

	private void init(){

		btn_Tab1 = (Button) findViewById(R.id.tv_tab1);
		btn_Tab2 = (Button) findViewById(R.id.tv_tab2);
		btn_Tab3 = (Button) findViewById(R.id.tv_tab3);
		btn_Tab4 = (Button) findViewById(R.id.tv_tab4);
		btn_Tab5 = (Button) findViewById(R.id.tv_tab5);
		
		btn_Tab1.setOnClickListener(this);
		btn_Tab2.setOnClickListener(this);
		btn_Tab3.setOnClickListener(this);
		btn_Tab4.setOnClickListener(this);
		btn_Tab5.setOnClickListener(this);
		
		// Runs before the tab buttons are used so the bar reflects the tab type the user arrived
		// from, not this screen.
		setCurrentTabSelect();

		
		top_left_button = (Button) findViewById(R.id.top_left_button);
		top_left_button.setText("返回");
		top_left_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				IDetailsActivity.this.finish();
			}
		});
		
		detail_image = (ImageView) findViewById(R.id.detail_image);
		detail_name = (TextView) findViewById(R.id.detail_name);
		detail_showtime = (TextView) findViewById(R.id.detail_showtime);
		
		ratingImg = (ImageView) findViewById(R.id.ratingImg);
		txtScore= (TextView) findViewById(R.id.txtScore);
		txtFee = (TextView) findViewById(R.id.txtFee);
			
		btn_play = (Button) findViewById(R.id.btn_play);
		btn_download = (Button) findViewById(R.id.btn_download);
		btn_store = (Button) findViewById(R.id.btn_store);

		// Play asks for confirmation first; cancelling does nothing, and confirming builds the
		// player payload, records it and starts the player.
		btn_play.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(mContext)   
				.setTitle("确定播放")   
				.setMessage("是否播放？")   
				.setNegativeButton("取消",new DialogInterface.OnClickListener() {   
				    public void onClick(DialogInterface dialog, int which) {   
				 
				    }   
				 })   
				.setNeutralButton("确定",new DialogInterface.OnClickListener() {   
					public void onClick(DialogInterface dialog, int which) {   
						Intent  intent =new Intent();
						VideoListSerializable vs = new VideoListSerializable();
						DataInterface data = DataEntity.newInstance();
						// The keys "Title", "playURL" and "videoIconURL" are the ones
						// savePlayRecord reads back, so they must stay in step with it.
						data.put("Title", mVideoListProtocol.videoName);
						data.put("playURL", mVideoListProtocol.videoBaseURL);
						data.put("videoIconURL", mVideoListProtocol.videoIconUrl);
						vs.setDataInterface(data);
						
						// The play record is written before the player starts, so the history
						// entry exists even if playback never begins.
						savePlayRecord(data);
						
						intent.putExtra("VideoData", vs);
						intent.setClass(mContext, NewVideoPlayerActivity.class);
						startActivity(intent);
					 }   
				})   
				.create().show(); 
			}
		});
		btn_download.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(mContext)   
				.setTitle("确定下载")   
				.setMessage("是否下载？")   
				.setNegativeButton("取消",new DialogInterface.OnClickListener() {   
				    public void onClick(DialogInterface dialog, int which) {   
				 
				    }   
				 })   
				.setNeutralButton("确定",new DialogInterface.OnClickListener() {   
					public void onClick(DialogInterface dialog, int which) {   
						// Download starts the download service only when an SD card is present;
						// otherwise a hint toast asks for one and nothing is queued.
						if (Common.isExistSDCard(mContext)) {
							DownloadServiceApp.startService(mContext, mVideoListProtocol.videoBaseURL, 
									mVideoListProtocol.videoName, "102");
						}else{
							Common.setToastHint(mContext,"请先插入SD后,再下载文件!");
						}
					 }   
				})   
				.create().show(); 
			}
		});
		btn_store.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Each collect tap opens its own database operator and closes it at the end, so no
				// connection is kept between taps.
				DBOperatorInterface mDb = DBFactory.NewDbOperator(mContext); 
				mDb.saveCollEntity(mVideoListProtocol, toast);
				toast.show();
				
				// Episodes already stored for this video's ID are copied into the collection one
				// by one; a null list copies nothing.
				List<EpisodesProtocol> Episodes = mDb.getEpisodesListData(mVideoListProtocol.videoID) ;
				if (Episodes != null) {
					for (int i = 0; i < Episodes.size(); i++) {
						mDb.saveColl_EpisodesEntity(Episodes.get(i)); 
					}
				}		
				mDb.close();
			}
		});
		
		mBody = (Part)findViewById(R.id.subBody);
		detailMenu = (DetailMenu)findViewById(R.id.menu);
		detailMenu.setParent(mBody);	
	}
	
	private void loadData(){
		if (mVideoListProtocol != null) {
			detail_name.setText(mVideoListProtocol.videoName);
			detail_showtime.setText("上映："+ mVideoListProtocol.videoExhibitionDate);
			txtScore.setText( mVideoListProtocol.videoScore + "分");
			txtFee.setText("费用：免费");
			
			final String strImgUrl = mVideoListProtocol.videoIconUrl;

			// Shows the cached poster at once if the image cache has it, else the default picture,
			// before any network load finishes.
			detail_image.setImageDrawable((AsyncImageLoader.ImageCache.getDrawable(strImgUrl) != null) ? AsyncImageLoader.ImageCache.getDrawable(strImgUrl): getResources().getDrawable(R.drawable.default_item));
			mAsyncImageLoader.loadDrawable(strImgUrl);
			// The callback may arrive off the UI thread, so it posts the view update to the
			// handler and re-reads the poster from the cache rather than using the drawable it was
			// given.
			mAsyncImageLoader.setImageCallback(new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, byte[] imageData, String imageUrl) {  
					sendHandlerExpand(new HandlerExpand(){

						@Override
						public void HandlerCode() {
							detail_image.setImageDrawable((AsyncImageLoader.ImageCache.getDrawable(strImgUrl) != null) ? AsyncImageLoader.ImageCache.getDrawable(strImgUrl): getResources().getDrawable(R.drawable.default_item));
						}					
					});
				}
			});

			// A level that is not a whole number, or is null, leaves level at 0; for example "4"
			// gives a rating image for 4 and "4.5" gives 0.
			int level = 0;
			try {
				level = Integer.parseInt(mVideoListProtocol.videoLevel);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			Utils.changeRatingImage(ratingImg, level);
			
			// The menu gets the same video and then opens the window for the btn_detail entry, so
			// the details panel shows first.
			detailMenu.setVideoListProtocol(mVideoListProtocol);
			detailMenu.buttonOpenWindow(R.id.btn_detail);
		}		
	}
	
	/**
	 * Falls back to strDefault when text is null or empty; for example, a null score would show
	 * strDefault instead of nothing.
	 */
	private void setText(TextView v, String text, String strDefault){
		if (text == null || text.equals("")) {
			v.setText(strDefault);
		}else{
			v.setText(text);
		}
	}
	/**
	 * Builds a DetailPart for the given data and opens it as a new window inside the parent Part,
	 * without starting this activity.
	 */
	public static void newInstance(Part parent, DataInterface data){
		DetailPart mDetailPart  = new DetailPart(parent,data);
		parent.openNewWindow(mDetailPart);
	}

	public int getTaskCompleteResult() {
		return 0;
	}

	public void setProcessText(String text) {
	}

	/**
	 * Acts only when NetManager's current task is the video-details fetch; success reloads the
	 * fields on the handler's thread and any other result shows a connection-failed toast.
	 */
	public void taskComplete(int result) {
		switch (NetManager.currentTask) {
		case NetManager.iType_Task_GetVideoDetails:
			if (result == NetManager.RES_OK) {
				sendHandlerExpand(new HandlerExpand(){

					@Override
					public void HandlerCode() {
						loadData();
					}
					
				});
			} else {
				textTips("联网失败!");
			}
			break;
		}		
	}
	
	/**
	 * Shows the toast through this screen's context, on the handler's thread.
	 */
	public void textTips(final String text){
		sendHandlerExpand(new HandlerExpand(){

			@Override
			public void HandlerCode() {
				IUtil.showToastHint(mContext,text);
			}
			
		});
	}
	
	/**
	 * Wraps the callback in a message with what 0 and the callback in obj, which is the form
	 * handleMessage expects.
	 */
	static public void sendHandlerExpand(HandlerExpand handlerExpand){
        mHandler.sendMessage(mHandler.obtainMessage(0,handlerExpand));
	}
	
	/**
	 * Unit of work run by the shared handler; implementations usually capture views of the
	 * instance that posted them.
	 */
	public static interface HandlerExpand{
    	public void HandlerCode();
    }

	/**
	 * Copies the title, play URL and icon URL from the payload into a new PlayRecord and stores it
	 * with a short-lived database operator.
	 */
	private void savePlayRecord(DataInterface data){
		PlayRecord playRecord = new PlayRecord();
		playRecord.videoName = data.getString("Title");
		playRecord.playUrl = data.getString("playURL");
		playRecord.videoIconUrl = data.getString("videoIconURL");
		
		DBOperatorInterface db = DBFactory.NewDbOperator(mContext);
		db.saveEntity(playRecord);
		db.close();
	}
	
	/**
	 * Each tab opens its screen unless the stored tab type is already that tab's constant, in
	 * which case the tap is ignored and this screen stays open.
	 */
	public void onClick(View v) {
		String TabType = IApplication.getInstance().getCurrentTabType();
		switch (v.getId()) {
		case R.id.tv_tab1:
			if(TabType != IApplication.TAB_HOME){
				Intent intentHome = new Intent(mContext,IHomePageActivity.class);
				intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentHome);
				finish();
			}
			break;
		case R.id.tv_tab2:
			if(TabType != IApplication.TAB_CHANNEL){
				Intent intentChannel = new Intent(mContext,IChannelActivity.class);
				intentChannel.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentChannel);
				finish();
			}
			break;
		case R.id.tv_tab3:
			if(TabType != IApplication.TAB_SEARCH){
				Intent intentSearch = new Intent(mContext,ISearchAcitivity.class);
				intentSearch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentSearch);
				finish();
			}
			break;
		case R.id.tv_tab4:
			if(TabType != IApplication.TAB_DOWNLOAD){
				Intent intentDownload = new Intent(mContext,IDownloadActivity.class);
				intentDownload.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentDownload);
				finish();
			}
			break;	
		case R.id.tv_tab5:
			if(TabType != IApplication.TAB_OTHER){
				Intent intentOthers = new Intent(mContext,IOthersActivity.class);
				intentOthers.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentOthers);
				finish();
			}
			break;
		}
	}
	
	/**
	 * Selects at most one tab button; if the stored tab type matches none of the five constants,
	 * the bar is left with none selected.
	 */
	private void setCurrentTabSelect(){
		String TabType = IApplication.getInstance().getCurrentTabType();
		if(TabType == IApplication.TAB_HOME){
			btn_Tab1.setSelected(true);
		}else if(TabType == IApplication.TAB_CHANNEL){
			btn_Tab2.setSelected(true);
		}else if(TabType == IApplication.TAB_SEARCH){
			btn_Tab3.setSelected(true);
		}else if(TabType == IApplication.TAB_DOWNLOAD){
			btn_Tab4.setSelected(true);
		}else if(TabType == IApplication.TAB_OTHER){
			btn_Tab5.setSelected(true);
		}
	}
}
