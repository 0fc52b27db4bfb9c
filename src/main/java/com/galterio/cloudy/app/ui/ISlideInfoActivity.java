/*
 * Displays a titled slide-instructions screen inside the tab bar, with the fifth tab marked as
 * selected. Tabs 1 to 4 open their activities with FLAG_ACTIVITY_CLEAR_TOP and close this screen.
 * The left banner button just closes it.
 */
package com.galterio.cloudy.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galterio.cloudy.app.R;

public class ISlideInfoActivity extends Activity implements OnClickListener {
	Context mContext;
	Button btn_Tab1;
	Button btn_Tab2;
	Button btn_Tab3;
	Button btn_Tab4;
	Button btn_Tab5;
	TextView tv_Title;
	Button btn_LeftBanner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.slideinfo);
		
		mContext = this;
		
		initParam();
		loadData();
	}
	
	/**
	 * The tab views are looked up as Buttons here, under the same IDs the search screen reads as
	 * TextViews. Tab 5's click reaches the default branch, so tapping the already selected tab
	 * does nothing.
	 */
	private void initParam(){
		btn_Tab1 = (Button) findViewById(R.id.tv_tab1);
		btn_Tab2 = (Button) findViewById(R.id.tv_tab2);
		btn_Tab3 = (Button) findViewById(R.id.tv_tab3);
		btn_Tab4 = (Button) findViewById(R.id.tv_tab4);
		btn_Tab5 = (Button) findViewById(R.id.tv_tab5);
		tv_Title = (TextView)findViewById(R.id.mainlist_banner_title);
		
		btn_LeftBanner = (Button) findViewById(R.id.btn_leftbanner);
		
		btn_Tab1.setOnClickListener(this);
		btn_Tab2.setOnClickListener(this);
		btn_Tab3.setOnClickListener(this);
		btn_Tab4.setOnClickListener(this);
		btn_Tab5.setOnClickListener(this);
		btn_LeftBanner.setOnClickListener(this);
		
		btn_Tab5.setSelected(true);
		tv_Title.setText("滑动说明");
	}
	
	private void loadData() {
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_tab1:
			Intent intentHome = new Intent(mContext, IHomePageActivity.class);
			intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentHome);
			finish();
			break;
		case R.id.tv_tab2:
			Intent intentChannel = new Intent(mContext, IChannelActivity.class);
			intentChannel.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentChannel);
			finish();
			break;
		case R.id.tv_tab3:
			Intent intentSearch = new Intent(mContext, ISearchAcitivity.class);
			intentSearch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentSearch);
			finish();
			break;
		case R.id.tv_tab4:
			Intent intentDownload = new Intent(mContext, IDownloadActivity.class);
			intentDownload.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentDownload);
			finish();
			break;
		// Only finishes, returning to whatever screen lies below in the back stack.
		case R.id.btn_leftbanner:
			finish();
			break;
		default:
			break;
		}
	}

}
