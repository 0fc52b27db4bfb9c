/*
 * Groups MyButton children in a horizontal Part so that at most one shows its selected background.
 * initialize makes this Part the click listener of every child; onClick ignores the selected
 * button, swaps backgrounds through setSelect and forwards the click to the listener given to
 * setOnClickListener, which must be set before any click. openNewView drives the same path for a
 * child id from a timer, through the handler, on the UI thread.
 */
package com.galterio.cloudy.app.ui.component;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;

import com.welderen.galterio.engine.util.view.Part;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 带按钮的菜单布局 
 * 功能为统一管理按钮点击事件
 */

public class ButtonCollectionPart extends Part implements OnClickListener{
	
	/**
	 * The button last passed to setSelect; onClick compares against it to drop repeat clicks.
	 */
	public MyButton oldButton = null;
	private OnClickListener onClickListener = null;
	
	/**
	 * UI线程控制，对UI的动作进行响应
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			
			// The id must belong to a direct child, since getChildView returns null otherwise.
			View v = getChildView((Integer)msg.obj);
			ButtonCollectionPart.this.onClick(v);
		}
	};
	
	public ButtonCollectionPart(Context context) {
		super(context);
		super.setOrientation(Part.HORIZONTAL);
	}
	
	public ButtonCollectionPart(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		super.setOrientation(Part.HORIZONTAL); 
	}

	@Override
	public void onClick(View v) {
		if(this.oldButton != null && v.equals(this.oldButton)) return;
		this.setSelect(v);
		onClickListener.onClick(v);
	}
	
	public void initialize(){
		// Every direct child is cast to MyButton, so a child of another view type throws
		// ClassCastException.
		for(int i=this.getChildCount()-1;i>=0;i--){
			MyButton mybt = (MyButton)this.getChildAt(i);
			if(mybt != null){
				mybt.setOnClickListener(this);
			}	
		}
	}
	
	/**
	 * 设定更改效果
	 * @param index 子视图id 
	 */
	public void setSelect(int index){
		// findViewById searches the whole subtree, unlike getChildView, which checks direct
		// children only.
		View view = this.findViewById(index);
		this.setSelect(view);
	}
	
	/**
	 * 设定更改效果
	 * @param v 参数必须为 MyButton
	 */
	public void setSelect(View v){
		if(v == null){
			throw new NullPointerException(" ButtonCollection.setSelect(View v) "
					+ "Parameters do not match !!!");
		}
			
		// A reselected button is not reverted; it just gets its selected background applied again.
		if(this.oldButton != null && !v.equals(this.oldButton)){
			this.oldButton.revert();
		}
		this.oldButton = null;
		MyButton b = (MyButton)v;
		b.setSelect();
		this.oldButton = b;
	}
	
	/**
	 * 通过UI线程对此布局里的Part进行打开并跳转到一个指定的新Part。
	 * @param id 需跳转到的Part 的ID
	 */
	public void openNewView(final int id){
		// The TimerTask runs on the Timer's own thread, so it posts to the handler. The selection
		// then changes on the UI thread after about 100 ms, and the Timer's thread ends.
		final Timer timer = new Timer();
    	TimerTask task = new TimerTask() {
			@Override
			public void run() {
				handler.sendMessage(handler.obtainMessage(0,id));
				timer.cancel();
			}
		};
    	timer.schedule(task, 100);
	}
	
	private View getChildView(int id){
		View view = null;
		// Scans from the last child, so with duplicate ids the last matching child wins.
		for(int i = this.getChildCount()-1;i>=0;i--){
			view = this.getChildAt(i);
			if(view.getId() == id){
				break;
			}
			view = null;
		}
		return view;
	}
	
	@Override
	public void setOnClickListener(OnClickListener onListener) {
		this.onClickListener = onListener;
	}
}
