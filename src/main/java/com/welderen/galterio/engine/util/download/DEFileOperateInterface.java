package com.welderen.galterio.engine.util.download;

/**
 * 下载文件读写接口
 */
public interface DEFileOperateInterface {
	/**
	 * 往文件写入数据
	 * 
	 * @param buffer
	 *            写入的数据
	 * @param off
	 *            起始偏移量
	 * @param len
	 *            写入长度
	 * @return true成功, false失败
	 */
	boolean write(byte[] buffer, int off, int len);

	/**
	 * 获取文件当前可读字节数(即已保存的大小)
	 * 
	 * @return 字节数
	 */
	int available();
}
