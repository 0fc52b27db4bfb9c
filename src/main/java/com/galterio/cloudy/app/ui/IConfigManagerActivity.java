/*
 * Shows the system-configuration screen: it inflates the layout, looks up the bottom tab bar, the
 * five title rows and the banner back button, and registers the activity itself as their click
 * listener. onClick handles only tabs 1 to 4 and the banner button; the title rows and tab 5 reach
 * it but match no case.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galterio.cloudy.app.R;

public class IConfigManagerActivity extends Activity implements OnClickListener {
	Context mContext;
	Button btn_Tab1,btn_Tab2,btn_Tab3,btn_Tab4,btn_Tab5;
	
	RelativeLayout titleLayout1;
	RelativeLayout titleLayout2;
	RelativeLayout titleLayout3;
	RelativeLayout titleLayout4;
	RelativeLayout titleLayout5;
	TextView tv_Title;
	Button btn_LeftBanner;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, because Android refuses
		// window features once content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.ui_configmanager);
		mContext = this;
		// initParam must run after setContentView, since every findViewById in it needs the
		// inflated layout or it returns null.
		initParam();
		loadData();
	}

	private void initParam(){
		btn_Tab1 = (Button) findViewById(R.id.tv_tab1);
		btn_Tab2 = (Button) findViewById(R.id.tv_tab2);
		btn_Tab3 = (Button) findViewById(R.id.tv_tab3);
		btn_Tab4 = (Button) findViewById(R.id.tv_tab4);
		btn_Tab5 = (Button) findViewById(R.id.tv_tab5);	
		
		titleLayout1 = (RelativeLayout)findViewById(R.id.titleLayout1);		
		titleLayout2 = (RelativeLayout)findViewById(R.id.titleLayout2);	
		titleLayout3 = (RelativeLayout)findViewById(R.id.titleLayout3);	
		titleLayout4 = (RelativeLayout)findViewById(R.id.titleLayout4);	
		titleLayout5 = (RelativeLayout)findViewById(R.id.titleLayout5);
		tv_Title = (TextView)findViewById(R.id.mainlist_banner_title);
		btn_LeftBanner = (Button)findViewById(R.id.btn_leftbanner);
		
		
		btn_Tab1.setOnClickListener(this);
		btn_Tab2.setOnClickListener(this);
		btn_Tab3.setOnClickListener(this);
		btn_Tab4.setOnClickListener(this);	
		btn_Tab5.setOnClickListener(this);
		
		titleLayout1.setOnClickListener(this);
		titleLayout2.setOnClickListener(this);
		titleLayout3.setOnClickListener(this);
		titleLayout4.setOnClickListener(this);
		titleLayout5.setOnClickListener(this);
		btn_LeftBanner.setOnClickListener(this);
		
		// Tab 5 is highlighted because this screen sits under that tab; no other tab is marked
		// selected here.
		btn_Tab5.setSelected(true);
		// The banner title is fixed text; nothing else on this screen changes it.
		tv_Title.setText("系统配置管理");

	}
	
	private void loadData(){
	
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Each tab case starts its screen with FLAG_ACTIVITY_CLEAR_TOP, so an existing copy in the
		// task is brought forward with the activities above it cleared, and then finishes this
		// screen so it does not stay on the back stack.
		case R.id.tv_tab1:
			Intent intentHome = new Intent(mContext,IHomePageActivity.class);
			intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentHome);
			finish();
			break;
		case R.id.tv_tab2:
			Intent intentChannel = new Intent(mContext,IChannelActivity.class);
			intentChannel.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentChannel);
			finish();
			break;
		case R.id.tv_tab3:
			Intent intentSearch = new Intent(mContext,ISearchAcitivity.class);
			intentSearch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentSearch);
			finish();
			break;
		case R.id.tv_tab4:
			Intent intentDownload = new Intent(mContext,IDownloadActivity.class);
			intentDownload.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentDownload);
			finish();
			break;
		// The banner's left button only closes this screen and goes back to whatever started it.
		case R.id.btn_leftbanner:
			finish();
			break;
		}
	}
}
