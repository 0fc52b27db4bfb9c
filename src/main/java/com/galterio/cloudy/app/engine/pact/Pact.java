/*
 * Runs one network request as a background task and reports each stage of it to a
 * ProcessNoticeInterface. start hands the object to PactListRun, and run does the work: it builds
 * the request URL from the subclass's getPactUrl through RequestBuilder, checks the connection,
 * reads the reply bytes, parses them with parserJsonData and asks isRunSuccess whether the result
 * counts. The notice interface must be set before start, because run reports stage texts from
 * getPactProcessTips and ends in its finally block with taskComplete. cancel closes the connection
 * and sets isCancel, so a run that parses afterwards is not reported as success.
 */
package com.galterio.cloudy.app.engine.pact;

import android.content.Context;

import com.welderen.galterio.engine.util.container.DataInterface;
import com.welderen.galterio.engine.util.http.HttpInterface;
import com.welderen.galterio.engine.util.http.NewHttpEngine;
import com.welderen.galterio.engine.util.http.ProcessNoticeInterface;
import com.welderen.galterio.engine.util.interfaces.PactInterface;
import com.welderen.galterio.engine.util.interfaces.PactListRun;
import com.welderen.galterio.engine.util.view.DynamicPart;
import com.galterio.cloudy.app.engine.net.ParserJsonInterface;
import com.galterio.cloudy.app.engine.net.RequestBuilder;

import java.net.ConnectException;

/**
 * <p>
 * Title: Pact.java
 * </p>
 * <p>
 * Description: 网络请求基类
 * </p>
 * 
 *
 */

public abstract class Pact implements PactInterface,
		DynamicPart.DynamicActionInterface, ParserJsonInterface,
		RequestBuilder.RequestBuilderInterface{

	/**
	 * Result codes passed to taskComplete; run passes RUN_OK on success and RUN_ERROR otherwise.
	 */
	public static final int RUN_OK = 0;
	public static final int RUN_ERROR = -1;
	public static final int RUN_DATA_RETURN = -2;

	/**
	 * Stage codes given to getPactProcessTips, in the order run reports them; SAVE_DATA is
	 * reported only after isRunSuccess accepts the parsed data.
	 */
	public static final int PACT_TIPS_START = 0;
	public static final int PACT_TIPS_SEND_REQUEST = 1;
	public static final int PACT_TIPS_RECEIVE_DATA = 2;
	public static final int PACT_TIPS_PARSER_DATE = 3;
	public static final int PACT_TIPS_SAVE_DATA = 4;
	/**
	 * Static, so shared by every Pact: the first successful run of any subclass sets it to false,
	 * and nothing here sets it back.
	 */
	public static boolean logOff = true;

	private Context mContext = null;

	private HttpInterface http = null;

	protected boolean isCancel = false;

	// 解析JSON 后的本地数据,用于保存数据
	protected DataInterface mPactDbData = null;

	// 响应过程提示信息
	protected ProcessNoticeInterface mProcessNoticeInterface = null;

	// 请求是否成功
	protected boolean isSucces = false;

	/**
	 * 初始化
	 */
	public Pact(Context context) {
		mContext = context;
	}

	/**
	 * 获取上下文
	 */
	public Context getContext() {
		return mContext;
	}

	/**
	 * 设置事务，用于回写当前事务运行状态
	 * 
	 * @param processNoticeInterface
	 *            ProcessNoticeInterface接口
	 */
	@Override
	public void setProcessNoticeInterface( 
			ProcessNoticeInterface processNoticeInterface) {
		this.mProcessNoticeInterface = processNoticeInterface;
	}

	/**
	 * 获取ProcessNoticeInterface接口
	 * 
	 * @return ProcessNoticeInterface ProcessNoticeInterface 接口
	 */
	public ProcessNoticeInterface getProcessNoticeInterface() {
		return mProcessNoticeInterface;
	}

	/**
	 * RunInterface接口
	 */
	@SuppressWarnings("null")
	@Override
	public void run() {
		// A new engine is made for each run and kept in the field so cancel and closeTheConnection
		// can disconnect it.
		http = NewHttpEngine.newInstance(mContext);
		http.setConnectionType(1);
		System.out.println("Run................." + isSucces);
		// Stays RUN_ERROR unless every step succeeds and the run was not cancelled; any exception
		// caught below leaves it unchanged.
		int res = RUN_ERROR;
		try {
			if (mProcessNoticeInterface == null)
				throw new NullPointerException();

			mProcessNoticeInterface.setProcessText(getPactProcessTips(PACT_TIPS_START));

			System.out.println("getPactUrl():" + getPactUrl());
			RequestBuilder builder=new RequestBuilder();
			String url = builder.getRequestUrl(getPactUrl(),this);
			//判断网络连接是否正常
			System.out.println("url:"+url);
			// A result of -1 from the connection check becomes a ConnectException, which the catch
			// below turns into RUN_ERROR.
			if (http.getConnected(url) == -1) {
				throw new ConnectException();
			}
			mProcessNoticeInterface.setProcessText(getPactProcessTips(PACT_TIPS_SEND_REQUEST));

			mProcessNoticeInterface.setProcessText(getPactProcessTips(PACT_TIPS_RECEIVE_DATA));
			byte[] data = http.readData();
			
			if(data==null){
				isSucces=false;
			}
			
			System.out.println(new String(data));

			mProcessNoticeInterface.setProcessText(getPactProcessTips(PACT_TIPS_PARSER_DATE));
			// 解析JSON数据
			DataInterface mDataInterface = parserJsonData(new String(data));
			
			// 判断请求是否成功
			if (!isCancel)
				if (isRunSuccess(mDataInterface)) {
					logOff = false;
					mProcessNoticeInterface.setProcessText(getPactProcessTips(PACT_TIPS_SAVE_DATA));
					res = RUN_OK;
					isSucces = true;
					
				}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs after success, failure and exception alike, so the connection is released and
			// the listener hears the outcome of each run that reaches here.
			closeTheConnection();
			mProcessNoticeInterface.taskComplete(res, null, this);
			
			System.out.println("Runtime.getRuntime().freeMemory():" + Runtime.getRuntime().freeMemory());
			System.gc();
			
		}

	}

	/**
	 * 启动事务
	 */
	@Override
	public void start() { 
		new PactListRun().execute(this);
	}

	/**
	 * 取消事务运行
	 */
	public void cancel() {
		closeTheConnection();
		// run checks this flag only after parsing, so a cancelled run reports RUN_ERROR even if
		// its data was valid.
		isCancel = true;
	}
 
	/**
	 * 关闭连接
	 */
	private void closeTheConnection() {
		if (http != null) {
			http.disConnected();
		}
		// Nulling the field lets a second close or cancel pass without touching the engine again.
		http = null;
	}

	/**
	 * 获取事务响应URL
	 * 
	 * @return String
	 */
	public abstract String getPactUrl();

	/**
	 * 获取各阶段的过程提示文本
	 * 
	 * @param type
	 *            提示类型
	 * @return String 信息文本
	 */
	public abstract String getPactProcessTips(int type);

	/**
	 * 判断请求是否成功
	 * 
	 * @param data
	 *            接口数据
	 */
	public abstract boolean isRunSuccess(DataInterface data);

}
