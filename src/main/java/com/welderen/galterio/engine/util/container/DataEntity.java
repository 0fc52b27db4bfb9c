/*
 * String-keyed bag of values behind DataInterface. Every map access is synchronized on the entity,
 * and numbers are read back by parsing the stored value's text.
 */
package com.welderen.galterio.engine.util.container;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 键值数据实体，可随 Intent 传递
 */
public class DataEntity implements DataInterface, Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Java serialization of the entity succeeds only if every stored value is itself serializable.
	 */
	private final HashMap<String, Object> mData = new HashMap<String, Object>();

	public static DataInterface newInstance() {
		return new DataEntity();
	}

	public synchronized void put(String key, Object value) {
		mData.put(key, value);
	}

	public synchronized Object get(String key) {
		return mData.get(key);
	}

	public synchronized String getString(String key) {
		Object value = mData.get(key);
		// Any value comes back as its toString, so a stored Integer 5 reads as "5".
		return value == null ? null : value.toString();
	}

	/**
	 * 数字以十进制字符串保存；空值或非数字返回 0
	 */
	public int getInt(String key) {
		// The long is narrowed by a cast, so 4294967297 gives 1.
		return (int) getLong(key);
	}

	public long getLong(String key) {
		String value = getString(key);
		try {
			// " 42 " parses as 42 after trimming. "4.5", "abc" or a missing key give 0.
			return value == null ? 0 : Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public Object getDrawable(String key) {
		return get(key);
	}

	public synchronized boolean containsKey(String key) {
		return mData.containsKey(key);
	}

	public synchronized void remove(String key) {
		mData.remove(key);
	}

	public synchronized void clear() {
		mData.clear();
	}

	public synchronized int getSize() {
		return mData.size();
	}

	public synchronized Iterator<Map.Entry<String, Object>> getIterator() {
		// Iterates a copy made under the lock, so later puts or removes cannot disturb the
		// iteration, and changes made through the entries do not reach the entity.
		return new HashMap<String, Object>(mData).entrySet().iterator();
	}
}
