/*
 * Lists finished downloads read from the local download database and lets the user play or delete
 * each one. The constructor inflates the shared download_list layout, then initData fills
 * taskDownloadedList from DownDBModel and hands that same list to the ImageListView as its data.
 * Because the adapter holds this list instance, removing an entry and calling refreshAdapter is
 * enough to drop its row. Each row is a DownloadTask: delete removes the local file, the database
 * rows with that Title and the list entry, and play passes the title and local path to
 * NewVideoPlayerActivity when an SD card is present.
 */
package com.galterio.cloudy.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welderen.galterio.engine.util.container.DataEntity;
import com.welderen.galterio.engine.util.container.DataInterface;
import com.welderen.galterio.engine.util.contants.Common;
import com.welderen.galterio.engine.util.download.DownloadFile;
import com.welderen.galterio.engine.util.download.DownloadTask;
import com.welderen.galterio.engine.util.download.db.DownDBModel;
import com.welderen.galterio.engine.util.view.ImageListView;
import com.welderen.galterio.engine.util.view.Part;
import com.galterio.cloudy.app.R;
import com.galterio.cloudy.app.engine.tools.IUtil;
import com.galterio.cloudy.app.ui.component.VideoListSerializable;

import java.util.ArrayList;
import java.util.List;

public class DownloadedPart extends Part {

	private ImageListView<DataInterface> mImageListView = null;
	private ViewHolder holderView = null;
	/**
	 * Backing list of the adapter. It is passed to setAdapter as the same object, so edits here
	 * appear after refreshAdapter.
	 */
	private List<DownloadTask> taskDownloadedList = new ArrayList<DownloadTask>();

	public DownloadedPart(Part parent) {
		super(parent, R.layout.download_list);
		mImageListView = (ImageListView<DataInterface>) findLayoutById(R.id.img_listview);
		initData();
	}

	private void initData() {
		//接下来从数据库中读取再次下载的信息
		DownDBModel downDB = new DownDBModel(this.getContext());		
		
		
		//获得已下载完成的列表，添加到已下载列表中
		taskDownloadedList.clear();
		// The list is filled only here, once per DownloadedPart, and the database is closed right
		// after the read.
		downDB.getDownloadedItem(taskDownloadedList);
		downDB.close();				
		mImageListView.setAdapter(new ImageListView.ListViewUnit<DataInterface>() {
			// 数据控件绑定
			@Override
			public View getView(int position, View convertView, ViewGroup parent, LayoutInflater mInflater, final DataInterface data) {
				// A new row view gets a ViewHolder stored as its tag, so a recycled view skips the
				// findViewById lookups.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.downloaded_part, null);
					holderView = new ViewHolder();
					holderView.txt_title = (TextView)convertView.findViewById(R.id.txt_title);
					holderView.txt_size = (TextView)convertView.findViewById(R.id.txt_size);
					holderView.btn_play = (Button)convertView.findViewById(R.id.btn_play);
					holderView.btn_delete = (Button)convertView.findViewById(R.id.btn_delete);	
					convertView.setTag(holderView);
				} else {
					holderView = (ViewHolder) convertView.getTag();
				}
				
				// The cast holds because every item in the list comes from getDownloadedItem as a
				// DownloadTask.
				final DownloadTask mDownloadTask = (DownloadTask)data;
				long fileSize = mDownloadTask.getFileSize();
				long downloadedSize = mDownloadTask.getDownloadSize();
				holderView.txt_title.setText(data.getString("Title"));

				// Shows the downloaded size and the total size, both formatted by
				// IUtil.formatFileSize and joined by a slash.
				holderView.txt_size.setText(IUtil.formatFileSize(downloadedSize) + "/" + IUtil.formatFileSize(fileSize));
				// Listeners are set again on every bind because a recycled row may now show
				// another item, and the final data captured here ties each click to the current
				// item.
				holderView.btn_delete.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						new AlertDialog.Builder(getContext()).setMessage("是否删除" + data.getString("Title") + "?").setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dlg, int which) {		
								
							}
						}).setNeutralButton(R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dlg, int which) {				
								//删除文件
								DownloadFile.delete(getContext(), data.getString("Local_Path"), data.getString("Title"));
								//删除数据库表中的记录
								DownDBModel db = new DownDBModel(getContext());
								// Database records are matched on Title alone.
								String where = "Title=?";
								String[] whereValue = {data.getString("Title")} ;
								db.deleteDbTableRecord("downloadTable",where,whereValue);
								db.close();
								//从下载完成的界面列表中删除记录
								taskDownloadedList.remove(data);
								mImageListView.refreshAdapter();
							}
						}).create().show();
					}
				});
				
				holderView.btn_play .setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Playback needs external storage. Without it the user only gets a toast.
						if (Common.isExistSDCard(getContext())) {
							// The player receives a fresh DataEntity holding only Title and
							// Local_Path, wrapped in a VideoListSerializable under the "VideoData"
							// extra.
							DataInterface mData = DataEntity.newInstance();
							mData.put("Title", data.getString("Title"));
							mData.put("Local_Path", data.getString("Local_Path"));
							
							Intent intent=new Intent();  
						 
							VideoListSerializable vs = new VideoListSerializable();
							vs.setDataInterface(mData);
							intent.putExtra("VideoData", vs);
							intent.setClass(getContext(), NewVideoPlayerActivity.class);

							getContext().startActivity(intent);
						}
						else{
							Common.setToastHint(getContext(), "请先插入SD后,再进行操作");
						}
					}
				});

				return convertView;
			}

			// 图片控件绑定
			public void getImage(int position, DataInterface data) {

			}
		}, (List<DataInterface>) (List) taskDownloadedList);
	}

	/**
	 * Caches one row's child views so they are looked up once per inflated row.
	 */
	class ViewHolder {
		private TextView txt_title = null;
		private TextView txt_size = null;
		private Button btn_play = null;
		private Button btn_delete = null;
	}
}
