package com.galterio.cloudy.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galterio.cloudy.app.R;

public class IVisionActivity extends Activity implements View.OnClickListener{
	
	Button btn_Tab1, btn_Tab2, btn_Tab3, btn_Tab4, btn_Tab5,btn_leftbanner;
	
	private Context mContext;
	
	private TextView tv_Title;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vision);
		tv_Title=(TextView)findViewById(R.id.mainlist_banner_title);
		tv_Title.setText("版权信息");
		mContext = this;
		// The left banner button just finishes this activity, returning to whatever started it.
		btn_leftbanner = (Button) findViewById(R.id.btn_leftbanner);
		btn_leftbanner.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				finish();
			}
		});
		// 选项卡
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
		// 设置选中样式
		btn_Tab5.setSelected(true);


	}
	
	
	


	/**
	 * The selected fifth tab has no case, so pressing it does nothing. CLEAR_TOP brings back an
	 * existing instance of the target activity and clears the activities above it.
	 */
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
		}

	}
}
