/*
 * Carries a numeric task type and an ordered list of loosely typed arguments, read back by
 * position with lenient conversions that give a default instead of throwing for an index past the
 * end; reset clears both so one instance can be reused.
 */
package com.galterio.cloudy.app.engine.data;

import java.util.Vector;

public class TaskParam {
    
    private int             taskType = 0;
    private Vector<Object> params   = new Vector<Object>();
    
    /**
     * 方法描述：设置任务类型
     * 
     * @param type
     */
    public void setTaskType(int type) {
        taskType = type;
    }
    
    /**
     * 方法描述：获取任务类型
     * 
     * @return
     */
    public int getTaskType() {
        return taskType;
    }
    
    /**
     * 方法描述：设置请求参数
     * 
     * @param anObject
     */
    public void setParams(Vector<Object> anObject) {
        // Stores the given vector itself, so later addParam and reset calls change the caller's
        // instance; passing null makes later add, get and reset calls throw NullPointerException.
        params = anObject;
    }
    
    /**
     * 方法描述：获取请求参数
     * 
     * @return
     */
    public Vector<Object> getParams() {
        return params;
    }
    
    /**
     * 方法描述：添加请求参数
     * 
     * @param anObject
     */
    public void addParam(Object anObject) {
        params.add(anObject);
    }
    
    /**
     * 方法描述：获取某个参数
     * 
     * @param index
     *            参数索引
     * @return
     */
    public Object getParam(int index) {
        // Only the upper bound is checked: an index past the end gives null, while a negative
        // index throws from elementAt.
        return (index < params.size()) ? params.elementAt(index) : null;
    }
    
    /**
     * 方法描述：获取整型参数
     * 
     * @param index
     *            参数索引
     * @return
     */
    public int getIntParam(int index) {
        int value = 0;
        if (index < params.size()) {
            try {
                // Prefixing "" turns any element into text first, so Integer 7 and "7" both give
                // 7; a null element becomes "null", fails to parse and leaves 0.
                value = Integer.parseInt("" + params.elementAt(index));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }
    
    /**
     * 方法描述：获取字符串型参数
     * 
     * @param index
     *            参数索引
     * @return
     */
    public String getStrParam(int index) {
        String value = "";
        if (index < params.size()) {
            try {
                // String.valueOf turns a null element into the text "null", not an empty string.
                value = String.valueOf(params.elementAt(index));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }
    
    /**
     * 方法描述：重置
     * 
     */
    public void reset() {
        taskType = 0;
        params.removeAllElements();
    }
}
