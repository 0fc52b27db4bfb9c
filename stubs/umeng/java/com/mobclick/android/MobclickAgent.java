/*
 * A stand-in for Umeng's analytics SDK class of the same name, whose jar the app was built
 * against and which can't be had. It has only the calls the app makes (from its home screen).
 * Each call is recorded in a list and logged with android.util.Log; nothing is sent anywhere.
 */
package com.mobclick.android;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MobclickAgent {

	private static final String TAG = "MobclickAgent";
	private static final List<String> CALLS = new CopyOnWriteArrayList<>();

	private MobclickAgent() {
	}

	/**
	 * The policy is only recorded and never acted on, whereas the SDK's setReportPolicy decides
	 * when collected events are sent.
	 */
	public static void setReportPolicy(int policy) {
		record("setReportPolicy(" + policy + ")");
	}

	public static void onResume(Context context) {
		record("onResume(" + name(context) + ")");
	}

	public static void onPause(Context context) {
		record("onPause(" + name(context) + ")");
	}

	/** The calls made so far, e.g. "onResume(com.example.SomeActivity)". Live and read-only. */
	public static List<String> calls() {
		return Collections.unmodifiableList(CALLS);
	}

	public static void clearCalls() {
		CALLS.clear();
	}

	private static void record(String call) {
		CALLS.add(call);
		Log.i(TAG, call);
	}

	private static String name(Context context) {
		return context == null ? "null" : context.getClass().getName();
	}
}
