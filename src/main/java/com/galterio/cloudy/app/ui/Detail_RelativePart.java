/*
 * Lists videos related to a given one. The data is fetched by a server task and then read back
 * from the local database. The constructor starts requestRelativeData when an item is given.
 * ServerTask reports back through taskComplete, which on success loads the rows with
 * getRelativeData and passes relativeDataSet to IDetailsActivity.sendHandlerExpand. Each row shows
 * the name, score, actors, description, rating image and a thumbnail loaded through
 * AsyncImageLoader. The row's play button stores a play record and opens NewVideoPlayerActivity,
 * while tapping the row opens IDetailsActivity for that video.
 */
package com.galterio.cloudy.app.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welderen.galterio.engine.util.container.DataEntity;
import com.welderen.galterio.engine.util.container.DataInterface;
import com.welderen.galterio.engine.util.http.AsyncImageLoader;
import com.welderen.galterio.engine.util.view.Part;
import com.galterio.cloudy.app.R;
import com.galterio.cloudy.app.engine.data.PlayRecord;
import com.galterio.cloudy.app.engine.data.TaskParam;
import com.galterio.cloudy.app.engine.data.VideoListProtocol;
import com.galterio.cloudy.app.engine.db.DBFactory;
import com.galterio.cloudy.app.engine.db.DBOperatorInterface;
import com.galterio.cloudy.app.engine.net.NetManager;
import com.galterio.cloudy.app.engine.net.ProcessNotifyInterface;
import com.galterio.cloudy.app.engine.net.ServerTask;
import com.galterio.cloudy.app.engine.tools.Utils;
import com.galterio.cloudy.app.ui.component.VideoListSerializable;

import java.util.List;

