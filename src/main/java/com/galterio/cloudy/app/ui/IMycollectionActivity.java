/*
 * Shows the list of saved videos as a tab screen. On creation it reads the saved list from the
 * database once, through a DBOperatorInterface that is closed straight after use. It hands that
 * list and a shared image loader to a CollectionAdapter. Tapping a row reads the list again and
 * opens the details screen for the video at that position. The five tab buttons share one click
 * handler: tabs one to four open their screen and finish this one, and tab five, which is shown
 * selected, does nothing.
 */
package com.galterio.cloudy.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galterio.cloudy.app.R;
import com.galterio.cloudy.app.engine.data.VideoListProtocol;
import com.galterio.cloudy.app.engine.db.DBFactory;
import com.galterio.cloudy.app.engine.db.DBOperatorInterface;
import com.galterio.cloudy.app.engine.tools.AsyncImageLoader;
import com.galterio.cloudy.app.engine.tools.IUtil;

import java.util.List;

/***
 * 收藏列表类
 * **/
public class IMycollectionActivity extends Activity implements OnClickListener {

	private ListView listView;

	Button btn_leftbanner;
	private TextView tv_Title;

	/**
	 * Handed to the adapter, which uses it to fetch row images.
	 */
	AsyncImageLoader imageLoader = new AsyncImageLoader();

	private Context mContext;

	Button btn_Tab1;
	Button btn_Tab2;
	Button btn_Tab3;
	Button btn_Tab4;
	Button btn_Tab5;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.collection_list);
		listView = (ListView) findViewById(R.id.collection_list);

		tv_Title = (TextView) findViewById(R.id.mainlist_banner_title);
		String videoTypeName = "收藏";
		tv_Title.setText(videoTypeName);
		mContext = this;
		DBOperatorInterface db = DBFactory.NewDbOperator(mContext);
		// Read synchronously on the calling thread, and this snapshot is the only data the adapter
		// ever shows.
		List<VideoListProtocol> slidesEntigy = db.geCollectionListData();
		db.close();
		System.out.println("size" + slidesEntigy.size());
		CollectionAdapter adapter = new CollectionAdapter(this, imageLoader,
				slidesEntigy);

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				System.out.println("11111111111111111");
				// 重新读取收藏列表，取点击位置的视频
				DBOperatorInterface db = DBFactory.NewDbOperator(mContext);
				 List<VideoListProtocol> videoList = db
				 .geCollectionListData();
				 db.close();

				int length = videoList.size();

				if (videoList != null && length != 0) {
					// Rows whose videoID is empty or only spaces do nothing when tapped.
					if (!IUtil.isNullOrEmpty(videoList.get(position).videoID
							.trim())) {
						Intent intent = new Intent(mContext,
								IDetailsActivity.class);
						Bundle bundle = new Bundle();
						// The whole VideoListProtocol is passed as a Serializable extra under the
						// key the details screen reads, "videoitem".
						bundle.putSerializable("videoitem", videoList.get(position));
						intent.putExtras(bundle);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}
			}

		});
		btn_leftbanner = (Button) findViewById(R.id.btn_leftbanner);
		btn_leftbanner.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				finish();
			}
		});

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

		// Marks tab five as current so the tab bar shows which section this screen belongs to.
		btn_Tab5.setSelected(true);
	}

	/**
	 * A tab tap starts the target with CLEAR_TOP and then finishes this screen, so tabs swap
	 * screens instead of stacking them.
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
}
