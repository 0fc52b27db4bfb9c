/*
 * Contract for turning JSON text into a DataInterface, which may raise JSONException or
 * IOException.
 */
package com.galterio.cloudy.app.engine.net;

import com.welderen.galterio.engine.util.container.DataInterface;

import java.io.IOException;

import org.json.JSONException;

public interface ParserJsonInterface {
	public DataInterface parserJsonData(String context)
	throws JSONException, IOException;
}