public class Detail_RelativePart extends Part implements
		ProcessNotifyInterface {

	private VideoListProtocol mVideoListProtocol = null;

	private ListView relative_list = null;
	/**
	 * Shared by all rows. It holds the holder of whichever row getView bound most recently.
	 */
	private HolderView holderView = null;

	// 异步加载图片
	private AsyncImageLoader mAsyncImageLoader = null;

	/**
	 * Assigned in taskComplete before relativeDataSet builds the adapter that reads it. Until then
	 * the list has no adapter.
	 */
	private List<VideoListProtocol> relatives = null;
	private BaseAdapter adapter = null;

	public Detail_RelativePart(Part parent,
			VideoListProtocol relevantItem) {
		super(parent.getContext(), R.layout.detail_relative_part);

		mAsyncImageLoader = new AsyncImageLoader(getContext());

		mVideoListProtocol = relevantItem;
		relative_list = (ListView) findLayoutById(R.id.relative_list);

		// With a null item no request is made, so the list stays empty.
		if (mVideoListProtocol != null) {
			requestRelativeData();
		}
	}

	/**
	 * 要求更多相关视频
	 */
	private void requestRelativeData() {
		TaskParam taskInfo = new TaskParam();
		// currentTask is a static field on NetManager. It is set before execute and read back in
		// taskComplete to decide what the result means.
		NetManager.currentTask = NetManager.iType_Task_GetRelevantVideos;
		taskInfo.addParam(NetManager.currentTask);
		taskInfo.addParam(0);
		taskInfo.addParam(mVideoListProtocol.videoID);
		// Passing this as the ProcessNotifyInterface makes ServerTask call back into taskComplete
		// on this part.
		new ServerTask(getContext(), this, true).execute(taskInfo);
	}

	/**
	 * 获取相关视频数据
	 */
	private List<VideoListProtocol> getRelativeData() {
		DBOperatorInterface mDb = DBFactory.NewDbOperator(getContext());
		// The query takes no video ID, and which rows it returns is up to the database layer. That
		// is why it is called only after the relevant-videos task reports success.
		List<VideoListProtocol> relatives = mDb
				.getRelevantListData();
		mDb.close();

		// Returned after the operator is closed.
		return relatives;
	}

	/**
	 * 相关视频列表填充
	 */
	private void relativeDataSet() {
		// The anonymous adapter reads the relatives field directly, so replacing that field
		// changes what it shows at the next refresh.
		adapter = new BaseAdapter() {

			@Override
			public View getView(int position, View contentView, ViewGroup arg2) {

				// Inflates list_home only when there is no recycled view. The child views are
				// cached in a HolderView stored as the tag, so recycled rows skip findViewById.
				if (contentView == null) {
					contentView = LayoutInflater.from(getContext()).inflate(
							R.layout.list_home, null);
					holderView = new HolderView();
					holderView.program_image = (ImageView) contentView
							.findViewById(R.id.checkbox);
					holderView.program_name = (TextView) contentView
							.findViewById(R.id.txt1);
					holderView.ratingImg = (ImageView) contentView
							.findViewById(R.id.ratingImg);
					holderView.program_score = (TextView) contentView
							.findViewById(R.id.txtScore);
					holderView.program_play = (Button) contentView
							.findViewById(R.id.textView);
					holderView.program_author = (TextView) contentView
							.findViewById(R.id.txt3);
					holderView.program_desc = (TextView) contentView
							.findViewById(R.id.txt4);

					contentView.setTag(holderView);
				} else {
					holderView = (HolderView) contentView.getTag();
				}

				final VideoListProtocol mRelevantVideosProtocol = relatives
						.get(position);

				holderView.program_name.setText(mRelevantVideosProtocol.videoName);
				holderView.program_score
						.setText(mRelevantVideosProtocol.videoScore);
				holderView.program_author.setText("主演："
						+ mRelevantVideosProtocol.videoActors);
				holderView.program_desc.setText("内容简介："
						+ mRelevantVideosProtocol.videoDescp);

				// videoLevel "3" gives rating 3. A non-numeric value, or null, makes parseInt
				// throw NumberFormatException, and the rating falls back to 0.
				int intRankInt = 0;
				try {
					intRankInt = Integer
							.parseInt(mRelevantVideosProtocol.videoLevel);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					intRankInt = 0;
				}
				// 分级级别图片
				Utils.changeRatingImage(holderView.ratingImg, intRankInt);

				// The thumbnail shows the cached drawable when ImageCache already holds this URL,
				// otherwise default_item. The URL is then queued with loadDrawable for loading.
				final String strImgUrl = mRelevantVideosProtocol.videoIconUrl;
				// 列表图片
				holderView.program_image
						.setImageDrawable(AsyncImageLoader.ImageCache
								.getDrawable(strImgUrl) != null ? AsyncImageLoader.ImageCache
								.getDrawable(strImgUrl)
								: getResources().getDrawable(
										R.drawable.default_item));
				// 加入异步加载图片队列
				mAsyncImageLoader.loadDrawable(strImgUrl);

				// The single loader keeps the callback set most recently. When any image arrives,
				// the callback re-reads the cache and calls notifyDataSetChanged, so the rows
				// rebind and pick up newly cached drawables.
				mAsyncImageLoader
						.setImageCallback(new AsyncImageLoader.ImageCallback() {

							@Override
							public void imageLoaded(Drawable imageDrawable,
									byte[] imageData, String imageUrl) {
								IDetailsActivity
										.sendHandlerExpand(new IDetailsActivity.HandlerExpand() {
											@Override
											public void HandlerCode() {
												holderView.program_image
														.setImageDrawable(AsyncImageLoader.ImageCache
																.getDrawable(strImgUrl) != null ? AsyncImageLoader.ImageCache
																.getDrawable(strImgUrl)
																: getResources()
																		.getDrawable(
																				R.drawable.default_item));
												adapter.notifyDataSetChanged();
											}
										});
							}
						});

				// Plays the row's video using videoBaseURL as the play URL. A play record is saved
				// before NewVideoPlayerActivity is started.
				holderView.program_play
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								Intent intent = new Intent();
								VideoListSerializable vs = new VideoListSerializable();
								DataInterface data = DataEntity.newInstance();
								// The same three keys that savePlayRecord reads back.
								data.put("Title", mRelevantVideosProtocol.videoName);
								data.put("playURL", mRelevantVideosProtocol.videoBaseURL);
								data.put("videoIconURL",
										mRelevantVideosProtocol.videoIconUrl);
								vs.setDataInterface(data);

								// 保存点击的播放记录
								savePlayRecord(data);
								
								intent.putExtra("VideoData", vs);
								intent.setClass(
										getContext(),
										NewVideoPlayerActivity.class);
								getContext()
										.startActivity(intent);
							}
						});

				return contentView;
			}

			@Override
			public long getItemId(int position) {

				return position;
			}

			@Override
			public Object getItem(int position) {

				return relatives.get(position);
			}

			@Override
			public int getCount() {

				return relatives.size();
			}
		};

		// Attached only here, once the data has arrived.
		relative_list.setAdapter(adapter);

		// Tapping anywhere on a row other than its play button opens that video's detail screen.
		// The video is passed serialized under "videoitem".
		relative_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// FLAG_ACTIVITY_CLEAR_TOP closes the activities above an IDetailsActivity
						// already in the task instead of stacking another one.
						Intent intent = new Intent(getContext(),
								IDetailsActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("videoitem",
								relatives.get(position));
						intent.putExtras(bundle);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						getContext().startActivity(intent);
					}
				});
	}

	@Override
	public int getTaskCompleteResult() {

		// Always 0; this part reports no result of its own.
		return 0;
	}

	@Override
	public void setProcessText(String str) {

	}

	@Override
	public void taskComplete(int result) {
		// Any result other than RES_OK, and any other task, is ignored without changing the view.
		if (result == NetManager.RES_OK) {
			switch (NetManager.currentTask) {
			case NetManager.iType_Task_GetRelevantVideos:
				// The database read happens here. The adapter setup is handed to
				// IDetailsActivity.sendHandlerExpand instead of touching the ListView directly.
				relatives = getRelativeData();

				IDetailsActivity.sendHandlerExpand(new IDetailsActivity.HandlerExpand() {
					@Override
					public void HandlerCode() {
						relativeDataSet();
					}
				});

				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 保存播放记录
	 */
	private void savePlayRecord(DataInterface data) {
		// Stores the clicked title, URL and icon as a PlayRecord. The database operator is closed
		// right after saving.
		PlayRecord playRecord = new PlayRecord();
		playRecord.videoName = data.getString("Title");
		playRecord.playUrl = data.getString("playURL");
		playRecord.videoIconUrl = data.getString("videoIconURL");
		DBOperatorInterface db = DBFactory.NewDbOperator(getContext());
		db.saveEntity(playRecord);
		db.close();
	}

	public static void newInstance(Part parent,
			VideoListProtocol relevantItem) {

		// Builds the part, which starts its request immediately when the item is non-null, and
		// opens it in a new window through the parent.
		parent.openNewWindow(new Detail_RelativePart(parent, relevantItem));
	}

	/**
	 * Holds the child views of one list_home row. It is attached as the row's tag so recycled rows
	 * can be rebound quickly.
	 */
	class HolderView {
		private ImageView program_image = null;

		private TextView program_name = null;

		private ImageView ratingImg = null;

		private TextView program_score = null;

		private Button program_play = null;

		private TextView program_author = null;

		private TextView program_desc = null;
	}
}
