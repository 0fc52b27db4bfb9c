/*
 * Serializable holder that pairs one DataInterface with a DataInterfaceList, set and read through
 * plain accessors with no checks. Serializing it needs both held objects to be serializable too.
 */
package com.galterio.cloudy.app.ui.component;

import com.welderen.galterio.engine.util.container.DataInterface;
import com.welderen.galterio.engine.util.container.DataInterfaceList;

import java.io.Serializable;

public class VideoListSerializable implements Serializable{

	private static final long serialVersionUID = -343422562015227512L;
	
	private DataInterface mDataInterface;
	private DataInterfaceList mDataList;
	
	public void setDataInterface(DataInterface dataInterface){
		mDataInterface = dataInterface;
	}
	
	public DataInterface getDataInterface(){
		return mDataInterface;
	}
	
	public void setDataList(DataInterfaceList dataList){
		mDataList = dataList;
	}
	
	public DataInterfaceList getDataList(){
		return mDataList;
	}
	
}
