/*
 * Runs one network request off the UI thread: NetManager fetches the response, then parses it, and
 * the resulting status code goes to the observer. While it runs, an optional progress dialog shows
 * status text. Updates from the background thread are posted through a Handler, so the dialog is
 * changed only on the thread that created the task. Build and execute the task on the UI thread.
 */
package com.galterio.cloudy.app.engine.net;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galterio.cloudy.app.R;
import com.galterio.cloudy.app.engine.data.TaskParam;

public class ServerTask extends AsyncTask<TaskParam, String, Integer> implements
		ProcessNotifyInterface {

	private ProgressDialog mProgress=null;
	private Context mContext;
	private ProcessNotifyInterface mObserver;
	private boolean mShowMessage = true;

	/**
	 * With show_msg true, the Context is cast to Activity here and again in onPostExecute, so it
	 * must be an Activity. The dialog cannot be dismissed by the user.
	 */
	public ServerTask(Context context, ProcessNotifyInterface observer, boolean show_msg) {

		mObserver = observer;
		mContext = context;
		mShowMessage = show_msg;
		if (mShowMessage) {

			mProgress = new ProgressDialog(mContext);
			mProgress.setCancelable(false);
			mProgress.setTitle(mContext.getString(R.string.http_connect_wait));
			mProgress.setMessage(mContext.getString(R.string.http_connect_network));
			if (mProgress.isShowing())
				mProgress.dismiss();
			else {
				if ((Activity) mContext != null
						&& !((Activity) mContext).isFinishing())
					mProgress.show();
			}
		}
	}

	/**
	 * Runs off the UI thread, so status text goes through setMessage to the handler. Parsing runs
	 * only when HTTPConnect returned RES_OK; otherwise that error code becomes the result.
	 */
	@Override
	protected Integer doInBackground(TaskParam... params) {
		NetManager http = new NetManager(mContext);
		int ret = NetManager.RES_ERROR;
		TaskParam param = params[0];
		
		ret = http.HTTPConnect(params[0]);
		setMessage(mContext.getString(R.string.http_receive_data_over));
		if (ret != NetManager.RES_OK) {
			return  ret;
		} else {
			ret = http.ParserXMLData();
			setMessage(mContext.getString(R.string.http_connect_parserdata));
		}

		return ret;
	}

	@Override
	protected void onPreExecute() {
		mObserver.setProcessText(mContext
				.getString(R.string.http_connect_network));
	
		setMessage(mContext.getString(R.string.http_connect_network));
	}

	@Override
	protected void onProgressUpdate(String... progress) {
		for (int i = 0; i < progress.length; i++) {
			setMessage(progress[i]);
			System.out.println("progress msg is == " + progress[i]);
		}
	}

	/**
	 * Dismisses the dialog only while the Activity is not finishing, then passes the status code
	 * to the observer.
	 */
	@Override
	protected void onPostExecute(Integer result) {
		if (mProgress != null) {
			mProgress.setMessage(mContext.getString(R.string.http_connect_over));

			{
				if ((Activity) mContext != null
						&& !((Activity) mContext).isFinishing())
					mProgress.dismiss();
			}
		}
		mObserver.taskComplete(result);
	}

	/**
	 * Reports RES_CANCEL to the observer in place of a result, since onPostExecute does not run
	 * after cancellation.
	 */
	@Override
	protected void onCancelled() {
		mObserver.taskComplete(NetManager.RES_CANCEL);
		if (mProgress != null)
			mProgress.dismiss();
	}

	@Override
	public void setProcessText(String text) {
		if (mProgress != null)
			mProgress.setMessage(text);
		setMessage(text);
		mObserver.setProcessText(text);
	}

	/**
	 * Bound to the Looper of the thread that built the task, so dialog changes run there. A what
	 * of 1 sets the message, 2 sets the title, and anything else is ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			String str = "";
			Bundle bundle = msg.getData();
			str = bundle.getString("msg");

			switch (msg.what) {
			case 1: {
					mProgress.setMessage(str);
				}
				break;
			case 2: {
				mProgress.setTitle(str);
			}
				break;

			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Does nothing without a dialog. For example, " Loading" sends what 2 and sets the title to
	 * "Loading", while "Loading" sends what 1 and sets the message.
	 */
	private void setMessage(String msg) {
		if (mProgress != null) {
			Message fmsg = new Message();
			fmsg.what = 1;
			Bundle bundStr = new Bundle();

			// 以空格开头的文本作为标题显示
			if (msg.startsWith(" ")) {
				fmsg.what = 2;
				bundStr.putString("msg", msg.substring(1));
			} else {
				bundStr.putString("msg", msg);
			}
			fmsg.setData(bundStr);
			handler.sendMessage(fmsg);
		}
	}

	@Override
	public void taskComplete(int ret) {
		mObserver.taskComplete(ret);
	}

	@Override
	public int getTaskCompleteResult() {
		return 0;
	}
}
