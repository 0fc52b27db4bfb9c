/*
 * Shows the "other" tab screen, a menu of seven rows plus the shared five-button tab bar. onCreate
 * first records TAB_OTHER as the current tab in IApplication and then wires every view in
 * initParam. One onClick handles all twelve clickable views. Tabs one to four open their screen
 * and finish this one. The seven rows open a sub-screen on top without finishing, so pressing back
 * from a sub-screen returns here. Because this is a top-level screen, the back arrow is hidden and
 * the back key exits the whole app instead of returning to an earlier screen.
 */
package com.galterio.cloudy.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galterio.cloudy.app.R;
import com.galterio.cloudy.app.engine.tools.IUtil;

/**
 * 展现其他部件界面
 * */
public class IOthersActivity extends Activity implements OnClickListener{

	Context mContext;
	TextView tv_Title;
	Button btn_leftbanner;
	/**
	 * The seven menu rows; each opens one sub-screen when tapped.
	 */
	RelativeLayout titleLayout1;
	RelativeLayout titleLayout2;
	RelativeLayout titleLayout3;
	RelativeLayout titleLayout4;
	RelativeLayout titleLayout5;
	RelativeLayout titleLayout6;
	RelativeLayout titleLayout7;
	
	Button btn_Tab1;
	Button btn_Tab2;
	Button btn_Tab3;
	Button btn_Tab4;
	Button btn_Tab5;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_others);
		mContext = this;
		// Runs before the views are wired, so the application-wide current tab is already
		// TAB_OTHER when any click can arrive.
		IApplication.getInstance().setCurrentTabType(IApplication.TAB_OTHER);
		initParam();
		loadData();

	}
	
	/**
	 * Every findViewById here must succeed against ui_others, otherwise the setOnClickListener
	 * calls below fail on a null view.
	 */
	private void initParam()
	{
		btn_Tab1 = (Button) findViewById(R.id.tv_tab1);
		btn_Tab2 = (Button) findViewById(R.id.tv_tab2);
		btn_Tab3 = (Button) findViewById(R.id.tv_tab3);
		btn_Tab4 = (Button) findViewById(R.id.tv_tab4);
		btn_Tab5 = (Button) findViewById(R.id.tv_tab5);
		
		titleLayout1 =(RelativeLayout) findViewById(R.id.titleLayout1);
		titleLayout2 =(RelativeLayout) findViewById(R.id.titleLayout2);
		titleLayout3 =(RelativeLayout) findViewById(R.id.titleLayout3);
		titleLayout4 =(RelativeLayout) findViewById(R.id.titleLayout4);
		titleLayout5 =(RelativeLayout) findViewById(R.id.titleLayout5);
		titleLayout6 =(RelativeLayout) findViewById(R.id.titleLayout6);
		titleLayout7 =(RelativeLayout) findViewById(R.id.titleLayout7);
		
		tv_Title = (TextView) findViewById(R.id.mainlist_banner_title);
		btn_leftbanner = (Button) findViewById(R.id.btn_leftbanner);
		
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
		titleLayout6.setOnClickListener(this);
		titleLayout7.setOnClickListener(this);
		
		btn_Tab5.setSelected(true);
		
		tv_Title.setText("其他");
		// INVISIBLE rather than GONE keeps the button's space, so the title stays where it sits on
		// screens that show the back arrow.
		btn_leftbanner.setVisibility(View.INVISIBLE);

	}
	
	private void loadData()
	{
		
	}
	
	/**
	 * Shared handler for the tab buttons and menu rows, dispatched on view id.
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
		// Row cases start their screen with CLEAR_TOP but do not call finish(), so this menu stays
		// underneath.
		case R.id.titleLayout1:
			{
				 Intent intentPlayRecord = new Intent(mContext,IPlayRecordActivity.class);
				 intentPlayRecord.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				 startActivity(intentPlayRecord);
			}
			break;
		case R.id.titleLayout2:
			{
			 Intent intentColl = new Intent(mContext,IMycollectionActivity.class);
			 intentColl.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			 startActivity(intentColl);
			}
			break;
		case R.id.titleLayout3:
			{
			Intent functionIssueActivity = new Intent(mContext,IFunctionIssueActivity.class);
			functionIssueActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(functionIssueActivity);
			}
			break;
		case R.id.titleLayout4:
			{
			Intent slideInfoActivity = new Intent(mContext,ISlideInfoActivity.class);
			slideInfoActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(slideInfoActivity);
			}
			break;
		case R.id.titleLayout5:
			{
			Intent adviceActivity = new Intent(mContext,IAdviceActivity.class);
			adviceActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(adviceActivity);
			}
			break;
		case R.id.titleLayout6:
			{
			Intent VisionActivity = new Intent(mContext,IVisionActivity.class);
			VisionActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(VisionActivity);
			}
			break;
		case R.id.titleLayout7:
			{
			Intent aboutActivity = new Intent(mContext,IAboutActivity.class);
			aboutActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(aboutActivity);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Only the first back-key event, with repeat count zero, quits the app through IUtil.quitApp
	 * and is reported as handled. Repeats from a held key and all other keys go to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{	
	
			IUtil.quitApp(mContext);
			ret = true;
		}
		else
		{
			ret = super.onKeyDown(keyCode, event);
		}
		
		return ret;
	}
	
}
