/*
 * Contract for two int-returning methods, one giving a minimum and one a maximum value.
 */
package com.galterio.cloudy.app.ui;

/**
 * 设定最小值和最大值
 * **/
public interface IScrollWidth {
  public int iSetMinValue ();
  public int iSetMaxValue ();
}
