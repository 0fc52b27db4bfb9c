/*
 * List of records in which getDataEntity creates a new empty record and also appends it.
 */
package com.welderen.galterio.engine.util.container;

import java.util.ArrayList;

/**
 * 重复出现的记录列表，每次取得一条新记录
 */
public class DataInterfaceList extends ArrayList<DataInterface> {
	private static final long serialVersionUID = 1L;

	public DataInterface getDataEntity() {
		DataInterface entity = DataEntity.newInstance();
		add(entity);
		return entity;
	}
}
