/*
 * Contract for string-keyed records that DataEntity implements and DataInterfaceList hands out;
 * numbers are read from values stored as text.
 */
package com.welderen.galterio.engine.util.container;

import java.util.Iterator;
import java.util.Map;

/**
 * 键值数据接口
 */
public interface DataInterface {
	public void put(String key, Object value);

	public Object get(String key);

	public String getString(String key);

	public int getInt(String key);

	public long getLong(String key);

	public Object getDrawable(String key);

	public boolean containsKey(String key);

	public void remove(String key);

	public void clear();

	public int getSize();

	public Iterator<Map.Entry<String, Object>> getIterator();
}
