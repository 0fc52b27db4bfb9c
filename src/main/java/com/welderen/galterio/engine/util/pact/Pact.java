/*
 * Abstract base for an XML protocol request. Subclasses supply its rules, address and messages as
 * DataInterface records or strings, decide from the response whether it succeeded, and process the
 * results.
 */
package com.welderen.galterio.engine.util.pact;

import android.content.Context;

import com.welderen.galterio.engine.util.container.DataInterface;

/**
 * XML 协议请求基类：解析规则、数据库信息、请求规则由子类提供
 */
public abstract class Pact {
	private Context mContext;

	public Pact(Context context) {
		mContext = context;
	}

	public abstract DataInterface getParserRule();

	public abstract DataInterface getDBInfo();

	public abstract void addRecordValue(DataInterface pact, DataInterface mainValue);

	public abstract DataInterface getRequestRule();

	public abstract String getPactProcessTips(int code);

	public abstract String getPactUrl();

	public abstract boolean isRunSuccess(DataInterface response);

	public abstract void resultsProcessing(DataInterface pact, DataInterface cacheEn);
}
