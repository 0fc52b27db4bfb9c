/*
 * Inflates the loading layout and, when given, applies layout parameters to its progress bar and a
 * tip text to its label; the one-argument constructor keeps the layout's own values.
 */
package com.galterio.cloudy.app.ui.component;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welderen.galterio.engine.util.view.Part;
import com.galterio.cloudy.app.R;

/**
 * 进度条自定义
 */
public class LoadingProgressBar extends Part {
	public LoadingProgressBar(Context context) {
		this(context, null, null);
	}
	
	/**
	 * 构造函数
	 * @param context 上下文
	 * @param layoutParams 位置设定
	 * @param textTips 文字说明语
	 */
	public LoadingProgressBar (Context context, LinearLayout.LayoutParams layoutParams, String textTips) {
		super(context, R.layout.loadingprogressbar);
		
		ProgressBar progress = (ProgressBar)findLayoutById(R.id.progress);
		// A null argument leaves what the layout file defines.
		if(layoutParams != null){
			progress.setLayoutParams(layoutParams);
		}
		TextView textView = (TextView) findLayoutById(R.id.progress_text);
		if(textTips != null){
			textView.setText(textTips);
		}
	}
}
