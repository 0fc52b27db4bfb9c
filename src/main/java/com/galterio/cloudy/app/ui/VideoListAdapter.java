/*
 * Fills channel video list rows from six parallel string arrays, loading pictures through a shared
 * image cache. getView reuses rows through a ViewHolder tag, fills texts and rating, and for a row
 * with an image URL starts a download through ImageLoadService only when the ScrollListener
 * reports no scrolling, then shows the cached drawable or the default one. The play button reads
 * the channel list for the current type and sort from the database, takes the entry at the row's
 * position, saves a play record and opens NewVideoPlayerActivity. getCount follows dataImage, so
 * every other array must be at least that long.
 */
package com.galterio.cloudy.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welderen.galterio.engine.util.container.DataEntity;
import com.welderen.galterio.engine.util.container.DataInterface;
import com.welderen.galterio.engine.util.http.AsyncImageLoader;
import com.galterio.cloudy.app.R;
import com.galterio.cloudy.app.engine.data.PlayRecord;
import com.galterio.cloudy.app.engine.data.VideoListProtocol;
import com.galterio.cloudy.app.engine.db.DBFactory;
import com.galterio.cloudy.app.engine.db.DBOperatorInterface;
import com.galterio.cloudy.app.engine.service.ImageLoadService;
import com.galterio.cloudy.app.engine.tools.IUtil;
import com.galterio.cloudy.app.engine.tools.Utils;
import com.galterio.cloudy.app.ui.component.VideoListSerializable;

import java.util.List;

public class VideoListAdapter extends BaseAdapter {
	
	private Activity activity;
	private LayoutInflater inflater = null;
	private String[] dataTitle;
	private String[] dataScore;
	private String[] dataActors;
	private String[] dataImage;
	private String[] dataDetail;
	private String[] dataLevel;
	/**
	 * type and sort pick which stored channel list a play click reads; the rows themselves are
	 * built from the arrays only.
	 */
	private String type;
	private String sort;
	  /**
	   * getView asks isScroll for each row with an image URL and starts a load only when it
	   * returns false.
	   */
	  interface ScrollListener{  
	        public boolean isScroll();  
	    }  
	  /**
	   * Must not be null when any row has an image URL, since getView calls it without a check.
	   */
	  ScrollListener mScrollListener = null;  

	public VideoListAdapter(Activity act, String[] dataTitle,String[] dataLevel, String[] dataScore, String[] dataActors,String[] dataDetail, String[] dataImage ,String type, String sort, ScrollListener mlistener) {
		activity = act;
		this.dataTitle = dataTitle;
		this.dataLevel = dataLevel;
		this.dataScore = dataScore;
		this.dataActors = dataActors;
		this.dataDetail = dataDetail;
		this.dataImage = dataImage;
		this.type = type;
		this.sort = sort;
		this.mScrollListener = mlistener;
		inflater = (LayoutInflater) activity.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Also replaces type and sort, which the next play click uses; the caller still has to notify
	 * the list.
	 */
	public void setResourceData(String[] dataTitle,String[] dataLevel, String[] dataScore, String[] dataActors,String[] dataDetail, String[] dataImage,String type,String sort){
		this.dataTitle = dataTitle;
		this.dataLevel = dataLevel;
		this.dataScore = dataScore;
		this.dataActors = dataActors;
		this.dataDetail = dataDetail;
		this.dataImage = dataImage;
		this.type = type;
		this.sort = sort;
		inflater = null;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	@Override
	public int getCount() {
		return dataImage.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		ViewHolder holder;
		if (convertView == null) {
			vi = inflater.inflate(R.layout.list_home, null);
			holder = new ViewHolder();
			holder.textTitle = (TextView) vi.findViewById(R.id.txt1); // title
			holder.ratingImg =  (ImageView)vi.findViewById(R.id.ratingImg);
			holder.textScore = (TextView) vi.findViewById(R.id.txtScore); // score
			holder.textActors = (TextView) vi.findViewById(R.id.txt3); // actors
			holder.textDetail = (TextView) vi.findViewById(R.id.txt4); // detail
			holder.image = (ImageView) vi.findViewById(R.id.checkbox); // image
			holder.btn_Play = (Button)vi.findViewById(R.id.textView);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}
		holder.textTitle.setText(dataTitle[position].trim());
		// Each level must be integer text: "4" becomes 4, and a blank entry throws
		// NumberFormatException.
		Utils.changeRatingImage(holder.ratingImg, Integer.parseInt(dataLevel[position]));
		holder.textScore.setText(dataScore[position].trim());
		holder.textActors.setText(dataActors[position].trim());
		holder.textDetail.setText("内容简介："+dataDetail[position].trim());
		holder.image.setImageResource(R.drawable.default_item); // 缺省图片
		if (dataImage[position] != null && !dataImage[position].equals("")) {
			holder.image.setTag(dataImage[position]);			
			String strImgUrl=dataImage[position];	
			// While scrolling no load starts, so the row shows whatever the cache holds at this
			// moment.
			if(!mScrollListener.isScroll()){         
	              ImageLoadService.loadDrawable(strImgUrl);            	              
	          }  
			// A URL not yet in the cache gets the default drawable; the row only shows the real
			// picture when getView runs for it again after the cache holds it.
			Drawable drawable=AsyncImageLoader.ImageCache.getDrawable(strImgUrl) != null ? AsyncImageLoader.ImageCache.getDrawable(strImgUrl)
					 : activity.getResources().getDrawable(R.drawable.default_item) ;	
			holder.image.setImageDrawable(drawable);

		}
		// mPos keeps the row's position for the listener, which is replaced each time the row is
		// bound.
		final int mPos = position;
		holder.btn_Play.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DBOperatorInterface db = DBFactory.NewDbOperator(activity);
    			// The list is fetched on each click; its order must match the arrays and it must
    			// hold more than mPos entries.
    			List<VideoListProtocol> videoList = db.getChanlleListData(type,sort);
    			db.close();
    			// A null or empty list, or a blank video ID, ends the click with nothing opened.
    			if(videoList==null || videoList.size() == 0 || IUtil.isNullOrEmpty(videoList.get(mPos).videoID.trim()))
    			{
    				return ;
    			}
    			Intent intent = new Intent();
    			VideoListSerializable vs = new VideoListSerializable();
    			DataInterface data = DataEntity.newInstance();
    			data.put("Title",videoList.get(mPos).videoName);
    			data.put("playURL",videoList.get(mPos).videoBaseURL);
    			data.put("videoIconURL",videoList.get(mPos).videoIconUrl);
    			vs.setDataInterface(data);
    			savePlayRecord(data);
    			intent.putExtra("VideoData", vs);
    			intent.setClass(activity, NewVideoPlayerActivity.class);
    			activity.startActivity(intent);
			}			
		});
		return vi;
	}
	/**
	 * Saves title, play URL and icon URL as a PlayRecord through a separate database operator,
	 * closed after the write.
	 */
	private void savePlayRecord(DataInterface data){
		PlayRecord playRecord = new PlayRecord();
		playRecord.videoName = data.getString("Title");
		playRecord.playUrl = data.getString("playURL");
		playRecord.videoIconUrl = data.getString("videoIconURL");
		DBOperatorInterface db = DBFactory.NewDbOperator(activity);
		db.saveEntity(playRecord);
		db.close();
	}

	public static class ViewHolder {
		public TextView textTitle;
		public ImageView ratingImg;
		public TextView textScore;
		public TextView textActors;
		public TextView textDetail;
		public ImageView image;
		public Button btn_Play;
		
	}
}
