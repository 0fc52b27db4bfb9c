/*
 * Turns one server JSON response into a NetManager result code by handing it to the handler class
 * for that kind of response. The context and JSON string are fixed at construction. Each parseX
 * method builds a fresh handler with them and runs it through run, so one ParseJson can serve
 * several calls on the same text. Only whether the handler threw matters here; the parsed data
 * goes wherever the handler stores it.
 */
package com.galterio.cloudy.app.engine.json;

import android.content.Context;

import com.galterio.cloudy.app.engine.json.pact.ActivityChanlleListDataHandler;
import com.galterio.cloudy.app.engine.json.pact.ActivityEvalVideoDataHandler;
import com.galterio.cloudy.app.engine.json.pact.ActivityHotkeywordsDataHandler;
import com.galterio.cloudy.app.engine.json.pact.ActivityLoginDataHandler;
import com.galterio.cloudy.app.engine.json.pact.ActivityRelevantListDataHandler;
import com.galterio.cloudy.app.engine.json.pact.ActivitySearchListDataHandler;
import com.galterio.cloudy.app.engine.json.pact.ActivitySlidesDataHandler;
import com.galterio.cloudy.app.engine.json.pact.ActivityVideoDetailsDataHandler;
import com.galterio.cloudy.app.engine.json.pact.ActivityVideoListDataHandler;
import com.galterio.cloudy.app.engine.net.NetManager;

/**
 * 把服务器返回的 JSON 交给对应的处理类保存，返回 NetManager 的结果码
 */
public class ParseJson {
	private Context mContext;
	private String mJson;

	public ParseJson(Context context, String json) {
		mContext = context;
		mJson = json;
	}

	/** 处理类抛出任何异常都算数据错误 */
	private interface Handler {
		void parse() throws Exception;
	}

	/**
	 * Any Exception from the handler, checked or unchecked, becomes DATA_ERROR after its stack
	 * trace is printed, while Errors are not caught and reach the caller. A handler that returns
	 * normally gives RES_OK.
	 */
	private int run(Handler handler) {
		try {
			handler.parse();
			return NetManager.RES_OK;
		} catch (Exception e) {
			e.printStackTrace();
			return NetManager.DATA_ERROR;
		}
	}

	public int parseActivityLogin() {
		// The lambda body runs only inside run's try, so a handler constructor that throws also
		// yields DATA_ERROR.
		return run(() -> new ActivityLoginDataHandler(mContext).parserJsonData(mJson));
	}

	public int parseActivityVideoList() {
		return run(() -> new ActivityVideoListDataHandler(mContext).parserJsonData(mJson));
	}

	public int parseActivityHotkeywords() {
		return run(() -> new ActivityHotkeywordsDataHandler(mContext).parserJsonData(mJson));
	}

	public int parseActivitySearch() {
		return run(() -> new ActivitySearchListDataHandler(mContext).parserJsonData(mJson));
	}

	public int parseActivityVideoDetails() {
		return run(() -> new ActivityVideoDetailsDataHandler(mContext).parserJsonData(mJson));
	}

	public int parseActivityEvalDetail() {
		return run(() -> new ActivityEvalVideoDataHandler(mContext).parserJsonData(mJson));
	}

	public int parseActivityRelevantVideoList() {
		return run(() -> new ActivityRelevantListDataHandler(mContext).parserJsonData(mJson));
	}

	public int parseActivitySlideList() {
		return run(() -> new ActivitySlidesDataHandler(mContext).parserJsonData(mJson));
	}

	public int parseActivityChanlleList(String channleType, String sortType) {
		// The channel and sort strings are captured by the lambda and passed to the handler along
		// with the JSON.
		return run(() -> new ActivityChanlleListDataHandler(mContext).parserJsonData(mJson, channleType, sortType));
	}
}
