/*
 * Builds a top title bar from the top_status_bar layout, with a left button, a centred title that
 * can have small lines above and below it, and a right slot that shows either a button or a
 * progress spinner. init() looks up every child view once, and the constructors and setters then
 * change only text, size and visibility. The right button can also cycle through an array of
 * labels. keySequence is shared by its click handler, getSequence(), the list item clicks and
 * setActionContent. setRightButton must run before setActionContent or before any list click,
 * because those paths read the label array and the listener that it stores.
 */
package com.galterio.cloudy.app.ui.component;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welderen.galterio.engine.util.container.DataInterface;
import com.welderen.galterio.engine.util.view.Part;
import com.galterio.cloudy.app.R;

public class TopStatusBar extends Part {
	/** 保存左按钮的对象 */
	private Button top_left_button = null;

	/** 保存中间标题的对象 */
	private TextView top_center_text = null;
	
	/** 中间标题上方的小字 */
	private TextView top_center_up_text = null;
	
	/** 中间标题下方的小字 */
	private TextView top_center_down_text = null;

	/** 保存右加载界面的对象 */
	private ProgressBar top_right_bar = null;

	/** 保存右按钮的对象 */
	private Button top_right_button = null;

	/** 保存左按钮的文字 */
	private String left_text = null;

	/** 保存中间标题的文字 */
	private String center_text = null;

	/** 保存右按钮的文字 */
	private String right_text = null;
	
	private LinearLayout topLayout;
	
	/** 状态栏的层 */
	private RelativeLayout mRelativeLayout = null;
	
	/** 右按钮循环显示的文字 */
	private String[] rightText = null;
	/**
	 * Index in rightText of the label now shown on the right button. It starts at 1 because
	 * setRightButton shows array[1] first.
	 */
	private int keySequence = 1;
	/**
	 * Last valid index of rightText, set by setRightButton.
	 */
	private int rightArrayLen = 0;
	
	/**
	 * Set by setRightButton. Item clicks, content clicks and onRightButtonVisibilityChanged all go
	 * through it.
	 */
	private ActionOnClickListener actionOnClickListener = null;

	/**
	 * Create an instance of top status bar
	 * 
	 * @param context
	 */
	public TopStatusBar(Context context) {
		super(context, R.layout.top_status_bar);
		init();
	}

