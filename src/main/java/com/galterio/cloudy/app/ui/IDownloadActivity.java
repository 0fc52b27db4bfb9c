/*
 * Hosts the download manager screen, with a tab bar, a back button and a two-button switch between
 * in-progress and finished downloads. On creation it records the download tab as current in
 * IApplication, so screens opened later highlight it, then wires its views. The switch buttons
 * report to a ButtonCollectionPart, whose own listener replaces the content of the body Part with
 * a fresh downloading or downloaded part. Tab taps jump to the other main screens and close this
 * one; the back key quits the whole app.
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

import com.welderen.galterio.engine.util.view.Part;
import com.galterio.cloudy.app.R;
import com.galterio.cloudy.app.engine.tools.IUtil;
import com.galterio.cloudy.app.ui.component.ButtonCollectionPart;
import com.galterio.cloudy.app.ui.component.MyButton;

public class IDownloadActivity extends Activity implements OnClickListener {
	
	private Context mContext;
	Button btn_Tab1,btn_Tab2,btn_Tab3,btn_Tab4,btn_Tab5;
	
	private Button top_left_button = null;
	
	private ButtonCollectionPart mButtonCollectionPart = null;
	private MyButton btn_downloading = null;
	private MyButton btn_downloaded = null;
	
	private Part body = null;
	private DownloadingPart mDownloadingPart = null;
	private DownloadedPart mDownloadedPart = null;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		this.setContentView(R.layout.mydownload);
		mContext = this;
		// Stored before init so that detail screens opened from here read TAB_DOWNLOAD from
		// IApplication.
		IApplication.getInstance().setCurrentTabType(IApplication.TAB_DOWNLOAD);
		init();
	}

	private void init(){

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
		
		// Tab 4 is this screen's own tab, so it starts highlighted.
		btn_Tab4.setSelected(true);

		top_left_button = (Button) findViewById(R.id.top_left_button);
		top_left_button.setText("返回");
		top_left_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				IDownloadActivity.this.finish();

			}
		});
		
		mButtonCollectionPart = (ButtonCollectionPart)findViewById(R.id.collection);
		btn_downloading = (MyButton)mButtonCollectionPart.findLayoutById(R.id.btn_downloading);
		btn_downloaded = (MyButton)mButtonCollectionPart.findLayoutById(R.id.btn_downloaded);
		// Both switch buttons send clicks to the collection part rather than to this activity,
		// which lets it handle the selection before its own listener picks the content.
		btn_downloading.setOnClickListener(mButtonCollectionPart);
		btn_downloaded.setOnClickListener(mButtonCollectionPart);
		
		// Each switch builds a new part instead of reusing the old one, so the list is created
		// again on every switch; body is read when the click happens, after init has assigned it
		// below.
		mButtonCollectionPart.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (v.getId() == R.id.btn_downloading) {
					mDownloadingPart = new DownloadingPart(body);
					body.openTheSameLevelWindow(mDownloadingPart);
				} else if (v.getId() == R.id.btn_downloaded) {
					mDownloadedPart = new DownloadedPart(body);
					body.openTheSameLevelWindow(mDownloadedPart);
				}
			}
		});
		
		// Marks the downloading button as selected to match the part that is opened first, just
		// below.
		mButtonCollectionPart.setSelect(btn_downloading);
		
		// The downloading list is shown by default when the screen opens.
		body = (Part)findViewById(R.id.body);
		mDownloadingPart = new DownloadingPart(body);
        body.openTheSameLevelWindow(mDownloadingPart);
		
	}
	/**
	 * Tab 4 has no case, so tapping the current tab does nothing; the other tabs open their
	 * screens with CLEAR_TOP and close this one.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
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
		case R.id.tv_tab5:
			Intent intentOthers = new Intent(mContext,IOthersActivity.class);
			intentOthers.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentOthers);
			finish();
			break;	
		}
	}
	
	/**按后退键退出应用程序*/
	public  boolean onKeyDown(int keyCode, KeyEvent event) {   
        // Only the first back press is handled, as a repeat count of 0; it quits the app and
        // consumes the event, so the default back action of finishing just this screen never runs.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {   
        	IUtil.quitApp(mContext);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
