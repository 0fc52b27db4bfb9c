/*
 * A Pact subclass with no behavior of its own: each override returns null or false, or does
 * nothing. As a result it supplies no parser rule, database info, request rule, URL or tips.
 */
package com.galterio.cloudy.app.engine.json.pact;

import android.content.Context;

import com.welderen.galterio.engine.util.container.DataInterface;
import com.welderen.galterio.engine.util.pact.Pact;

public class CloudHandler extends Pact {

	public CloudHandler(Context context) {
		super(context);
	}

	@Override
	public DataInterface getParserRule() {
		return null;
	}

	@Override
	public DataInterface getDBInfo() {
		return null;
	}

	@Override
	public void addRecordValue(DataInterface pact, DataInterface mainValue) {
		
	}

	@Override
	public DataInterface getRequestRule() {
		return null;
	}

	@Override
	public String getPactProcessTips(int code) {
		return null;
	}

	@Override
	public String getPactUrl() {
		return null;
	}

	/**
	 * Always returning false means every response checked here counts as unsuccessful.
	 */
	@Override
	public boolean isRunSuccess(DataInterface response) {
		return false;
	}

	@Override
	public void resultsProcessing(DataInterface pact, DataInterface cacheEn) {
		
	}

}
