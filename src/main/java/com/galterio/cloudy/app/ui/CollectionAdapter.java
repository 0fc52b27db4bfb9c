/*
 * Shows the user's collected videos from a VideoListProtocol list, with a play button and a delete
 * button on each row. getView fills name, rating image, score and an asynchronously loaded icon
 * from the list entry. Play reads the collection list from the database, takes the entry at the
 * row position, records it in play history and opens NewVideoPlayerActivity. Delete asks for
 * confirmation, removes the entry from the database by video ID and from the in-memory list, and
 * then redraws.
 */
package com.galterio.cloudy.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.galterio.cloudy.app.engine.tools.AsyncImageLoader;
import com.galterio.cloudy.app.engine.tools.IUtil;
import com.galterio.cloudy.app.engine.tools.ImageLoader;
import com.galterio.cloudy.app.engine.tools.Utils;
import com.galterio.cloudy.app.ui.component.VideoListSerializable;

import java.util.ArrayList;
import java.util.List;

public class CollectionAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this with the caller's list reference, so a deletion also removes
	 * the entry from the caller's list.
	 */
	public List<VideoListProtocol> searchlist = new ArrayList<VideoListProtocol>();
	private HolderView holderView = null;
	private LayoutInflater mInflater = null;
	private Context mContext;

	public ImageLoader imageLoader;

	/**
	 * The context must be an Activity, because getView casts it to one for DisplayImage.
	 */
	public CollectionAdapter(Context context,
			AsyncImageLoader asyncImageLoader, List<VideoListProtocol> list) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		searchlist = list;
		mContext = context;
		imageLoader = new ImageLoader(mContext);
	}

	public int getCount() {
		return searchlist.size();
	}

	/**
	 * Unlike getItemId, this returns the entry itself.
	 */
	public Object getItem(int pos) {
		return searchlist.get(pos);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int pos, View convertView, ViewGroup parent) {

		// Only a fresh row is inflated and has its holder built; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.collection_list_item, null);
			holderView = new HolderView();
			holderView.image = (ImageView) convertView
					.findViewById(R.id.checkbox);
			holderView.title = (TextView) convertView.findViewById(R.id.title);
			holderView.ratingImg = (ImageView) convertView.findViewById(R.id.ratingImg);
			holderView.score = (TextView) convertView.findViewById(R.id.Score);
			holderView.paly = (Button) convertView.findViewById(R.id.paly);
            holderView.dele = (Button)convertView.findViewById(R.id.dele);

			convertView.setTag(holderView);

		} else {
			holderView = (HolderView) convertView.getTag();
		}

		VideoListProtocol vl =  searchlist.get(pos);
		holderView.title.setText(vl.videoName);

		Float.parseFloat(vl.videoLevel);
		// videoLevel must be a whole-number string: "4" selects scor_8, while "4.5" makes
		// Integer.parseInt throw NumberFormatException.
		Utils.changeRatingImage(holderView.ratingImg,Integer.parseInt(vl.videoLevel));
		// The score gets a fixed suffix, so "8.2" is shown as "8.2分".
		holderView.score.setText(vl.videoScore+"分");
		String strImgUrl = vl.videoIconUrl.toString();

		if (strImgUrl != null && !strImgUrl.equals("")) {
			holderView.image.setTag(strImgUrl);
			imageLoader.DisplayImage(strImgUrl, (Activity) mContext,
					holderView.image);
		}

		 // The final copy lets the play listener capture this row's position.
		 final int  mPos = pos;
		holderView.paly.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// The database list is read and the operator closed before use. The row
						// position indexes straight into that list, so it is expected to have the
						// same order as searchlist.
						DBOperatorInterface db = DBFactory
								.NewDbOperator(mContext);
						List<VideoListProtocol> videoData = db
								.geCollectionListData();
						db.close();

						int count = videoData.size();
						if (videoData != null && count != 0) {
							// An entry whose videoID is blank after trimming starts nothing.
							if (!IUtil.isNullOrEmpty(videoData.get(mPos).videoID
									.trim())) {
								Intent intent = new Intent();
								VideoListSerializable data = new VideoListSerializable();
								DataInterface item = DataEntity.newInstance();
								item.put("Title", videoData.get(mPos).videoName);
								item.put("playURL",
										videoData.get(mPos).videoBaseURL);
								item.put("videoIconURL",
										videoData.get(mPos).videoIconUrl);

								data.setDataInterface(item);
								// The play record is written before the player activity is
								// started.
								savePlayRecord(item);
								intent.putExtra("VideoData", data);
								intent.setClass(mContext,NewVideoPlayerActivity.class);
								mContext.startActivity(intent);
							}
						}
					}
				});
		
		 final  String  videoId = vl.videoID;
		 // The delete callback holds this exact entry object, so it removes the entry it was shown
		 // for even if rows are later rebound.
		 final VideoListProtocol   collProtocol = vl;
		 holderView.dele.setOnClickListener(new View.OnClickListener() {

			 public void onClick(View v) {
              new AlertDialog.Builder(mContext).setMessage("是否删除此收藏记录?")
			   .setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dlg, int sumthin) {
				    // do nothing - it will close on its own
				   }
				   }).setNeutralButton(R.string.yes,new DialogInterface.OnClickListener() {
					    // Deletes from the database first, then removes the same object from
					    // searchlist and calls notifyDataSetChanged, so the row disappears without
					    // the list being reloaded.
					    public void onClick(DialogInterface dlg, int sumthin) {
					     DBOperatorInterface db = DBFactory
							.NewDbOperator(mContext);
						    db.deleteMyColl(collProtocol.videoID);
						    db.close();
						 
						    searchlist.remove(collProtocol);
						    notifyDataSetChanged();
					   }
					  }).create().show();
			 } 
		 });
		return convertView;
	}

	/**
	 * Row views cached in each row's tag by getView.
	 */
	private class HolderView {
		ImageView image;
		TextView title;
		ImageView ratingImg;
		TextView score;
		Button paly;
	    Button dele;
	}

	/**
	 * Copies title, play URL and icon URL into a PlayRecord and saves it through its own database
	 * operator, which it closes afterwards.
	 */
	private void savePlayRecord(DataInterface data) {
		PlayRecord playRecord = new PlayRecord();
		playRecord.videoName = data.getString("Title");
		playRecord.playUrl = data.getString("playURL");
		playRecord.videoIconUrl = data.getString("videoIconURL");
		DBOperatorInterface db = DBFactory.NewDbOperator(mContext);
		db.saveEntity(playRecord);
		db.close();
	}

}
