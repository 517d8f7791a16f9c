/*
 * Sends messages to android.util.Log under one fixed tag, each prefixed with the calling site.
 * tLog() lazily builds one shared instance named by the filter string, and getLogger keeps one
 * instance per class name in a Hashtable. Each level method asks getFunctionName for a prefix and
 * falls back to the bare message when none is found.
 */
package com.lanrenia.error;

import android.util.Log;

import java.util.Hashtable;

/**
 * @Description: log输出
 */
public class YxkjLog {
	private static final String tag = "Ttxpw";
	private static final String fliter = "@Ttxpw@";
	private static final boolean logFlag = true;
	private static final int logLevel = 2;// log级别
	private String mClassName;
	private static Hashtable<String, YxkjLog> sLoggerTable = new Hashtable<String, YxkjLog>();
	private static YxkjLog tlog;
	public static YxkjLog tLog() {
		if (tlog == null) {
			tlog = new YxkjLog(fliter);
		}
		return tlog;
	}

	private static YxkjLog getLogger(String className) {
		YxkjLog classLogger = sLoggerTable.get(className);
		if (classLogger == null) {
			classLogger = new YxkjLog(className);
			sLoggerTable.put(className, classLogger);
		}

		return classLogger;
	}

	private YxkjLog(String className) {
		mClassName = className;
	}


	/**
	 * Walks the current stack from the top, skipping native frames, Thread's own frames and frames
	 * of this class, so the first remaining frame is the caller of a log method; the result reads
	 * like "name[ main: Foo.java:42 load ]".
	 */
	private String getFunctionName() {
		StackTraceElement[] sts = Thread.currentThread().getStackTrace();

		if (sts == null) {
			return null;
		}

		for (StackTraceElement st : sts) {
			if (st.isNativeMethod()) {
				continue;
			}

			if (st.getClassName().equals(Thread.class.getName())) {
				continue;
			}

			if (st.getClassName().equals(this.getClass().getName())) {
				continue;
			}

			return mClassName + "[ " + Thread.currentThread().getName() + ": " + st.getFileName() + ":" + st.getLineNumber() + " " + st.getMethodName() + " ]";
		}

		return null;
	}

	public void i(Object str) {
		if (!logFlag ) {
			return;
		}

		// Concatenation prints a null str as "null", but the fallback branch calls toString and so
		// needs a non-null str.
		String name = getFunctionName();
		if (name != null) {
			Log.i(tag, name + "－>" + str);
		} else {
			Log.i(tag, str.toString());
		}
	}

	public void d(Object str) {
		if (!logFlag ) {
			return;
		}

		String name = getFunctionName();
		if (name != null) {
			Log.d(tag, name + "－>" + str);
		} else {
			Log.d(tag, str.toString());
		}
	}

	public void v(Object str) {
		if (!logFlag ) {
			return;
		}

		String name = getFunctionName();
		if (name != null) {
			Log.v(tag, name + "－>" + str);
		} else {
			Log.v(tag, str.toString());
		}

	}

	public void w(Object str) {
		if (!logFlag ) {
			return;
		}

		String name = getFunctionName();
		if (name != null) {
			Log.w(tag, name + "－>" + str);
		} else {
			Log.w(tag, str.toString());
		}

	}

	public void e(Object str) {
		if (!logFlag ) {
			return;
		}

		String name = getFunctionName();
		if (name != null) {
			Log.e(tag, name + "－>" + str);
		} else {
			Log.e(tag, str.toString());
		}
	}

	public void e(Exception ex) {
		if (!logFlag ) {
			return;
		}
		// Logs the fixed text "error" with the exception's stack trace and no caller prefix.
		Log.e(tag, "error", ex);
	}

	public void e(String log, Throwable tr) {
		if (!logFlag ) {
			return;
		}

		// line already begins with mClassName, so the name appears twice in the output, e.g.
		// "[@Ttxpw@@Ttxpw@[ main: Foo.java:42 load ]:] msg"; a null line prints as "null".
		String line =  getFunctionName();
		Log.e(tag, "{Thread:" + Thread.currentThread().getName() + "}"
				+ "[" + mClassName + line + ":] " + log + "\n", tr);
	}
}
