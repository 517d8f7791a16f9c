/*
 * Turns a gallery Uri into a local file path. A null Uri gives an empty string, and a file-scheme
 * Uri gives its own path. Any other Uri is queried through the content resolver for the image data
 * column.
 */
package com.lanrenia.config;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 工具类
 */
public class Tools {

	/**
	 * 根据相册返回的Uri取得图片的文件路径
	 */
	public static String getFilePathFromUri(Uri uri, Context context) {
		if (uri == null) {
			return "";
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		String filePath = "";
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
		if (cursor != null) {
			int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			// An empty cursor or a missing data column leaves the empty-string result in place.
			if (column_index >= 0 && cursor.moveToFirst()) {
				filePath = cursor.getString(column_index);
			}
			cursor.close();
		}
		return filePath;
	}
}
