/*
 * A ListView whose rows come from a ListViewUnit. setAdapter wraps the caller's own list in a
 * BaseAdapter that calls getView and then getImage for each row. refreshAdapter makes the list
 * read that same list again after the caller changes it.
 */
package com.welderen.galterio.engine.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * 列表控件：行视图与图片绑定由 ListViewUnit 提供
 */
public class ImageListView<T> extends ListView {
	private final LayoutInflater mInflater;
	private ListViewUnit<T> mUnit = null;
	/** 调用者的列表本身（不复制），修改后调用 refreshAdapter 即可刷新 */
	private List<T> mItems = null;
	private BaseAdapter mAdapter = null;

	public ImageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * @param items 数据列表，为 null 时按空列表处理
	 */
	public void setAdapter(ListViewUnit<T> unit, List<T> items) {
		mUnit = unit;
		mItems = items;
		mAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				// A null list counts as zero rows, so the ListView asks for no items.
				return mItems == null ? 0 : mItems.size();
			}

			@Override
			public Object getItem(int position) {
				return mItems.get(position);
			}

			@Override
			public long getItemId(int position) {
				// Ids are positions, so an item's id changes when items before it are inserted or
				// removed.
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				T item = mItems.get(position);
				View view = mUnit.getView(position, convertView, parent, mInflater, item);
				// Runs after getView, so the unit binds its image into the row just built or
				// reused.
				mUnit.getImage(position, item);
				return view;
			}
		};
		// Calls ListView's own setAdapter(ListAdapter), not this two-argument method.
		setAdapter(mAdapter);
	}

	/**
	 * 列表数据变化后刷新
	 */
	public void refreshAdapter() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 行视图绑定
	 */
	public static interface ListViewUnit<T> {
		/** 数据控件绑定 */
		public View getView(int position, View convertView, ViewGroup parent,
				LayoutInflater inflater, T item);

		/** 图片控件绑定，在 getView 之后调用 */
		public void getImage(int position, T item);
	}
}
