/*
 * Shows a home-page list of videos from six parallel string arrays, one row per index, and makes
 * each row's play button start playback. getView fills the row text, the rating image and an
 * asynchronously loaded poster from the arrays. The play click reads a separate video list from
 * the database and takes the entry at the same position. It saves a play record through
 * savePlayRecord and then opens NewVideoPlayerActivity. setResourceData swaps in new arrays and
 * builds a fresh inflater and image loader.
 */
package com.galterio.cloudy.app.engine.tools;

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
import com.galterio.cloudy.app.ui.NewVideoPlayerActivity;
import com.galterio.cloudy.app.ui.component.VideoListSerializable;

import java.util.List;

public class ImageListAdapter extends BaseAdapter {
	/**
	 * Holds a row's child views in the row view's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	public static class ViewHolder {
		public TextView textTitle;
		public ImageView ratingImg;
	    public TextView textScore;
	    public TextView textActors;
	    public TextView textDetail;
	    public ImageView image;
	    public Button btn_Play;
	}
	
	/**
	 * Public, and replaced with a new instance each time setResourceData runs.
	 */
	public ImageLoader imageLoader; 
	
    private Activity activity;
    /**
     * The arrays are indexed by row position, and getCount takes its length from dataImage, so
     * every other array must be at least that long or getView throws
     * ArrayIndexOutOfBoundsException.
     */
    private String[] dataImage;
    private String[] dataTitle;
    private String[] dataLevel;
    private String[] dataScore;
    private String[] dataActors;
    private String[] dataDetail; 
	private LayoutInflater inflater=null;
        
    /**
     * The activity is kept for inflating rows, opening the database and starting the player; the
     * image loader gets the application context instead.
     */
    public ImageListAdapter(Activity activity,
    		String [] strTitle,String [] strLevel,
    		String [] strScore,String [] strActors,
    		String [] strDetail,String [] strImage) {
    	this.activity = activity;
    	
    	this.dataTitle = strTitle;
    	this.dataLevel = strLevel;
    	this.dataScore = strScore;
    	this.dataActors = strActors;
    	this.dataDetail = strDetail;
    	this.dataImage = strImage;
    
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(activity.getApplicationContext());
    }
    
    /**
     * Replaces all six arrays by reference and rebuilds the inflater and image loader. The list
     * shows the new arrays once the caller triggers a redraw, for example through
     * notifyDataSetChanged.
     */
    public void setResourceData(String [] strTitle,String [] strLevel,
    		String [] strScore,String [] strActors,
    		String [] strDetail,String [] strImage) {
    	this.dataTitle = strTitle;
    	this.dataLevel = strLevel;
    	this.dataScore = strScore;
    	this.dataActors = strActors;
    	this.dataDetail = strDetail;
    	this.dataImage = strImage;
    	
    	inflater = null;
        imageLoader = null;
        
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(activity.getApplicationContext());
    }
    
    @Override
    public int getCount() {
        return dataImage.length;
    }
 
    /**
     * Returns the boxed position rather than row data; row text has to be read from the arrays.
     */
    @Override
    public Object getItem(int position) {
    	return position;
    }
 
    @Override
    public long getItemId(int position) {
        return position;
    }
       
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        ViewHolder holder;
        
        // Only a fresh row is inflated and has its holder built; a recycled row reuses the holder
        // stored in its tag.
        if(convertView==null) {
            vi = inflater.inflate(R.layout.list_home, null);
            holder= new ViewHolder();
            
            holder.textTitle = (TextView) vi.findViewById(R.id.txt1);
            holder.ratingImg = (ImageView) vi.findViewById(R.id.ratingImg);
            holder.textScore=(TextView) vi.findViewById(R.id.txtScore);
            holder.textActors =(TextView) vi.findViewById(R.id.txt3);
            holder.textDetail = (TextView) vi.findViewById(R.id.txt4);
            holder.image= (ImageView) vi.findViewById(R.id.checkbox);
            holder.btn_Play = (Button)vi.findViewById(R.id.textView);
            
            vi.setTag(holder);
        }
        else
        	holder=(ViewHolder)vi.getTag();
        
        // The final copy lets the listener capture this row's position. The listener is set again
        // on every call, so a recycled button always opens its current row and not the one it
        // first showed.
        final int mPos = position;
        holder.btn_Play.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The database list is read and the operator closed before any entry is used. The
				// row position indexes straight into this list, so it is expected to have the same
				// order as the adapter's arrays.
				DBOperatorInterface db = DBFactory.NewDbOperator(activity);
				List<VideoListProtocol> videoData = db.getVideoListData();
				db.close();
				
				 int count = videoData.size();
				 if (videoData != null && count != 0){
					 // An entry whose videoID is blank after trimming, such as "  ", starts
					 // nothing.
					 if (!IUtil.isNullOrEmpty(videoData.get(mPos).videoID.trim())){
							Intent intent  = new Intent();		
							VideoListSerializable  data = new VideoListSerializable ();
							// These three keys are the ones savePlayRecord reads back, so renaming
							// one here means renaming it there as well.
							DataInterface item = DataEntity.newInstance();
							item.put("Title",videoData.get(mPos).videoName);
							item.put("playURL", videoData.get(mPos).videoBaseURL);
							item.put("videoIconURL",videoData.get(mPos).videoIconUrl);
									
							 data.setDataInterface(item);
							 // The play record is written before the player activity is started.
							 savePlayRecord(item);
							 intent.putExtra("VideoData", data);
							 intent.setClass(activity, NewVideoPlayerActivity.class);
							 activity.startActivity(intent); 
					 }					
				}
			}
		});
        holder.textTitle.setText(dataTitle[position].trim());
       
       // The level must be a whole-number string: "3" selects scor_6, while "3.5" makes
       // Integer.parseInt throw NumberFormatException.
       Utils.changeRatingImage(holder.ratingImg,Integer.parseInt(dataLevel[position]));
       holder.textScore.setText(dataScore[position].trim());
       
       holder.textActors.setText(dataActors[position].trim());
       holder.textDetail.setText("内容简介："+dataDetail[position].trim());
       
        
        // The default image is set first so a recycled row does not keep the previous poster while
        // the new one loads; with an empty or null URL it stays.
        holder.image.setImageResource(R.drawable.default_item);
        
        String strImgUrl = dataImage[position];
        if(strImgUrl != null && !strImgUrl.equals("")){
        	// The tag records which URL this image view was last asked to show.
        	holder.image.setTag(dataImage[position]);
            imageLoader.DisplayImage(dataImage[position], activity, holder.image);
        }
        return vi;
    }
    /**
     * Copies title, play URL and icon URL into a PlayRecord and saves it through its own database
     * operator, which it closes afterwards.
     */
    private void savePlayRecord(DataInterface data) {
		PlayRecord playRecord = new PlayRecord();
		playRecord.videoName = data.getString("Title");
		playRecord.playUrl  = data.getString("playURL");
		playRecord.videoIconUrl = data.getString("videoIconURL");
		DBOperatorInterface db = DBFactory.NewDbOperator(activity);
		db.saveEntity( playRecord);
		db.close();
	}

}
