/*
 * Opens an HTTP download over the inherited connection, optionally resuming with a Range header
 * and following one temporary redirect whose target is cut from the response body. It then reads
 * the total size from the response headers and streams the body in 10 KB chunks into a file
 * callback. Calls must go getConnected, then getFileSize, then startDownload: getFileSize opens
 * the shared dis stream and stores the size that bounds the copy loop, and progress goes back
 * through DEInterface every 50 KB and once at the end.
 */
package com.welderen.galterio.engine.util.download;

import android.content.Context;

import com.welderen.galterio.engine.util.contants.Common;
import com.welderen.galterio.engine.util.http.NewHttpEngine;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;

public class DownloadEngine extends NewHttpEngine {
	/**
	 * Total size from the last successful getFileSize call; it stays 0 until then, and with 0 the
	 * copy loop in startDownload does not run at all.
	 */
	private int fileSize = 0;

	public DownloadEngine(Context context) {
		super(context, CONNECT_TYPE_WIFI_3GNET);
	}

	/**
	 * 获取下载文件的大小
	 * 
	 * @return
	 */
	public int getFileSize() {
		// -1 is returned only when the connection throws; a status other than 200 or 206 returns
		// the previously stored size, initially 0.
		int fileSize = -1;
		try {
			int responseCode = mConn.getResponseCode();
			if (connectTimer != null) {
				connectTimer.cancel();
			}
			if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
				if (dis == null) {
					dis = new DataInputStream(mConn.getInputStream());
				}
				int contentLen = mConn.getContentLength();
				// The Content-Range total wins over Content-Length, so a 206 reply to
				// "bytes=1000-" still yields the whole-file size rather than the remaining length.
				this.fileSize = getFileSize(mConn.getHeaderField("content-range"), String.valueOf(contentLen));
			}
		} catch (IOException e) {
			return fileSize;
		}
		return this.fileSize;
	}

	private int getFileSize(String sRangeSize, String sContentLength) {
		int fileSize = 0;
		// With a range such as "bytes 100-199/5000" the text after the slash gives 5000; without a
		// slash the Content-Length string is used, where "0" or an unparsable value leaves 0 and
		// an unknown length arrives as "-1".
		int pos = Common.strIndexRevers(sRangeSize, '/');
		if (pos >= 0) {
			String fileLen = sRangeSize.substring((pos + 1), sRangeSize.length());
			try {
				fileSize = Integer.parseInt(fileLen);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (sContentLength != null && sContentLength.length() > 0) {
				if (!sContentLength.equals("0")) {
					try {
						fileSize = Integer.parseInt(sContentLength);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		return fileSize;
	}

	/**
	 * 连接下载地址
	 * 
	 * @param url
	 * @param mCurrentSize
	 * @param mTotalSize
	 * @param connectType
	 * @return
	 */
	public int getConnected(String url, long mCurrentSize, long mTotalSize, String connectType) {
		int connValue = -1;
		try {
			setParameter(url);
			// Type "0" resumes with a Range request; type "1" turns off automatic redirects so a
			// 302 reaches the branch below; other values send neither.
			if (connectType.equals("0")) {
				String proRange = "";
				if (mTotalSize > 0) {
					// E.g. current 1000 and total 5000 give "bytes=1000-5000"; with no total an
					// open-ended range from the current offset is sent, and a fresh start sends no
					// Range at all.
					proRange = "bytes=" + mCurrentSize + "-" + mTotalSize;
				} else if (mCurrentSize > 0) {
					proRange = "bytes=" + mCurrentSize + "-";
				}
				if (proRange.length() > 0) {
					mConn.setRequestProperty("Range", proRange);
				}
			} else if (connectType.equals("1")) {
				mConn.setInstanceFollowRedirects(false);
			}
			getConnected();
			int responseCode = mConn.getResponseCode();
			System.out.println("code:" + responseCode);
			if (connectTimer != null) {
				connectTimer.cancel();
			}
			// The redirect target is cut from the body: for href="X"> the +6 skips href=" and the
			// -1 drops the closing quote, leaving X as the new URL.
			if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
				if (dis == null) {
					dis = new DataInputStream(mConn.getInputStream());
				}
				int contentLen = mConn.getContentLength();
				byte[] b = readBody(dis, contentLen);
				String htmlStr = new String(b);
				int t1 = htmlStr.indexOf("href=");
				int t2 = htmlStr.indexOf(">", t1);
				String httpurl = htmlStr.substring(t1 + 6, t2 - 1);
				System.out.println("httpurl:" + httpurl);
				disConnected();
				// A fresh connection is opened for the target, so the Range header has to be set
				// again.
				setParameter(httpurl);
				String proRange = "";
				if (mTotalSize > 0) {
					proRange = "bytes=" + mCurrentSize + "-" + mTotalSize;
				} else if (mCurrentSize > 0) {
					proRange = "bytes=" + mCurrentSize + "-";
				}
				if (proRange.length() > 0) {
					mConn.setRequestProperty("Range", proRange);
				}
				getConnected();
			}
			// Any exception, including a null connectType, leaves -1; 0 only means the requests
			// were issued without throwing.
			connValue = 0;
		} catch (Exception e) {
		}

		return connValue;
	}

	/**
	 * 启动下载流程
	 * 
	 * @param mDEInterface
	 *            DE回调接口
	 * @param mDEFileInterface
	 *            文件读写接口回调
	 */
	public void startDownload(DEInterface mDEInterface, DEFileOperateInterface mDEFileInterface) throws Exception {
		long mReadedLen = mDEInterface.getDownloadSize();
		int mTempLen = 0;
		// Starts from the size already on record, so a resumed download reads only the remaining
		// bytes up to the stored total.
		while (mReadedLen < fileSize) {
			byte[] mTempData = new byte[1024 * 10];
			int mRealLen = dis.read(mTempData);// 当前缓冲区实际可以读取的长度
			if (mRealLen < 0) {// 未收完文件连接已断开
				throw new EOFException();
			}
			if (!mDEFileInterface.write(mTempData, 0, mRealLen)) {// 将流写入文件
				throw new IOException("Write file failed !!!");
			}
			mTempData = null;
			mReadedLen += mRealLen;
			mTempLen += mRealLen;

			// Five full 10 KB reads reach 51200 bytes and trigger an update; the reported size is
			// what the file handle can read, not this loop's counter.
			if (mTempLen >= (1024 * 50)) {// 每读取50K更新一次已下载大小
				mTempLen = 0;
				mDEInterface.setDownloadSize(mDEFileInterface.available());
			}
		}
		// Final update, so the task sees the full size even when the last stretch was under 50 KB.
		mDEInterface.setDownloadSize(mDEFileInterface.available());
	}

	private static byte[] readBody(DataInputStream in, int length) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int remaining = length;
		// A negative length reads until end of stream; otherwise exactly length bytes are
		// required, e.g. 2500 is read as 1024, 1024 and 452, and an early end throws EOFException.
		while (length < 0 || remaining > 0) {
			int n = in.read(buf, 0, length < 0 ? buf.length : Math.min(buf.length, remaining));
			if (n < 0) {
				if (length >= 0) {
					throw new EOFException();
				}
				break;
			}
			out.write(buf, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

}
