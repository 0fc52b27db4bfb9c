/*
 * Shows search results as list rows built from six parallel string arrays, one entry per row by
 * position. getView reuses rows through a ViewHolder kept in the view's tag, fills the texts and
 * rating, puts the default picture in place and then hands a non-empty image URL to the
 * ImageLoader. A row's play button reloads the stored search list from the database on each click,
 * takes the entry at the same position, saves a play record and starts NewVideoPlayerActivity with
 * its title, play URL and icon URL. Every array must be at least as long as dataImage, since
 * getCount uses that length and getView indexes all six by position.
 */
package com.galterio.cloudy.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welderen.galterio.engine.util.container.DataEntity;
import com.welderen.galterio.engine.util.container.DataInterface;
import com.galterio.cloudy.app.R;
import com.galterio.cloudy.app.engine.data.PlayRecord;
import com.galterio.cloudy.app.engine.data.VideoListProtocol;
import com.galterio.cloudy.app.engine.db.DBFactory;
import com.galterio.cloudy.app.engine.db.DBOperatorInterface;
import com.galterio.cloudy.app.engine.tools.IUtil;
import com.galterio.cloudy.app.engine.tools.ImageLoader;
import com.galterio.cloudy.app.engine.tools.Utils;
import com.galterio.cloudy.app.ui.component.VideoListSerializable;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter {
	
	private Activity activity;
	private LayoutInflater inflater = null;
	/**
	 * The six arrays are parallel: index i of each describes row i, and dataLevel holds whole
	 * numbers as text.
	 */
	private String[] dataTitle;
	private String[] dataScore;
	private String[] dataActors;
	private String[] dataImage;
	private String[] dataDetail;
	private String[] dataLevel;
	public ImageLoader imageLoader = null;
	
	/**
	 * Each adapter keeps its own inflater, taken from the activity it is given.
	 */
	public SearchResultAdapter(Activity act, String[] dataTitle,String[] dataLevel, String[] dataScore, String[] dataActors,String[] dataDetail, String[] dataImage ) {
		activity = act;
		this.dataTitle = dataTitle;
		this.dataLevel = dataLevel;
		this.dataScore = dataScore;
		this.dataActors = dataActors;
		this.dataDetail = dataDetail;
		this.dataImage = dataImage;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader=new ImageLoader(activity.getApplicationContext());
	}
	
	/**
	 * Swaps in new arrays and a fresh inflater and ImageLoader, but does not itself call
	 * notifyDataSetChanged, so the caller must do that for the list to redraw from the new arrays.
	 */
	public void setResourceData(String[] dataTitle,String[] dataLevel, String[] dataScore, String[] dataActors,String[] dataDetail, String[] dataImage){
		this.dataTitle = dataTitle;
		this.dataLevel = dataLevel;
		this.dataScore = dataScore;
		this.dataActors = dataActors;
		this.dataDetail = dataDetail;
		this.dataImage = dataImage;
		inflater = null;
		imageLoader=null;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader=new ImageLoader(activity.getApplicationContext());
	}
	
	@Override
	public int getCount() {
		// A null dataImage throws here; an empty array gives an empty list.
		return dataImage.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed, not any row data.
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
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		holder.textTitle.setText(dataTitle[position].trim());
		// Each dataLevel entry must be integer text: "3" becomes 3 for changeRatingImage, while a
		// blank or non-numeric entry throws NumberFormatException.
		Utils.changeRatingImage(holder.ratingImg, Integer.parseInt(dataLevel[position]));
		holder.textScore.setText(dataScore[position].trim());
		holder.textActors.setText(dataActors[position].trim());
		holder.textDetail.setText("内容简介："+dataDetail[position].trim());
		// Reset before any load so a recycled row does not keep the previous row's picture when
		// this row has no URL.
		holder.image.setImageResource(R.drawable.default_item); // 缺省图片
		holder.btn_Play = (Button)vi.findViewById(R.id.textView); 
    	
		if (dataImage[position] != null && !dataImage[position].equals("")) {
			holder.image.setTag(dataImage[position]);
			imageLoader.DisplayImage(dataImage[position], activity,holder.image);
		}
		// mPos keeps the row's position for the click listener, and a new listener replaces the
		// old one each time the row is bound.
		final int mPos = position;
		holder.btn_Play.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DBOperatorInterface db = DBFactory.NewDbOperator(activity);
    			// The clicked entry is looked up by position in this freshly read list, so its
    			// order must match the arrays and it must hold more than mPos entries.
    			List<VideoListProtocol> videoList = db.geSearchListData();
    			db.close();
    			// A null or empty list, or a blank video ID, ends the click without opening the
    			// player.
    			if(videoList == null || videoList.size() == 0 || IUtil.isNullOrEmpty(videoList.get(mPos).videoID.trim()))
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
	  * Copies the three values back out of the map into a PlayRecord and saves it through its own
	  * database operator, closed right after the write.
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
