/*
 * Serves one file from the app's files folder, read only, to whoever opens a content URI made by
 * getUri. The URI's last segment names the file; no other kind of access is supported.
 */
package com.galterio.cloudy.app.engine.service;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * <p>Description: 把应用私有目录中的安装包只读交给安装程序</p>
 * 
 * The update package stays in the app's own files, where no other app can replace it; the
 * installer reads it through a content URI that the install intent grants it.
 */
public class ApkProvider extends ContentProvider {

	public static final String AUTHORITY = "com.galterio.cloudy.app.apk";

	public static Uri getUri(String fileName) {
		// Uri.encode escapes the name, so "my app.apk" becomes "my%20app.apk" and a "/" cannot
		// split it into more segments. getLastPathSegment in openFile decodes it back.
		return Uri.parse("content://" + AUTHORITY + "/" + Uri.encode(fileName));
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// only a file name, so the file stays in the app's files folder
		File file = new File(getContext().getFilesDir(), new File(uri.getLastPathSegment()).getName());
		// The file is opened read only whatever mode was asked for, and a missing file makes open
		// throw FileNotFoundException.
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return "application/vnd.android.package-archive";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Only openFile and getType serve anything; query, insert, delete and update return null
		// or 0.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
