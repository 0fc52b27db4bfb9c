/*
 * Local file sink for downloads: once the name, directory and resume offset are set, creatFile
 * opens either a random-access file in that directory positioned at the offset, or an append-mode
 * app-private file. It also opens an input stream whose available count serves as the
 * bytes-on-disk figure. write then appends chunks, available reports progress and close releases
 * every handle. The static helpers delete, measure and rename files by the same rule, where an
 * empty path means app-private storage.
 */
package com.welderen.galterio.engine.util.download;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class DownloadFile implements DEFileOperateInterface {
	private FileOutputStream fos = null;
	private RandomAccessFile raf = null;
	private FileInputStream fis = null;
	private String localPath = null;

	/**
	 * Resume offset: where writing starts in the random-access file; 0 means start over.
	 */
	private long length = 0;
	private String fileName = null;
	private Context mContext = null;

	public DownloadFile(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * 设置文件名
	 * 
	 * @param fileName
	 *            文件名
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * 设置本地文件保存路径
	 * 
	 * @param path
	 *            路径
	 */
	public void setLocalPath(String path) {
		if (path == null || path.length() < 1) {
			throw new NullPointerException("Parameters can not be empty !!!");
		}

		// Only these three fixed directories are created here; any other path is stored as given
		// without being created.
		if (path.equals("/sdcard/OWVideoDownloads") || path.equals("/sdcard/OWVideoDownloads/RINGING")
				|| path.equals("/sdcard/OWVideoDownloads/MV")) {
			File mFile = new File(path);
			if (!mFile.exists()) {// 不存在创建目录
				mFile.mkdirs();
			}
		}
		this.localPath = path;
	}

	/**
	 * 设置已保存的文件大小
	 * 
	 * @param fileSize
	 *            已保存的文件大小
	 */
	public void setSaveFileSize(long fileSize) {
		this.length = fileSize;
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @return true存在 false不存在
	 */
	public boolean isExistFile() {
		if (localPath == null || fileName == null) {
			throw new NullPointerException();
		}

		File file = new File(localPath, fileName);
		return file.exists();
	}

	/**
	 * 获取存放的目录下所有文件名称, (不包含目录中的文件名)
	 * 
	 * @return 当前目录下所有文件名称
	 */
	public List<String> getSubFileNames() {
		if (localPath == null) {
			throw new NullPointerException();
		}

		// Returns null when the directory has no entries; a directory holding only subdirectories
		// gives an empty list.
		List<String> list = null;
		File file = new File(localPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		File[] files = file.listFiles();
		int length = files.length;
		if (length > 0) {
			list = new ArrayList<String>();
			for (int i = 0; i < length; i++) {
				File tempFile = files[i];
				if (!tempFile.isDirectory()) {// 不是存放的目录
					list.add(tempFile.getName());
				}
			}

			return list;
		}

		return list;
	}

	/**
	 * 创建文件
	 * 
	 * @return true成功, false失败
	 */
	public boolean creatFile() {
		try {
			if (fileName == null) {
				throw new NullPointerException();
			}

			if (localPath != null && localPath != "") {
				File saveFile = new File(localPath, fileName);
				if (!saveFile.exists()) {
					saveFile.createNewFile();
				}
				// Seeking to the saved size makes writes continue after the bytes already on disk.
				raf = new RandomAccessFile(saveFile, "rw");
				raf.seek(length);

				fis = new FileInputStream(saveFile);
			} else {
				// MODE_PRIVATE is 0, so this opens the private file in append mode and new data
				// lands after existing content.
				fos = mContext.openFileOutput(fileName, Context.MODE_PRIVATE + Context.MODE_APPEND);
				fis = mContext.openFileInput(fileName);
			}

			// A zero offset with data already present means a fresh download over an old file:
			// handles are closed, the file removed and the method re-entered; the second pass
			// finds an empty file, so it does not recurse again.
			if (length == 0 && available() > 0) {// 重新下载
				close();
				delete(mContext, localPath, fileName);
				creatFile();
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();

			return false;
		}
	}

	/**
	 * 
	 * 往flie写入数据
	 * 
	 * @param buffer
	 *            写入的数据
	 * @param off
	 *            起始偏移量
	 * @param len 写入长度
	 * @return true成功, false失败
	 */
	public boolean write(byte[] buffer, int off, int len) {
		// Writes go to whichever handle creatFile opened; with neither open, nothing is written
		// and true is still returned.
		boolean isSuccess = false;
		try {
			if (raf != null) {
				raf.write(buffer, off, len);
			}

			if (fos != null) {
				fos.write(buffer, off, len);
			}

			isSuccess = true;
		} catch (IOException e) {
		}

		return isSuccess;
	}

	/**
	 * 获取剩余可读字节数
	 * 
	 * @return 剩余可读字节数
	 */
	public int available() {
		int size = 0;
		try {
			if (fis != null) {
				// For a stream that has not been read from, this is the file's current length,
				// which callers use as the downloaded size.
				size = fis.available();
			}
		} catch (IOException e) {
		}

		return size;
	}

	/**
	 * 关闭文件引用
	 */
	public void close() {
		if (fis != null) {
			try {
				fis.close();
			} catch (IOException e) {
			}
		}

		if (raf != null) {
			try {
				raf.close();
			} catch (IOException e) {
			}
		}

		if (fos != null) {
			try {
				fos.close();
			} catch (IOException e) {
			}
		}

		// References are cleared so later close calls do nothing and creatFile can open new
		// handles.
		fis = null;raf = null;fos = null;
	}

	/**
	 * 删除指定文件
	 * 
	 * @param context
	 *            上下文
	 * @param path
	 *            文件路径
	 * @param fileName
	 *            文件名
	 */
	public static void delete(Context context, String path, String fileName) {
		// Same rule as creatFile: a non-empty path means a regular file, otherwise app-private
		// storage.
		if (path != null && path.length() > 0) {
			File saveFile = new File(path, fileName);
			saveFile.delete();
		} else {
			context.deleteFile(fileName);
		}
	}

	/**
	 * 获取文件大小
	 * 
	 * @param context
	 *            上下文
	 * @param path
	 *            文件路径
	 * @param fileName
	 *            文件名
	 * @return 文件大小
	 */
	public static long getFileSize(Context context, String path, String fileName) {
		long length = 0;
		if (path != null && path.length() > 0) {
			File file = new File(path, fileName);
			// A missing file gives 0 here, and a missing private file gives 0 through the caught
			// exception.
			length = file.length();
		} else {
			try {
				FileInputStream fis = context.openFileInput(fileName);
				if (fis != null) {
					length = fis.available();
					fis.close();
				}
			} catch (IOException e) {
			}
		}

		return length;
	}
	
	/**
	 * 修改文件名称
	 * 
	 * @param path
	 *            文件路径 为空则路径为："/data/data/com.welderen.tv/files/"
	 * @param oldFileName
	 *            原文件名
	 * @param newFileName
	 *            新文件名
	 */
	public static void reFileName(String path, String oldFileName, String newFileName) {
		if (path == null) {
			path = "/data/data/com.welderen.tv/files/";
		}
		File f = new File(path, oldFileName);
		if (f.isFile()) {
			// Only the last extension is kept: old "a.b.mp4" with new "x" becomes "x.mp4", and a
			// name without a dot becomes just "x".
			String[] temp = oldFileName.split("\\.");
			String tempFileName = newFileName;
			if (temp.length > 1) {
				tempFileName = newFileName + "." + temp[temp.length - 1];// 获取文件拓展名
			}
			f.renameTo(new File(path, tempFileName));
		}
	}
}
