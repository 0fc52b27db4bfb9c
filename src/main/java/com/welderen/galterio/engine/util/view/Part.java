/*
 * A LinearLayout that can inflate a layout into itself and hold a stack of child Parts.
 * openNewWindow hides the top child and pushes another, openTheSameLevelWindow replaces the top,
 * and back asks the parent to pop this child and show the one below again. mWindows holds the same
 * children that showWindow adds as views, and the last one is the visible one. mParent links a
 * child to its container, and detach keeps a Part in one place at a time.
 */
package com.welderen.galterio.engine.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * 界面块：可载入布局，并作为容器显示子窗口（子 Part）
 */
public class Part extends LinearLayout {
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	/** 打开此 Part 的容器 */
	protected Part mParent = null;

	/** 此容器打开的窗口，最后一个为当前显示的窗口 */
	private final ArrayList<Part> mWindows = new ArrayList<Part>();

	public Part(Context context) {
		super(context);
		super.setOrientation(VERTICAL);
	}

	/**
	 * 由布局 XML 创建
	 */
	public Part(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * @param layout 立即载入的布局，0 不载入
	 */
	public Part(Context context, int layout) {
		super(context);
		super.setOrientation(VERTICAL);
		inflateLayout(layout);
	}

	/**
	 * 由布局 XML 创建；layout 为 0 时不载入，保留 XML 中的子视图
	 */
	public Part(Context context, AttributeSet attrs, int layout) {
		super(context, attrs);
		// XML 未指定方向时为竖直
		if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "orientation") == null) {
			super.setOrientation(VERTICAL);
		}
		inflateLayout(layout);
	}

	public Part(Part parent) {
		this(parent, 0);
	}

	/**
	 * 使用父容器的上下文并立即载入布局；不会加入父容器，由调用者打开
	 */
	public Part(Part parent, int layout) {
		super(parent.getContext());
		super.setOrientation(VERTICAL);
		mParent = parent;
		inflateLayout(layout);
	}

	private void inflateLayout(int layout) {
		if (layout != 0) {
			// With attachToRoot true, the layout's views become children of this Part itself.
			LayoutInflater.from(getContext()).inflate(layout, this, true);
		}
	}

	/**
	 * 在此 Part 的视图树中查找，未加入窗口前也可用
	 */
	public View findLayoutById(int id) {
		return findViewById(id);
	}

	public void setParent(Part parent) {
		mParent = parent;
	}

	/**
	 * 在此容器中打开新窗口，之前的窗口隐藏并保留，子窗口 back() 时恢复
	 */
	public void openNewWindow(Part child) {
		// Reopening the window already on top does nothing, so it is not detached and added again.
		if (child == currentWindow()) {
			return;
		}
		// Detaching first ensures the child is taken out of any other stack, and the current top
		// is read only afterwards.
		detach(child);
		Part current = currentWindow();
		if (current != null) {
			current.setVisibility(View.GONE);
		}
		showWindow(child);
	}

	/**
	 * 替换当前显示的窗口，被替换的窗口从容器中移除
	 */
	public void openTheSameLevelWindow(Part child) {
		if (child == currentWindow()) {
			return;
		}
		detach(child);
		if (!mWindows.isEmpty()) {
			// The replaced window leaves both mWindows and the view tree. With an empty stack, the
			// child is simply added.
			removeView(mWindows.remove(mWindows.size() - 1));
		}
		showWindow(child);
	}

	/**
	 * 关闭此窗口并显示父容器中的上一个窗口；没有上一个窗口时不关闭
	 */
	public void back() {
		// The only window in a container is never closed by back, so the container always keeps
		// something visible.
		if (mParent != null && mParent.mWindows.size() > 1 && mParent.mWindows.contains(this)) {
			mParent.closeWindow(this);
		}
	}

	private Part currentWindow() {
		return mWindows.isEmpty() ? null : mWindows.get(mWindows.size() - 1);
	}

	private void showWindow(Part child) {
		child.mParent = this;
		child.setVisibility(View.VISIBLE);
		mWindows.add(child);
		// Each window fills the container, so only the visible one takes space.
		addView(child, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private void closeWindow(Part child) {
		mWindows.remove(child);
		removeView(child);
		Part current = currentWindow();
		// Makes visible again the window that openNewWindow hid.
		if (current != null) {
			current.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 已有父视图的窗口先从原处移除
	 */
	private static void detach(Part child) {
		if (child.getParent() instanceof Part) {
			Part old = (Part) child.getParent();
			if (old.mWindows.contains(child)) {
				old.closeWindow(child);
				return;
			}
		}
		// A View with a parent cannot be added to another ViewGroup, so a non-Part parent gives it
		// up here.
		if (child.getParent() instanceof ViewGroup) {
			((ViewGroup) child.getParent()).removeView(child);
		}
	}
}
