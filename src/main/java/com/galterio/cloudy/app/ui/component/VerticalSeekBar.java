/*
 * SeekBar turned upright. Measuring and sizing swap width and height so the base class lays out a
 * horizontal bar along the view's height, and drawing rotates it into place. Touches are mapped to
 * progress by trackTouch. Progress changes reach the caller's own listener type through a private
 * SeekBar listener that drops repeated values.
 */
package com.galterio.cloudy.app.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 竖直拖动条：底部为 0，顶部为最大值
 * 绘制时旋转 90 度，触摸按 Y 坐标换算进度
 */
public class VerticalSeekBar extends SeekBar {

	private OnSeekBarChangeListener mListener = null;
	//当前进度变化来自触摸
	private boolean mFromTouch = false;
	//监听器最后收到的进度
	private int mReportedProgress;

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Starts equal to the current progress, so a callback that carries the unchanged value is
		// dropped.
		mReportedProgress = getProgress();
		// SeekBar 的进度回调转给本控件的监听器，setProgress 也会回调（fromUser 为 false）；
		// setMax 会以未变的进度回调，这种不转发，免得监听器把旧值再设一遍
		super.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (progress == mReportedProgress) {
					return;
				}
				mReportedProgress = progress;
				if (mListener != null) {
					// onTouchEvent never calls SeekBar's, so base callbacks report fromUser false,
					// and mFromTouch marks changes made by trackTouch as coming from the user.
					mListener.onProgressChanged(VerticalSeekBar.this, progress, fromUser || mFromTouch);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	/**
	 * Takes this class's own interface, so this is an overload, and the SeekBar listener set in
	 * the constructor stays in place.
	 */
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		mListener = listener;
	}

	@Override
	public synchronized void setMax(int max) {
		super.setMax(max);
		// After a new max, the thumb moves to where the same progress now lies.
		updateThumb();
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		updateThumb();
	}

	/**
	 * SeekBar 按宽度定位滑块，这里按交换后的宽高重新定位
	 */
	private void updateThumb() {
		// Before layout the size is 0, so placing the thumb is left to the first real
		// onSizeChanged.
		if (getWidth() > 0 && getHeight() > 0) {
			onSizeChanged(getWidth(), getHeight(), 0, 0);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Passing the height as the width makes SeekBar lay its track along the view's long side.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example: with room for 40 wide and 300 tall, SeekBar measures as if it were 300 wide and
		// 40 tall, and the result is swapped back to 40 by 300.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// Turning by -90 degrees alone would put the bar above the view. Moving by -height brings
		// it back with its start at the bottom, so x = 0 lands at the bottom and x = height at the
		// top.
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over a vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (mListener != null) {
				mListener.onStartTrackingTouch(this);
			}
			trackTouch(event);
			break;
		case MotionEvent.ACTION_MOVE:
			trackTouch(event);
			break;
		case MotionEvent.ACTION_UP:
			trackTouch(event);
			setPressed(false);
			if (mListener != null) {
				mListener.onStopTrackingTouch(this);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			if (mListener != null) {
				mListener.onStopTrackingTouch(this);
			}
			break;
		}
		// Every event is consumed while the bar is enabled; a disabled bar lets events pass on.
		return true;
	}

	/**
	 * 按触点到底部的距离设进度；旋转后左右内边距位于底部和顶部
	 */
	private void trackTouch(MotionEvent event) {
		int available = getHeight() - getPaddingLeft() - getPaddingRight();
		// Example: height 300 with paddings 10 and 10 leaves 280. A touch at y 150 is 300 - 10 -
		// 150 = 140 above the bottom, giving scale 0.5, so with max 100 the progress becomes 50.
		// Touches beyond either end clamp to 0 or max.
		float distance = getHeight() - getPaddingLeft() - event.getY();
		float scale = 0f;
		if (available > 0) {
			scale = Math.max(0f, Math.min(1f, distance / available));
		}
		// Set only around this setProgress, so progress set from code elsewhere stays marked as
		// not from the user.
		mFromTouch = true;
		setProgress(Math.round(scale * getMax()));
		mFromTouch = false;
	}

	/**
	 * 进度变化监听
	 */
	public interface OnSeekBarChangeListener {
		void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);

		void onStartTrackingTouch(VerticalSeekBar seekBar);

		void onStopTrackingTouch(VerticalSeekBar seekBar);
	}
}
