/*
 * Shows a static screen explaining the phone's function keys, reached from the bottom tab bar with
 * its fifth tab marked as selected. onCreate sets the layout, then initParam wires the five tabs
 * and the left banner button to the single onClick handler; loadData does nothing. Tabs one to
 * four each open their screen and finish this one, and the banner button only finishes it.
 */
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

/**
 * 手机功能组键说明界面
 */
public class IFunctionIssueActivity extends Activity implements View.OnClickListener{
	
    /* 头菜单 */
	
	Button btn_LeftBanner,btn_Tab1,btn_Tab2,btn_Tab3,btn_Tab4,btn_Tab5;
	TextView tv_Title;
	
    Context mContext;
    
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature must be called before setContentView; Android throws if a window
		// feature is requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_functionissue);
		mContext = this;
		initParam();
		loadData();
	}
	
	/**
	 * 初始化控件
	 */
	private void initParam() {

		btn_Tab1= (Button) findViewById(R.id.tv_tab1);
		btn_Tab2 = (Button) findViewById(R.id.tv_tab2);
		btn_Tab3 = (Button) findViewById(R.id.tv_tab3);
		btn_Tab4 = (Button) findViewById(R.id.tv_tab4);
		btn_Tab5 = (Button) findViewById(R.id.tv_tab5);
		
		tv_Title = (TextView) findViewById(R.id.mainlist_banner_title);
		btn_LeftBanner = (Button) findViewById(R.id.btn_leftbanner);
		
		btn_Tab1.setOnClickListener(this);
		btn_Tab2.setOnClickListener(this);
		btn_Tab3.setOnClickListener(this);
		btn_Tab4.setOnClickListener(this);
		btn_Tab5.setOnClickListener(this);
		btn_LeftBanner.setOnClickListener(this);
		
		// Marks the fifth tab as the current screen; onClick has no case for it, so tapping it
		// leaves this screen in place.
		btn_Tab5.setSelected(true);
		
		tv_Title.setText("手机功能键说明");
		
	}
	
	/**
	 * 初始化数据
	 */
	private void loadData() {
	}
	
	@Override
	public void onClick(View view){
		Intent intent;
		
		switch(view.getId()){
		case R.id.tv_tab1 : 
	        intent = new Intent(mContext,IHomePageActivity.class);
	        // CLEAR_TOP brings an existing instance of the target to the front by removing the
	        // activities above it, and finish() closes this screen so it is not left in the back
	        // stack.
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(intent);
	        finish();
	        break;
        case R.id.tv_tab2 :
            intent = new Intent(mContext,IChannelActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            break;
        case R.id.tv_tab3 :
            intent = new Intent(mContext,ISearchAcitivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            break;
        case R.id.tv_tab4 :
            intent = new Intent(mContext,IDownloadActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            break;
        case R.id.btn_leftbanner :
        	finish();
        	break;
		}
	}
}
