/*
 * Fills a code input from the newest SMS. When the observed content changes, onChange reads the
 * inbox row with the latest date and copies the first run of 4 to 8 digits into the EditText.
 * onChange runs on the Handler passed to the constructor, once a caller has registered the
 * observer.
 */
package com.lanrenia.utils;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 监听短信，收到新短信后把验证码填到输入框
 */
public class SmsContent extends ContentObserver {

	private Activity activity;
	private EditText et_code;

	public SmsContent(Activity activity, Handler handler, EditText et_code) {
		super(handler);
		this.activity = activity;
		this.et_code = et_code;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Cursor cursor = null;
		try {
			// 收件箱中最新的一条
			cursor = activity.getContentResolver().query(Uri.parse("content://sms/inbox"),
					new String[] { "_id", "address", "body", "date" }, null, null, "date desc");
			if (cursor != null && cursor.moveToFirst()) {
				String body = cursor.getString(cursor.getColumnIndex("body"));
				if (body != null) {
					// find takes the first match, so "room 305 code 123456" gives 123456 because
					// 305 is too short; a 10-digit run gives its first 8 digits.
					Matcher matcher = Pattern.compile("\\d{4,8}").matcher(body);
					if (matcher.find()) {
						String code = matcher.group();
						et_code.setText(code);
						// Puts the cursor after the filled code so further typing appends to it.
						et_code.setSelection(code.length());
					}
				}
			}
		} catch (SecurityException e) {
			// 没有读短信权限
			e.printStackTrace();
		} finally {
			// Closed in finally so the cursor is released even when the query or a read throws.
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
