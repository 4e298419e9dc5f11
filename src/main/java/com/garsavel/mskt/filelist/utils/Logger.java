/*
 * Singleton logger that prefixes each message with the calling thread's name and id plus the
 * caller's file and line, then writes it to android Log under a settable tag. The static debug
 * flag gates i, v, d, w and error, while e always logs. Caller location comes from
 * getFunctionName, which walks the current stack trace and skips frames from Thread and from
 * Logger itself.
 */
package com.garsavel.mskt.filelist.utils;

import android.util.Log;

public class Logger {

	/**
	 * 是否输出Log日志
	 */
	private static boolean debug = true;
	/**
	 * Created eagerly at class load, so getLogger always returns this same instance and the tag is
	 * shared by all callers.
	 */
	private static Logger instance = new Logger();
	/**
	 * Log日志TAG
	 */
	private String tag = "debug";

	private Logger() {
	}

	public static Logger getLogger() {
		return instance;
	}

	private String getFunctionName() {// 获取调用处的线程、文件名和行号
		StackTraceElement[] sts = Thread.currentThread().getStackTrace();

		if (sts == null) {
			return null;
		}

		for (StackTraceElement st : sts) {
			if (st.isNativeMethod()) {
				continue;
			}

			// Skips the Thread.getStackTrace frame that heads the array.
			if (st.getClassName().equals(Thread.class.getName())) {
				continue;
			}

			// Skipping every Logger frame makes the first remaining frame the code that called i,
			// d, e and the rest.
			if (st.getClassName().equals(this.getClass().getName())) {
				continue;
			}

			return "[" + Thread.currentThread().getName() + "("
					+ Thread.currentThread().getId() + "): "
					+ st.getFileName() + ":" + st.getLineNumber() + "]";
		}

		// Reached only when every frame was filtered; createMessage then logs the bare message.
		return null;
	}

	private String createMessage(String msg) {
		String functionName = getFunctionName();
		return (functionName == null) ? msg
				: (functionName + " - " + msg);
	}

	public void i(String msg) {
		if (debug) {
			String message = createMessage(msg);
		  	Log.i(tag, message);
		}
	}

	public void v(String msg) {
		if (debug) {
			String message = createMessage(msg);
			Log.v(tag, message);
		}
	}

	public void d(String msg) {
		if (debug) {
			String message = createMessage(msg);
			Log.d(tag, message);
		}
	}

	/**
	 * Not gated by debug, so errors are logged even after setDebug(false).
	 */
	public void e(String msg) {
		String message = createMessage(msg);
		Log.e(tag, message);
	}

	/**
	 * Builds one multi-line entry with the exception line first and then one "[ file:line ]" line
	 * per stack frame, separated by CRLF.
	 */
	public void error(Exception e) {
		if (debug) {
			StringBuffer sb = new StringBuffer();
			String name = getFunctionName();
			StackTraceElement[] sts = e.getStackTrace();

			if (name != null) {
				sb.append(name + " - " + e + "\r\n");
			} else {
				sb.append(e + "\r\n");
			}
			if (sts != null && sts.length > 0) {
				for (StackTraceElement st : sts) {
					if (st != null) {
						sb.append("[ " + st.getFileName() + ":"
								+ st.getLineNumber() + " ]\r\n");
					}
				}
			}
			Log.e(tag, sb.toString());
		}
	}

	/**
	 * 输出运行的警告信息
	 */
	public void w(String msg) {
		if (debug) {
			String message = createMessage(msg);
			Log.w(tag, message);
		}
	}

	/**
	 * 设置日志的标签
	 * 
	 * @param tag
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * 设置是否输出DEBUG信息<br>
	 * 在发布程序的时候需要设置 Logger.setDebug(Boolean.FALSE)，把输出日志的权限关闭
	 * 
	 * @param debug
	 */
	public static void setDebug(boolean debug) {
		Logger.debug = debug;
	}

	/**
	 * 判断日志是否输出
	 * 
	 * @return 是否输出true|false
	 */
	public static boolean isDebug() {
		return debug;
	}
}
