/*
 * Builds a new DbOperator on each call and returns it as DBOperatorInterface.
 */
package com.galterio.cloudy.app.engine.db;

import android.content.Context;


public class DBFactory {
	
	public static DBOperatorInterface NewDbOperator(Context context) {
		return new DbOperator(context);
	}

}
