/*
 * Shows the feedback screen with content, phone and email fields, a title bar and the same
 * five-button tab bar. onCreate sets the layout first, because initParam looks up the views and
 * registers this activity as the click listener for the tabs and the back button. One onClick
 * switch handles both: tabs one to four open their activity with FLAG_ACTIVITY_CLEAR_TOP and
 * finish this one, and the back button only finishes.
 */
package com.galterio.cloudy.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galterio.cloudy.app.R;

public class IAdviceActivity extends Activity implements View.OnClickListener {
	Button btn_Tab1,btn_Tab2,btn_Tab3,btn_Tab4,btn_Tab5,btn_Upload,btn_LeftBanner;	
	EditText edt_Content, edt_Phone, edt_Email;
	TextView tv_Title;
	Context mContext;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Has to come before setContentView for the title bar to be removed.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		//设置页面配置
		this.setContentView(R.layout.ui_advice);
		mContext = this;
		initParam();
		loadData();
	}
	
	/**
	 * The findViewById calls return views only because setContentView has already run in onCreate.
	 */
	private void initParam() {
		btn_Tab1 = (Button) findViewById(R.id.tv_tab1);
		btn_Tab2 = (Button) findViewById(R.id.tv_tab2);
		btn_Tab3 = (Button) findViewById(R.id.tv_tab3);
		btn_Tab4 = (Button) findViewById(R.id.tv_tab4);
		btn_Tab5 = (Button) findViewById(R.id.tv_tab5);
		tv_Title = (TextView) findViewById(R.id.mainlist_banner_title);
		btn_LeftBanner = (Button) findViewById(R.id.btn_leftbanner);
		
		edt_Content = (EditText) findViewById(R.id.ed_content);
		edt_Phone = (EditText) findViewById(R.id.edit_phone);
		edt_Email = (EditText) findViewById(R.id.edt_email);
		
		btn_Tab1.setOnClickListener(this);
		btn_Tab2.setOnClickListener(this);
		btn_Tab3.setOnClickListener(this);
		btn_Tab4.setOnClickListener(this);
		btn_Tab5.setOnClickListener(this);
		btn_LeftBanner.setOnClickListener(this);
		
    	//设置第五个按钮为选择状态
    	btn_Tab5.setSelected(true);
		// The fifth tab button has a listener, but onClick has no case for it, so tapping it does
		// nothing.
		tv_Title.setText("意见反馈");
		
		
	}
	
	private void loadData() {
		
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		// CLEAR_TOP closes any activities above an existing instance of the target, and finish
		// removes this screen from the stack.
		case R.id.tv_tab1:
			//首页
			Intent intentHome = new Intent(mContext,IHomePageActivity.class);
			intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
			startActivity(intentHome);                 
			this.finish();  
			break;		
		case R.id.tv_tab2:
			//频道
			Intent intentChannel = new Intent(mContext,IChannelActivity.class);
			intentChannel.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
			startActivity(intentChannel);                 
			this.finish(); 
			break;		
		case R.id.tv_tab3:
			//搜索
			Intent intentSearch = new Intent(mContext,ISearchAcitivity.class);
			intentSearch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
			startActivity(intentSearch);                 
			this.finish(); 
			break;		
		case R.id.tv_tab4:
			//下载任务
			Intent intentDownload = new Intent(mContext,IDownloadActivity.class);
			intentDownload.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
			startActivity(intentDownload);                 
			this.finish(); 
			break;
		// The back button closes the screen without starting another activity.
		case R.id.btn_leftbanner:
			this.finish();
			break;
		}		
	}
}
