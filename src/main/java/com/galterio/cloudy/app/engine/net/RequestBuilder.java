/*
 * Defines a callback that supplies request rules as a DataInterface, and a builder method that
 * rejects a null callback with NullPointerException before querying it.
 */
package com.galterio.cloudy.app.engine.net;

import com.welderen.galterio.engine.util.container.DataInterface;

public class RequestBuilder {
	
	public static interface RequestBuilderInterface {

		public DataInterface getRequestRule();

	}
	
	public String getRequestUrl(String pactUrl, RequestBuilderInterface builderinterface) throws Exception{
		
		if(builderinterface == null){
			throw new NullPointerException();
		}
		
		builderinterface.getRequestRule();
		
		
		return null;
	}

	
}
