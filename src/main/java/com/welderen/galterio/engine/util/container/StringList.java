/*
 * Plain list of strings under its own type name.
 */
package com.welderen.galterio.engine.util.container;

import java.util.ArrayList;

/**
 * 重复出现的文本列表
 */
public class StringList extends ArrayList<String> {
	private static final long serialVersionUID = 1L;
}
