/*
 * Shows the About screen with a title bar, a back button and a five-button tab bar on which the
 * fifth tab is marked selected. Tabs one to four each start their activity with
 * FLAG_ACTIVITY_CLEAR_TOP and then finish this one, so the About screen is not left on the back
 * stack. Tapping the fifth tab does nothing, and the back button simply finishes.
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

public class IAboutActivity extends Activity  implements View.OnClickListener{
	
	Button btn_Tab1,btn_Tab2,btn_Tab3,btn_Tab4,btn_Tab5,btn_leftbanner;
	private Context mContext;
	private TextView tv_Title;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be called before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		//设置页面配置
		this.setContentView(R.layout.about);
		tv_Title = (TextView)findViewById(R.id.mainlist_banner_title);
		tv_Title.setText("关于我们");
		
		// Used as the Context for the tab intents.
		mContext = this;
		//返回按钮
		btn_leftbanner = (Button)findViewById(R.id.btn_leftbanner);
		btn_leftbanner.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View view) {
				finish();
			}
			
		});
		
		//设置标签栏
		btn_Tab1 = (Button)findViewById(R.id.tv_tab1);
		btn_Tab2 = (Button)findViewById(R.id.tv_tab2);
		btn_Tab3 = (Button)findViewById(R.id.tv_tab3);
		btn_Tab4 = (Button)findViewById(R.id.tv_tab4);
		btn_Tab5 = (Button)findViewById(R.id.tv_tab5);
		
		btn_Tab1.setOnClickListener(this);
		btn_Tab2.setOnClickListener(this);
		btn_Tab3.setOnClickListener(this);
		btn_Tab4.setOnClickListener(this);
		btn_Tab5.setOnClickListener(this);
		
    	//设置第五个按钮为选择状态
    	btn_Tab5.setSelected(true);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		// With CLEAR_TOP, if the target activity is already in the task, the activities above it
		// are closed. Finishing this activity as well removes the About screen.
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
		// Tapping the already selected tab is ignored.
		case R.id.tv_tab5:
			
			break;
		}		
	}
}
