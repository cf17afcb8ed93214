/*
 * After init, an uncaught exception on any thread reaches uncaughtException. That method builds a
 * text report with the time, thread name, device and stack trace, logs it, and writes it to a
 * timestamped file under the app's files directory. It then passes the exception on to the default
 * handler that was in place before init. The singleton keeps the context and that earlier handler
 * between init and a crash.
 */
package com.galsaza.action.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.os.Build;
import android.util.Log;

/**
 * Records an uncaught exception (log and a file in the app's "crash" folder), then hands it on to
 * the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static CrashHandler instance = null;

	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * May be called more than once; the handler is installed only the first time.
	 */
	public synchronized void init(Context context) {
		// The given context is used as a fallback only when it reports no application context.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// A failure while recording is only logged, so the earlier handler is still reached.
		try {
			saveCrash(thread, ex);
		} catch (Throwable t) {
			Log.e(TAG, "could not record crash", t);
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrash(Thread thread, Throwable ex) throws Exception {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		pw.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		pw.println("thread: " + thread.getName());
		pw.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", sdk " + Build.VERSION.SDK_INT);
		ex.printStackTrace(pw);
		pw.flush();
		String report = sw.toString();
		Log.e(TAG, report);

		File dir = new File(context.getFilesDir(), "crash");
		// If the folder can neither be found nor made, the report stays only in the log.
		if (!dir.exists() && !dir.mkdirs()) {
			return;
		}
		// Names are exact to the second, e.g. two crashes within one second produce the same name,
		// and the second write replaces the first file.
		String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ".txt";
		FileOutputStream fos = new FileOutputStream(new File(dir, name));
		try {
			fos.write(report.getBytes("UTF-8"));
		} finally {
			fos.close();
		}
	}
}