	public TopStatusBar(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.top_status_bar);
		init();
		// Each TopBar attribute that is present shows its view with that text. The buttons get no
		// listener here.
		final TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.TopBar);

		if (a != null) {
			left_text = a.getString(R.styleable.TopBar_left_text);
			if (left_text != null) {
				setTopLeftButton(left_text , null);
			}

			center_text = a.getString(R.styleable.TopBar_title_text);
			if (center_text != null) {
				setTopCenterText(center_text);
			}

			right_text = a.getString(R.styleable.TopBar_right_text);
			if (right_text != null) {
				setTopRightButton(right_text, null);				
			}
			a.recycle();
		}
	}

	private void init() {
		mRelativeLayout = (RelativeLayout) findLayoutById(R.id.topBar);
		topLayout = (LinearLayout) findLayoutById(R.id.topLayout);
		
		// The title width is the screen width minus 190 pixels left for the side controls, so a
		// 720-pixel display gives 530. The cast means the context must be an Activity, or it
		// throws ClassCastException.
		int centerTextWidth= ((Activity) getContext()).getWindowManager()
				.getDefaultDisplay().getWidth() - 190;
		
		top_left_button = (Button) findLayoutById(R.id.top_left_button);
		top_right_button = (Button) findLayoutById(R.id.top_right_button);
		top_center_text = (TextView) findLayoutById(R.id.top_center_text);
		top_center_text.setWidth(centerTextWidth);
		top_center_up_text = (TextView) findLayoutById(R.id.top_center_up_text);
		top_center_down_text = (TextView) findLayoutById(R.id.top_center_down_text);
		top_right_bar = (ProgressBar) findLayoutById(R.id.top_progress);

		// With a fixed width, one line and an end ellipsis, a long title is cut with "…" instead
		// of wrapping.
		top_center_text.setEllipsize(TextUtils.TruncateAt.END);
		top_center_text.setSingleLine(true);
	}

	/**
	 * set top left button
	 * 
	 * @param text
	 * @param listener
	 * */
	public void setTopLeftButton(String text, View.OnClickListener listener) {
		// Null text is rejected before any view changes. A null listener keeps whatever listener
		// was set before.
		if (text == null)
			throw new NullPointerException();
		top_left_button.setVisibility(View.VISIBLE);
		top_left_button.setText(text);
		if (listener != null)
			top_left_button.setOnClickListener(listener);
	}

	/**
	 * set top right button
	 * 
	 * @param text
	 * @param listener
	 * */
	public void setTopRightButton(String text, View.OnClickListener listener) {
		if (text == null)
			throw new NullPointerException();
		top_right_button.setVisibility(View.VISIBLE);
		top_right_button.setText(text);
		if (listener != null) {
			top_right_button.setOnClickListener(listener);
		}
	}
	
	/**
	 * The spinner takes over the right slot. The button becomes GONE, so it keeps no space.
	 */
	public void setTopProgressBarVisible() {
		top_right_bar.setVisibility(View.VISIBLE);
        if (top_right_button.getVisibility() == View.VISIBLE) {
        	top_right_button.setVisibility(View.GONE);
        }
	}
	
	public void setTopProgressBarGone(boolean bolButton) {
		top_right_bar.setVisibility(View.GONE);
		// Only when bolButton is true does the button come back. When it is false, the button
		// keeps its current visibility.
		if(bolButton){
		    top_right_button.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Applies the same width formula as init() again, for example after the display width has
	 * changed.
	 */
	public void setTopCenterWidth(){
		final int centerTextWidth =  ((Activity) getContext()).getWindowManager()
		.getDefaultDisplay().getWidth() - 190;
		top_center_text.setWidth(centerTextWidth);
	}

	/**
	 * set top center text
	 * 
	 * @param text
	 * */
	public void setTopCenterText(String text) {
		// The single-title form uses size 20 and does not hide the small up and down lines, so
		// lines set by the three-text form stay visible.
		top_center_text.setText(text);
		top_center_text.setTextSize(20.0f);
		top_center_text.setVisibility(View.VISIBLE);
	}

	public void setTopCenterText(String topText, String upText, String downText) {
		top_center_text.setText(topText);
		// In the three-line form the main title shrinks to 15 and the side lines use 10, so all
		// three fit in the bar.
		top_center_text.setTextSize(15.0f);
		top_center_text.setVisibility(View.VISIBLE);
		
		top_center_up_text.setText(upText);
		top_center_up_text.setTextSize(10.0f);
		top_center_up_text.setVisibility(View.VISIBLE);
		
		top_center_down_text.setText(downText);
		top_center_down_text.setTextSize(10.0f);
		top_center_down_text.setVisibility(View.VISIBLE);
	}

	/**
	 * set top left button
	 * 
	 * @param id
	 * @param listener
	 * */
	public void setTopLeftButton(int id, View.OnClickListener listener) {
		setTopLeftButton(getContext().getString(id), listener);
	}

	/**
	 * set top right button
	 * 
	 * @param id
	 * @param listener
	 * */
	public void setTopRightButton(int id, View.OnClickListener listener) {
		setTopRightButton(getContext().getString(id), listener);
	}

	/**
	 * set top center text
	 * 
	 * @param id
	 * */
	public void setTopCenterText(int id) {
		setTopCenterText(getContext().getString(id));
	}

	/**
	 * get the left button
	 * 
	 * @return the button
	 * */
	public Button getLeftButton() {
		return top_left_button;
	}

	/**
	 * get the right button
	 * 
	 * @return the button
	 * */
	public Button getRightButton() {
		return top_right_button;
	}
	
	public void onRightButtonVisibilityChanged(int visibility){
		// This takes effect only after setRightButton has registered a listener. Before that the
		// call is ignored.
		if(actionOnClickListener != null){
			top_right_button.setVisibility(visibility);
		}
	}
	
	/** 当前选中项的序号，右按钮显示的是下一项的文字 */
	public int getSequence(){
		// The button shows the next choice, so the selected one is the label before it, wrapping
		// to the last one. With 3 labels: keySequence 1 gives 0, 2 gives 1, and 0 gives 2.
		return keySequence <= 0 ? rightArrayLen : keySequence-1;
	}
	
	public void setSequence(int sequence){
		// This sets the raw index of the shown label, not the value that getSequence() returns.
		keySequence = sequence;
	}
	
	public void setRightButton(final String[] array, ListView listView, ActionOnClickListener righInterface){		
		// With a header or footer view the list wraps its adapter, and the wrapped one is passed on.
		ListAdapter adapter = listView.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		// The adapter, after unwrapping, must be a BaseAdapter or the cast throws.
		setRightButton(array, listView, (BaseAdapter)adapter, righInterface);
	}
	
	public void setRightButton(final String[] array, final ListView listView, final BaseAdapter baseAdapter, ActionOnClickListener righInterface){
		rightText = array;
		actionOnClickListener = righInterface;
		// The array needs at least two entries, because array[1] is shown first.
		rightArrayLen = array.length - 1;
		final boolean isHeader = listView.getHeaderViewsCount() > 0 ;
		setTopRightButton(array[1], new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Advances and wraps. With 3 labels the index goes 1, 2, 0, 1. The adapter is then
				// refreshed so rows redraw for the new selection.
				keySequence = (++keySequence < rightText.length) ? keySequence : 0;
				top_right_button.setText(rightText[keySequence]);
				if(baseAdapter != null){
					baseAdapter.notifyDataSetChanged();
				}
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// When any header exists, the position is shifted by one to index the wrapped
				// adapter.
				if(isHeader){
					position -= 1;
				}
				DataInterface dataInterface = (DataInterface)baseAdapter.getItem(position);
				// Items that come back null produce no callback.
				if(dataInterface != null){
					actionOnClickListener.onClick(getSequence(), dataInterface);
				}
			}
		});
	}
	
	
	/**
	 * Gets the selected label index from getSequence() and the item that was clicked.
	 */
	public interface ActionOnClickListener{
		void onClick(int sequence, DataInterface dataInterface);
	}
	
	
	/**
	 * body must be a View. Its click reports the sequence that is current at click time, not the
	 * one current when this method was called.
	 */
	public void setActionContent(Object body, final DataInterface dataInterface, ActionContentInterface actionInterface){
		((View)body).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionOnClickListener.onClick(getSequence(), dataInterface);
			}
		});
		
		// The tag passed is the label of the option selected right now.
		actionInterface.setContent(getSequence(), body, rightText[getSequence()]);
	}
	
	public interface ActionContentInterface{
		void setContent(int sequence, Object body, Object tag);
	}
	
}
