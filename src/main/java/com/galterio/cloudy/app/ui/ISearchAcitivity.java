/*
 * Implements the search tab. It shows a grid of hot keywords, runs keyword searches against the
 * server and lists the matching videos. Server work goes through ServerTask, which reports back
 * through taskComplete. taskComplete branches on the static NetManager.currentTask, which each
 * request sets just before it executes. Keywords and search results are then read back from the
 * local database rather than from the task. Keyword lists reach the grid through the shared list
 * field and a RETURN_HOT_KEYS message to the handler. Searched and tapped keywords are also saved
 * as MaxkeyProtocol rows, and the 24-hour button reads these back.
 */
package com.galterio.cloudy.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.galterio.cloudy.app.R;
import com.galterio.cloudy.app.engine.data.HotKeywordsProtocol;
import com.galterio.cloudy.app.engine.data.MaxkeyProtocol;
import com.galterio.cloudy.app.engine.data.TaskParam;
import com.galterio.cloudy.app.engine.data.VideoListProtocol;
import com.galterio.cloudy.app.engine.db.DBFactory;
import com.galterio.cloudy.app.engine.db.DBOperatorInterface;
import com.galterio.cloudy.app.engine.net.NetManager;
import com.galterio.cloudy.app.engine.net.ProcessNotifyInterface;
import com.galterio.cloudy.app.engine.net.ServerTask;
import com.galterio.cloudy.app.engine.tools.Const;
import com.galterio.cloudy.app.engine.tools.IUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public class ISearchAcitivity extends Activity implements ProcessNotifyInterface, OnClickListener{
	private SearchResultAdapter mAdapter;
	private ButtonListener buttonListener = null;// 按钮操作监听
	private TextSearchListener textListener = null;// 设置热门搜索事件监听
	private TextOnTouchListener onTouchListener = null;// 设置触摸事件监听
	private Button deleText;
	private Context mContext;
	/**
	 * Message code that makes the handler rebuild the keyword grid from the list field.
	 */
	private static final int RETURN_HOT_KEYS = 1;
	private Button real_time_hot = null;// 即时热门搜索的按钮
	private Button search_result = null;// 搜索结果的按钮
	private Button searchButton = null;// 搜索框后面的按钮
	private Button hour24_mostKey = null;// 24小时内搜索最多的关键字
	private EditText editText = null;
	private LinearLayout body = null;// 下方显示内容
	private TableLayout tableLayout = null;
	/**
	 * Keyword list shared between the code that fills it (taskComplete and the 24-hour button) and
	 * the handler that draws it, so it must be set before RETURN_HOT_KEYS is sent.
	 */
	private List<String> list;

	private LinearLayout search_key_area = null;
	private ListView result_list = null;
	private boolean isRepeat = true;

	int currentTask;
	boolean iGetMore;
	LinearLayout loadingLayout;
	ProgressBar progressBar;
	int lastItem = 0;
	int mProgressStatus = 0;
	int totalSize = 0;
	int pageNumber = 1;
	TextView tv_Tab1;
	TextView tv_Tab2;
	TextView tv_Tab3;
	TextView tv_Tab4;
	TextView tv_Tab5;
	
	
	/**
	 * 消息处理
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case RETURN_HOT_KEYS:
				// searchKeyList clears both the table and body, then refills the table. The table
				// is re-added here because body was emptied.
				searchKeyList(tableLayout, list);
				body.removeAllViews();
				body.addView(tableLayout);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search);

		mContext = this;
		IApplication.getInstance().setCurrentTabType(IApplication.TAB_SEARCH);
		buttonListener = new ButtonListener();
		
		real_time_hot = (Button) findViewById(R.id.real_time_hot);
		search_result = (Button) findViewById(R.id.search_result);
		searchButton = (Button) findViewById(R.id.search);
		hour24_mostKey = (Button) findViewById(R.id.hour24_mostKey);
		editText = (EditText) findViewById(R.id.edit);
		body = (LinearLayout) findViewById(R.id.body);
		
		search_key_area = (LinearLayout) findViewById(R.id.search_key_area);
		result_list = (ListView) findViewById(R.id.result_list);
		
		searchButton.setOnClickListener(buttonListener);

		deleText = (Button) findViewById(R.id.dele);
		deleText.setOnClickListener(buttonListener);

		search_result.setOnClickListener(buttonListener);
		real_time_hot.setOnClickListener(buttonListener);
		hour24_mostKey.setOnClickListener(buttonListener);

		textListener = new TextSearchListener();
		onTouchListener = new TextOnTouchListener();
		tableLayout = new TableLayout(this);
		real_time_hot.setSelected(true);
		search_result.setSelected(false);
		
		initParam();
		loadData();
	}
	
	/**
	 * Shows cached hot keywords when any exist, and otherwise fetches them from the server.
	 * Nothing is loaded unless Const.userID is non-empty, in which case a toast is shown instead.
	 */
	private void loadData(){
		if (!TextUtils.isEmpty(Const.userID)) {
			List<String> videoList = getHostKeysData();
			// Both a missing database row (null) and an empty or unparseable keyword array lead to
			// a server fetch.
			if (null == videoList || 0 == videoList.size()) {
				initHostKey();
			} else {
				searchKeyList(tableLayout, videoList);
				body.removeAllViews();
				body.addView(tableLayout);
			}
		} else {
			IUtil.showToastHint(mContext,
					"user id为空!");
		}
	}
	
	/**
	 * Wires the bottom tab bar. Tab 3 is this screen, so it is marked selected and its click falls
	 * through to the default branch in onClick.
	 */
	private void initParam(){
		tv_Tab1 = (TextView) findViewById(R.id.tv_tab1);
		tv_Tab2 = (TextView) findViewById(R.id.tv_tab2);
		tv_Tab3 = (TextView) findViewById(R.id.tv_tab3);
		tv_Tab3.setSelected(true);
		tv_Tab4 = (TextView) findViewById(R.id.tv_tab4);
		tv_Tab5 = (TextView) findViewById(R.id.tv_tab5);
		tv_Tab1.setOnClickListener(this);
		tv_Tab2.setOnClickListener(this);
		tv_Tab3.setOnClickListener(this);
		tv_Tab4.setOnClickListener(this);
		tv_Tab5.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_tab1:
			Intent intentHome = new Intent(mContext, IHomePageActivity.class);
			intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentHome);
			finish();
			break;
		case R.id.tv_tab2:
			Intent intentChannel = new Intent(mContext, IChannelActivity.class);
			intentChannel.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentChannel);
			finish();
			break;
		case R.id.tv_tab4:
			Intent intentDownload = new Intent(mContext, IDownloadActivity.class);
			intentDownload.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentDownload);
			finish();
			break;
		case R.id.tv_tab5:
			Intent intentOthers = new Intent(mContext, IOthersActivity.class);
			intentOthers.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentOthers);
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			IUtil.quitApp(mContext);
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * 热门搜索关键字
	 */
	private void initHostKey() {
		search_key_area.setVisibility(View.VISIBLE);
		result_list.setVisibility(View.GONE);
		
		TaskParam taskPlaceInfo = new TaskParam();
		// Set before execute so that taskComplete treats the result as a hot-keyword response.
		NetManager.currentTask = NetManager.iType_Task_GetHotKeywords;
		taskPlaceInfo.addParam(NetManager.currentTask);
		taskPlaceInfo.addParam(0);

		ServerTask task = new ServerTask(this, this, true);
		task.execute(taskPlaceInfo);
	}

	/**
	 * 热门搜索结果跳转
	 */
	private void initSearchRestult(String host_key) {
		// Empties the stored results first, so taskComplete and the result tab never show rows
		// left over from an earlier search.
		DBOperatorInterface Db = DBFactory.NewDbOperator(mContext);
		Db.deleteAll("SearchTable");
		Db.close();
		// Spaces are stripped before sending, so "new movie" is sent as "newmovie".
		String s = host_key.replaceAll(" ", "");
		search_key_area.setVisibility(View.GONE);
		TaskParam taskPlaceInfo = new TaskParam();
		NetManager.currentTask = NetManager.iType_Task_Search;
		taskPlaceInfo.addParam(NetManager.currentTask);
		taskPlaceInfo.addParam(0);
		taskPlaceInfo.addParam(s);

		ServerTask task = new ServerTask(this, this, true);
		task.execute(taskPlaceInfo);
	}

	/**
	 * 从本地读取热门搜索关键字
	 */
	private List<String> getHostKeysData() {
		// Reads the stored keyword record, whose keywords field is a JSON array of strings.
		// Returns null when no record exists. If parsing fails, it returns the items read before
		// the error, which may be an empty list.
		DBOperatorInterface mDb = DBFactory.NewDbOperator(this);
		HotKeywordsProtocol hotkeyworfsPact = mDb.getHotKeywordsData();
		mDb.close();
		if (hotkeyworfsPact == null)
			return null;
		String keywords = hotkeyworfsPact.keywords;

		List<String> keys = new ArrayList<String>();
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(keywords);
			for (int i = 0; i < jsonArray.length(); i++) {
				String keyItem = jsonArray.getString(i);
				keys.add(keyItem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return keys;
	}

	/**
	 * 搜索区域
	 * 
	 * @param table
	 * @param list
	 */
	@SuppressWarnings("deprecation")
	private void searchKeyList(TableLayout table, List<String> list) {
		// Lays keywords out four per row. Example: 10 keywords give 10 % 4 = 2, so rows = 10 / 4 +
		// 1 = 3. Keywords 0-3 go in row 0, 4-7 in row 1 and 8-9 in row 2. An empty or null list
		// leaves the table and body empty.
		table.removeAllViews();
		body.removeAllViews();
		if (list != null && list.size() > 0) {
			List<TextView> textviewList = new ArrayList<TextView>();
			List<TableRow> TableRowList = new ArrayList<TableRow>();

			int keySize = list.size();

			int rows;
			if (keySize % 4 == 0) {
				rows = keySize / 4;
			} else {
				rows = keySize / 4 + 1;
			}

			int width = getWindowManager().getDefaultDisplay().getWidth();
			// 生成TextView，设置文件，并添加监听事件
			for (int i = 0; i < keySize; i++) {
				// Each cell asks for a quarter of the screen width with weight 1. Together with
				// the row's weight sum of 4, this keeps columns equal even in a short last row.
				TableRow.LayoutParams layoutparams = new TableRow.LayoutParams(
						width / 4, TableRow.LayoutParams.WRAP_CONTENT);
				layoutparams.weight = 1;

				TextView textView = new TextView(this);
				textView.setLayoutParams(layoutparams); // 设置布局
				textView.setGravity(Gravity.LEFT); // 居左
				textView.setPadding(4, 8, 0, 8);
				textView.setTextSize(15); // 文字
				textView.setSingleLine(true); // 设置单行
				textView.setEllipsize(TruncateAt.END); // 结尾省略号
				String text = list.get(i).toString();
				textView.setTextColor(Color.WHITE);
				textView.setText(text);
				textviewList.add(textView);

				// A tap starts a search for the keyword through textListener. The touch listener
				// only recolours the text.
				textView.setOnClickListener(textListener);
				textView.setOnTouchListener(onTouchListener); // 设置触摸事件
			}

			// 生成TableRow，并添加到TableLayout
			TableRow.LayoutParams layout = new TableRow.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			for (int i = 0; i < rows; i++) {
				TableRow row = new TableRow(this);
				row.setOrientation(LinearLayout.HORIZONTAL);
				row.setLayoutParams(layout);
				row.setWeightSum(4);
				TableRowList.add(row);
				table.addView(row);
			}

			int sizeLine = 0;
			for (int i = 0; i < keySize; i++) {
				// sizeLine moves to the next row at every index divisible by 4, except 0, matching
				// the row count computed above.
				if (0 != i) {
					if (i % 4 == 0)
						sizeLine++;
				}
				TextView textView = textviewList.get(i);
				TableRowList.get(sizeLine).addView(textView);
			}
		}
	}
	
	@Override
	public int getTaskCompleteResult() {
		return 0;
	}

	@Override
	public void setProcessText(String text) {

	}

	@Override
	public void taskComplete(int result) {
		
		/* 连接有错时，显示连接错误信息的alertView */
		if (result == NetManager.RES_ERROR || result == NetManager.CONNECT_ERROR || result == NetManager.DATA_ERROR || result == NetManager.CANCEL_TASK
				|| result == NetManager.RES_CANCEL) {
			String message = mContext
					.getString(R.string.alert_connect_error);
			IUtil.showAlertView(mContext, message);
		} else {
			if(NetManager.currentTask == NetManager.iType_Task_GetHotKeywords){
				// The list is set before the message is sent, so the handler draws the fresh
				// keywords.
				list = getHostKeysData();
				handler.sendEmptyMessage(RETURN_HOT_KEYS);
			}
			
			if (NetManager.currentTask == NetManager.iType_Task_Search) {
				DBOperatorInterface db = DBFactory.NewDbOperator(mContext);
				List<VideoListProtocol> videoList = db.geSearchListData();
				db.close();
				
				// No results hides the list, leaving its space, and shows a toast.
				if (videoList == null || videoList.size() == 0) {
					result_list.setVisibility(View.INVISIBLE);
					IUtil.showToastHint(mContext,
							"无更新数据返回!");
				} else {
					loadVideoListData(videoList);
				}
			}
		}
	}
	
	/** 热门搜索按钮 */
	private class ButtonListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dele:
				editText.setText(" ");
				break;
			case R.id.search:
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				View view = getCurrentFocus();
				if (view != null) {
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				
				String searchText = editText.getText().toString();
				// Removes every character that is not an ASCII letter, digit or CJK ideograph in
				// U+4E00 to U+9FA5. For example, "hello, 世界!" becomes "hello世界". Input left empty
				// after this shows a toast instead of searching.
				Pattern p = Pattern.compile("[^a-zA-Z0-9\u4e00-\u9fa5]");
				Matcher m = p.matcher(searchText);
				String searchText2 = m.replaceAll("");
				System.out.println("searchText2:" + searchText2
						+ ",+searchText2.siz():" + searchText2.length());
				if (searchText2 != null && !searchText2.equals("")) {
					real_time_hot.setSelected(false);
					search_result.setSelected(true);
					DBOperatorInterface mDb = DBFactory.NewDbOperator(mContext);
					MaxkeyProtocol maxKeyPact = new MaxkeyProtocol();
					maxKeyPact.key = searchText2;
					maxKeyPact.date = "1";
					// Records the search term so it can appear in the 24-hour most-searched list.
					mDb.saveMaxkeyProtocol(maxKeyPact);
					mDb.close();
					search_key_area.setVisibility(View.GONE);
					initSearchRestult(searchText2);
					
				} else {
					// 显示错误
					Toast.makeText(mContext, "请先输入正确的搜索内容！", Toast.LENGTH_SHORT)
							.show();
				}
				break;
				
			case R.id.real_time_hot:
				// Reacts only when switching from the result mode, so repeated taps do not
				// refetch.
				if (!v.isSelected()) {
					real_time_hot.setSelected(true);
					search_result.setSelected(false);
					search_key_area.setVisibility(View.VISIBLE);
					result_list.setVisibility(View.GONE);
					body.removeAllViews();
					loadData();
				}
				
				break;
			case R.id.search_result:
				// Shows the results stored by the last search without contacting the server.
				if (!v.isSelected()) {
					real_time_hot.setSelected(false);
					search_result.setSelected(true);
					search_key_area.setVisibility(View.GONE);
					DBOperatorInterface db = DBFactory.NewDbOperator(mContext);
					List<VideoListProtocol> videoList = db.geSearchListData();
					db.close();
					if (videoList != null && videoList.size() != 0) {
						loadVideoListData(videoList);
					} else {
						result_list.setVisibility(View.INVISIBLE);
						IUtil.showToastHint(mContext,
								"无更新数据返回!");
					}
				}
				break;
			case R.id.hour24_mostKey:
				// Loads the locally recorded search terms and draws them in the keyword grid
				// through the handler.
				DBOperatorInterface db = DBFactory.NewDbOperator(mContext);
				list = db.getMaxKeyListData();
				db.close();
				
				handler.sendEmptyMessage(RETURN_HOT_KEYS);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * select item in the list view event.
	 * 
	 */
	class ListViewItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Reloads the stored results and uses the tapped position as an index into them,
			// assuming the list still matches what the adapter shows. Rows with a blank videoID
			// open nothing.
			DBOperatorInterface db = DBFactory.NewDbOperator(mContext);
			List<VideoListProtocol> videoList = db.geSearchListData();
			db.close();
			int length = videoList.size();

			if (null == videoList || 0 == length
					|| (IUtil.isNullOrEmpty((videoList.get(position).videoID).trim())))
				return;

			Intent intent = new Intent(mContext, IDetailsActivity.class);
			Bundle bundle = new Bundle();
			// The whole VideoListProtocol is passed as a Serializable extra under "videoitem" for
			// the details screen.
			bundle.putSerializable("videoitem", videoList.get(position));
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	/**
	 * 设置搜索文本框事件监听
	 * 
	 */
	private class TextSearchListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			search_result.setFocusable(true);
			search_result.setEnabled(true);
			real_time_hot.setSelected(false);
			search_result.setSelected(true);
			
			if (checkClickNormal()) {
				TextView textView = (TextView) v;
				String searchText = textView.getText().toString();
				DBOperatorInterface mDb = DBFactory.NewDbOperator(mContext);
				MaxkeyProtocol maxKeyPact = new MaxkeyProtocol();
				maxKeyPact.key = searchText;
				maxKeyPact.date = "1";
				mDb.saveMaxkeyProtocol(maxKeyPact);
				mDb.close();
				// The raw keyword text is used, and initSearchRestult strips its spaces.
				initSearchRestult(searchText);
			}
		}
	}

	/* 设置搜索文本框触摸事件监听 */
	private class TextOnTouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			TextView textView = (TextView) v;
			textView.setTextColor(Color.RED);
			if ((event.getAction() == MotionEvent.ACTION_CANCEL)
					|| (event.getAction() == MotionEvent.ACTION_UP)
					|| (event.getAction() == MotionEvent.ACTION_OUTSIDE)) {
				textView.setTextColor(Color.WHITE);
			}
			return false;
		}
	}

	/**
	 * 获取视频列表数据
	 * 
	 * @param videoList
	 */
	private void loadVideoListData(List<VideoListProtocol> videoList) {
		int length = videoList.size();
		String[] mTitle = new String[length];
		String[] rationBarLevel = new String[length];
		String[] actors = new String[length];
		String[] score = new String[length];

		String[] details = new String[length];
		String[] url = new String[length];

		for (int i = 0; i < length; i++) {
			if (!IUtil.isNullOrEmpty(videoList.get(i).videoName))
				mTitle[i] = videoList.get(i).videoName;
			else
				mTitle[i] = "暂无数据";

			if (!IUtil.isNullOrEmpty(videoList.get(i).videoLevel))
				rationBarLevel[i] = videoList.get(i).videoLevel;
			else
				rationBarLevel[i] = "3.0";

			if (!IUtil.isNullOrEmpty(videoList.get(i).videoScore))
				score[i] = videoList.get(i).videoScore;
			else
				score[i] = "暂无数据";

			if (!IUtil.isNullOrEmpty(videoList.get(i).videoActors))
				actors[i] = "主演: " + videoList.get(i).videoActors;
			else
				actors[i] = "暂无数据";

			if (!IUtil.isNullOrEmpty(videoList.get(i).videoDescp))
				details[i] = videoList.get(i).videoDescp;
			else
				details[i] = "暂无数据";

			if (!IUtil.isNullOrEmpty(videoList.get(i).videoIconUrl))
				url[i] = videoList.get(i).videoIconUrl;
			else
				url[i] = "暂无数据";

			// The first call creates the adapter and attaches the item listener. Later calls
			// replace its data in place and clear the image loader's cache before refreshing.
			if (mAdapter == null) {
				mAdapter = new SearchResultAdapter(this, mTitle,
						rationBarLevel, score, actors, details, // actors:主演
						url);
				mAdapter.imageLoader.clearCache();
				result_list.setAdapter(mAdapter);
				result_list.setOnItemClickListener(new ListViewItemClickListener());
			} else {
				mAdapter.imageLoader.clearCache();
				mAdapter.setResourceData(mTitle, rationBarLevel, score, actors,
						details, url);
				System.out
						.println("adapter ==========================: 11111111111111111111111111111");
				mAdapter.notifyDataSetChanged();
			}
			result_list.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Time of the last accepted keyword tap, with 0 meaning none yet.
	 */
	private long previoustime = 0;
	/**
	 * Minimum gap, in milliseconds, between accepted keyword taps.
	 */
	private long intervaltime = 3000;

	/**
	 * Accepts the first tap and then only taps more than 3000 ms after the last accepted one. A
	 * rejected tap does not move the window. Example: taps at 1000, 3500 and 4100 give true, false
	 * and true, since 3500 - 1000 = 2500 and 4100 - 1000 = 3100.
	 */
	private boolean checkClickNormal() {
		long currtime = System.currentTimeMillis();
		boolean isok = false;
		if (previoustime == 0) {
			previoustime = currtime;
			isok = true;
		} else if ((currtime - previoustime) > intervaltime) {
			previoustime = currtime;
			isok = true;
		}
		return isok;
	}
}
