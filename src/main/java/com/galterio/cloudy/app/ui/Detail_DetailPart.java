/*
 * Shows a video's description and, for a TV series that has stored episodes, a grid of episode
 * buttons that start playback. The constructor binds the views from detail_detail_part and then
 * calls initData. initData reads the video's episodes from the local database and picks the list's
 * visibility from the video type. Each episode click builds a DataInterface holding a title, play
 * URL and icon URL, stores it as a play record through savePlayRecord, and hands it to
 * NewVideoPlayerActivity inside a VideoListSerializable.
 */
package com.galterio.cloudy.app.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welderen.galterio.engine.util.container.DataEntity;
import com.welderen.galterio.engine.util.container.DataInterface;
import com.welderen.galterio.engine.util.view.Part;
import com.galterio.cloudy.app.R;
import com.galterio.cloudy.app.engine.data.EpisodesProtocol;
import com.galterio.cloudy.app.engine.data.PlayRecord;
import com.galterio.cloudy.app.engine.data.VideoListProtocol;
import com.galterio.cloudy.app.engine.db.DBFactory;
import com.galterio.cloudy.app.engine.db.DBOperatorInterface;
import com.galterio.cloudy.app.ui.component.MyGridView;
import com.galterio.cloudy.app.ui.component.VideoListSerializable;

import java.util.List;

public class Detail_DetailPart extends Part {

	/**
	 * Both type constants are compared with equals against videoType. A null or unrecognised type
	 * matches neither branch in initData, so the episode list keeps the visibility set in the
	 * layout.
	 */
	private static final String VIDEO_TYPE_MOVIE = "电影";
	private static final String VIDEO_TYPE_TVSHOW = "电视剧";

	private TextView txtDetailText;

	private MyGridView detail_gv = null;

	private LinearLayout ll_detail_list = null;

	private VideoListProtocol mVideoListProtocol = null;

	public Detail_DetailPart(Part parent, VideoListProtocol videoItem) {
		super(parent.getContext(), R.layout.detail_detail_part);

		mVideoListProtocol = videoItem;

		this.txtDetailText = (TextView) findLayoutById(R.id.txtDetailText);
		ll_detail_list = (LinearLayout) findLayoutById(R.id.ll_detail_list);
		// The grid is looked up inside ll_detail_list, so hiding that container also hides the
		// grid.
		detail_gv = (MyGridView) ll_detail_list.findViewById(R.id.detail_gv);

		// Runs last because it writes to txtDetailText, ll_detail_list and detail_gv, which must
		// already be bound.
		initData();
	}

	private void initData() {
		// With a null item nothing is filled, and every view keeps its layout state.
		if (mVideoListProtocol != null) {
			txtDetailText.setText(mVideoListProtocol.videoDescp);

			DBOperatorInterface mDb = DBFactory.NewDbOperator(getContext());
			List<EpisodesProtocol> mEpisodes = mDb
					.getEpisodesListData(mVideoListProtocol.videoID);
			// The operator is closed right after the single query; only the returned list is used
			// from here on.
			mDb.close();

			// Movie: the list is hidden. TV series: the list is shown only when at least one
			// episode exists.
			if (VIDEO_TYPE_MOVIE.equals(mVideoListProtocol.videoType)) {
				ll_detail_list.setVisibility(View.GONE);

			} else if (VIDEO_TYPE_TVSHOW.equals(mVideoListProtocol.videoType)) {
				if (mEpisodes != null && mEpisodes.size() > 0) {
					ll_detail_list.setVisibility(View.VISIBLE);
					detail_gv.setAdapter(new EpisodeListAdapter(mEpisodes));
				} else {
					ll_detail_list.setVisibility(View.GONE);
				}
			}

		}
	}

	/**
	 * 保存播放记录
	 */
	private void savePlayRecord(DataInterface data) {
		// The keys read here must match the keys put in the episode click handler: "Title",
		// "playURL" and "videoIconURL".
		PlayRecord playRecord = new PlayRecord();
		playRecord.videoName = data.getString("Title");
		playRecord.playUrl = data.getString("playURL");
		playRecord.videoIconUrl = data.getString("videoIconURL");
		DBOperatorInterface db = DBFactory.NewDbOperator(getContext());
		db.saveEntity(playRecord);
		db.close();
	}

	public static void newInstance(Part parent,
			VideoListProtocol rowItem) {
		// Builds the part from the parent's context and opens it as a new window through the
		// parent.
		parent.openNewWindow(new Detail_DetailPart(parent, rowItem));
	}

	/**
	 * Turns each EpisodesProtocol into one button, in list order. It is only created with a
	 * non-null, non-empty list, so getCount never sees null.
	 */
	class EpisodeListAdapter extends BaseAdapter {
		private List<EpisodesProtocol> mEpisodes = null;
		private Button mButton = null;

		public EpisodeListAdapter(List<EpisodesProtocol> EpisodesProtocolItem) {
			mEpisodes = EpisodesProtocolItem;
		}

		@Override
		public int getCount() {
			return mEpisodes.size();
		}

		@Override
		public Object getItem(int position) {
			return mEpisodes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new button is created only when there is no view to recycle. The button is its own
			// tag, so a recycled view is cast back from the tag instead of being rebuilt.
			if (convertView == null) {
				mButton = new Button(getContext());
				mButton.setTextSize(10);
				mButton.setGravity(Gravity.CENTER);
				mButton.setBackgroundDrawable(getContext().getResources()
						.getDrawable(R.drawable.detail_episode));
				mButton.setSingleLine();
				mButton.setEllipsize(TextUtils.TruncateAt.END);
				convertView = mButton;
				convertView.setTag(mButton);
			} else {
				mButton = (Button) convertView.getTag();
			}

			final EpisodesProtocol mEpisodesProtocol = mEpisodes.get(position);
			// For example, episodeName "12" gives the label "第12集". On click, the title becomes
			// the video name followed by "(第12集)".
			final String episodeName = "第" + mEpisodesProtocol.episodeName + "集";
			mButton.setText(episodeName);

			// The listener is replaced on every bind, so a recycled button plays the episode at
			// its current position. It captures the final episode object and label for that row.
			mButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					VideoListSerializable vs = new VideoListSerializable();
					DataInterface data = DataEntity.newInstance();
					data.put("Title",mVideoListProtocol.videoName
							+ "(" + episodeName + ")");
					data.put("playURL", mEpisodesProtocol.playUrl);
					data.put("videoIconURL", mVideoListProtocol.videoIconUrl);
					vs.setDataInterface(data);
					
					// 保存点击的播放记录
					savePlayRecord(data);
					
					// NewVideoPlayerActivity reads the player data from the "VideoData" extra.
					intent.putExtra("VideoData", vs);
					intent.setClass(getContext(),
							NewVideoPlayerActivity.class);
					getContext().startActivity(intent);
				}
			});

			return convertView;
		}
	}

}
