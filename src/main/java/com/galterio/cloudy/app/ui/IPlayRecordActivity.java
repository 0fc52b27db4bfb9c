/*
 * Shows the play history stored in the database as a list. Each row has a play button and a delete
 * button, and a clear button removes every record after confirmation. onCreate runs init, which
 * wires the views, then loadData, which reads the records once into playRecords and attaches an
 * anonymous BaseAdapter over that list. Every delete first changes the database, then the
 * in-memory list, then calls notifyDataSetChanged, so the list and the table stay in step. Row
 * images come from an async loader whose callback posts work through a static Handler, so the view
 * updates run on that Handler's thread.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welderen.galterio.engine.util.container.DataEntity;
import com.welderen.galterio.engine.util.container.DataInterface;
import com.welderen.galterio.engine.util.http.AsyncImageLoader;
import com.galterio.cloudy.app.R;
import com.galterio.cloudy.app.engine.data.PlayRecord;
import com.galterio.cloudy.app.engine.db.DBFactory;
import com.galterio.cloudy.app.engine.db.DBOperatorInterface;
import com.galterio.cloudy.app.ui.component.VideoListSerializable;

import java.util.List;

public class IPlayRecordActivity extends Activity implements OnClickListener{
	
	private Context  mContext;
	private Button top_left_button=null;
	private TextView top_center_text=null;
	private Button    btn_clear=null;
	private AsyncImageLoader mAsyncImageLoader = null;
	/**
	 * Backing list of the adapter; the delete and clear actions change it in place.
	 */
	private List<PlayRecord> playRecords=null;
	private ListView playrecord_list =null;
	/**
	 * Scratch holder overwritten on every getView call; code that runs later must use its own
	 * captured copy.
	 */
	private HolderView holderView=null;
	private BaseAdapter adapter=null;
	Button btn_Tab1;
	Button btn_Tab2;
	Button btn_Tab3;
	Button btn_Tab4;
	Button btn_Tab5;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.playrecord);
		mContext = this;
		
		mAsyncImageLoader   = new AsyncImageLoader(this);

		// Order matters: loadData sets the adapter on playrecord_list, which init looks up.
		init();
        loadData();
	}
	
	private void init()
	{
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
		
		btn_Tab5.setSelected(true);
		
		top_left_button=(Button) this.findViewById(R.id.top_left_button);
		top_left_button.setText("其他");
		top_left_button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		top_center_text=(TextView) this.findViewById(R.id.top_center_text);
		top_center_text.setText("播放记录");
		
		// The clear button's dialog puts the confirm action on the neutral button; the negative
		// button just closes the dialog.
		btn_clear  =(Button) this.findViewById(R.id.btn_clear);
		btn_clear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		        alert
        		.setTitle("确定清除")
        		.setMessage("是否删除全部播放记录？")
        		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
          			public void onClick(DialogInterface dialog, int which) {
          			}
        		})
        		.setNeutralButton("确定", new DialogInterface.OnClickListener() {
          			public void onClick(DialogInterface dialog, int which) {
          				DBOperatorInterface mDb = DBFactory.NewDbOperator(mContext);
          				// Empties the whole play record table by name, then the shown list is
          				// cleared to match.
          				mDb.deleteAll("PlayRecordsTable");
        		    	mDb.close();
        		    	if(playRecords!=null){
        		    		// Removing a list's own elements from itself leaves it empty, the same
        		    		// as clear().
        		    		playRecords.removeAll(playRecords);
        		    		adapter.notifyDataSetChanged();
        		    	}
          			}
        		})
        		.create()
				.show();
				
			}
		});
		
		playrecord_list = (ListView) this.findViewById(R.id.playrecord_list);
		
	}
	
	/**
	 * Reads the records synchronously on the calling thread, then builds the adapter that indexes
	 * straight into playRecords.
	 */
	private void loadData() {
		
		DBOperatorInterface db = DBFactory.NewDbOperator(mContext);
    	playRecords= db.getPlayRecordsData();
    	db.close();
    	
    	adapter=new BaseAdapter() {
    		public View getView(int position, View convertView, ViewGroup parent) 
			{
				// A null convertView means a new row: its layout is inflated and a holder is
				// stored as the tag. A recycled row just has its holder read back from the tag.
				if(convertView==null)
				{
					convertView     = LayoutInflater.from(mContext).inflate(R.layout.playrecord_list_item, null);
					holderView	    = new HolderView();   
					holderView.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
					holderView.txt_videoname = (TextView) convertView.findViewById(R.id.txt_videoname);
					holderView.txt_timeslen = (TextView) convertView.findViewById(R.id.txt_timeslen);	
					holderView.btn_play = (Button) convertView.findViewById(R.id.btn_play);
					holderView.btn_delete = (Button) convertView.findViewById(R.id.btn_delete);	
					convertView.setTag(holderView);	
				}
				else
				{
					holderView = (HolderView) convertView.getTag();
				}
				// Final, so the play and delete listeners made for this row act on this record
				// even after the row view is recycled.
				final PlayRecord mPlayRecord=playRecords.get(position);
				
				holderView.txt_videoname.setText(mPlayRecord.videoName);
     		    holderView.txt_timeslen.setText("观看时间："+mPlayRecord.videoTimesLength);
				
				final String strImgUrl = mPlayRecord.videoIconUrl;	
				// Copies the holder for this call, since the holderView field will point at
				// another row by the time the image callback runs.
				final HolderView rowHolder = holderView;
				// Shows the cached drawable for the URL if there is one, otherwise the
				// default_item placeholder until loading finishes.
				holderView.iv_image.setImageDrawable(AsyncImageLoader.ImageCache.getDrawable(strImgUrl)!=null?AsyncImageLoader.ImageCache.getDrawable(strImgUrl):getResources().getDrawable(R.drawable.default_item));
				mAsyncImageLoader.loadDrawable(strImgUrl);
				// The loader keeps a single callback, so each getView call replaces it. The
				// callback then refreshes the captured row and redraws the whole list through
				// notifyDataSetChanged.
				mAsyncImageLoader.setImageCallback(new AsyncImageLoader.ImageCallback(){
	
					public void imageLoaded(final Drawable imageDrawable,byte[] imageData, final String imageUrl) 
					{
						// 图片加载完成后切回主线程刷新
						sendHandlerExpand(new HandlerExpand(){
							public void HandlerCode() {

								rowHolder.iv_image.setImageDrawable(AsyncImageLoader.ImageCache.getDrawable(strImgUrl)!=null?AsyncImageLoader.ImageCache.getDrawable(strImgUrl):getResources().getDrawable(R.drawable.default_item));
								adapter.notifyDataSetChanged();
							}
						});
					}
				});
				
				holderView.btn_play.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {	
						  // Packs the title and play URL into a DataEntity and wraps it in a
						  // VideoListSerializable under "VideoData" for the player screen.
						  Intent intent = new Intent();
			        	  VideoListSerializable vs = new VideoListSerializable();
			     	      DataInterface data = DataEntity.newInstance();
			     	      data.put("Title", mPlayRecord.videoName);
			     	      System.out.println("mPlayRecord.playUrl:"+mPlayRecord.playUrl);
			     	      data.put("playURL",mPlayRecord.playUrl);
			     	      vs.setDataInterface(data);
			        	  intent.putExtra("VideoData", vs);
						  intent.setClass(mContext, NewVideoPlayerActivity.class);
						  startActivity(intent);
					}
				});
				
				holderView.btn_delete.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder (mContext).setMessage("是否删除此播放记录?")
						.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() { 
						   public void onClick(DialogInterface dlg, int sumthin) { 
							   
						   } 
						})
						.setNeutralButton(R.string.yes, new DialogInterface.OnClickListener() { 
						   public void onClick(DialogInterface dlg, int sumthin) { 
							    
								DBOperatorInterface db = DBFactory.NewDbOperator(mContext);
							    // The record is identified by its playUrl in the database and by
							    // object identity in the list.
							    db.deletePlayRecord(mPlayRecord.playUrl);
							    db.close(); 
							    playRecords.remove(mPlayRecord);
							    adapter.notifyDataSetChanged();
							    
						   } 
						}).create().show();
						
					}
				});
				
				return convertView;			
    		}
    		// Row ids are plain positions, so they change after any delete.
    		public long getItemId(int position) {
    			return position;
    		}
    		public Object getItem(int position) {
    			return playRecords.get(position);
    		}
    		public int getCount() {
    			return playRecords.size();
    		}
    	};
    	playrecord_list.setAdapter(adapter);
	}
	
	/**
	 * Static Handler made with no Looper argument, so it binds to the thread that initializes the
	 * class. handleMessage casts msg.obj to HandlerExpand and runs its HandlerCode.
	 */
	static private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			((HandlerExpand)msg.obj).HandlerCode();
		};
	};
	/**
	 * Wraps the task in a message with what set to 0 and queues it on mHandler.
	 */
	public static void sendHandlerExpand(HandlerExpand handlerExpand)
	{
		mHandler.sendMessage(mHandler.obtainMessage(0, handlerExpand));
	}
	/**
	 * One-method task type for work that must run on mHandler's thread.
	 */
	public interface HandlerExpand
    {
		public void HandlerCode();
    }
	
	/**
	 * A tab tap starts the target with CLEAR_TOP and finishes this screen; tab five does nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_tab1: {
			Intent intentHome = new Intent(mContext, IHomePageActivity.class);
			intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentHome);
			finish();
		}
			break;
		case R.id.tv_tab2: {
			Intent intentChannel = new Intent(mContext, IChannelActivity.class);
			intentChannel.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentChannel);
			finish();
		}
			break;
		case R.id.tv_tab3: {
			Intent intentSearch = new Intent(mContext, ISearchAcitivity.class);
			intentSearch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentSearch);
			finish();
		}
			break;
		case R.id.tv_tab4: {
			Intent intentDownload = new Intent(mContext,
					IDownloadActivity.class);

			intentDownload.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentDownload);
			finish();
		}
			break;
		case R.id.tv_tab5:

			break;
		default:
			break;
		}
	}
	
	/**
	 * Per-row cache of child views, kept as the row's tag so recycled rows skip findViewById.
	 */
	class HolderView{
    	 
    	private ImageView iv_image= null;
    	private TextView txt_videoname=null;
    	private TextView txt_timeslen=null;
    	private Button btn_play=null;
    	private Button btn_delete=null;
   }

}
