/*
 * Installs a process-wide uncaught-exception handler that writes the app version, the stack trace
 * and its causes to a timestamped log in the app's private "crash" directory. It then passes the
 * exception on to the handler that was in place before. init acts only once, keyed on mContext,
 * and at that point uploads the stored logs through NetApi.crash, deleting them after a successful
 * reply. infos is shared between collectDeviceInfo and the file writer, so the version entries
 * persist between crashes. The nested post class sends a UTF-8 body by HTTP POST and reports
 * whether the status fell outside 5xx.
 */
package com.pelbevo.core.stacktrace;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.net.NetResponseListener;
import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.core.util.LogBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	public static final String TAG = "CrashHandler";
	

	public String crashFileName = null;
	private Context mContext;
	private Map<String, String> infos = new HashMap<String, String>();

	/**
	 * Created eagerly when the class loads; the private constructor keeps this as the only
	 * instance.
	 */
	private static CrashHandler sINSTANCE = new CrashHandler();

	private Thread.UncaughtExceptionHandler mDefaultHandler;

	// DateFormat为抽象类，不能直接new
	private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	
	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return sINSTANCE;
	}

	public void init(Context context) {		
		// Only a call made while mContext is still unset takes effect, so a repeated init cannot
		// record this handler as its own previous default.
		if(mContext == null) {
			mContext = context;
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
			
			// PostCrashesRunable posts stored crash files at once and yields no runnable
			Thread postCrashes = new Thread(PostCrashesRunable());
			postCrashes.start();			
		}
	}

	private Runnable PostCrashesRunable() {
		PostInfoToService();
		return null;
	}
	
	private String GetCrashStorePath(){
		String crashPath = mContext.getDir("crash", Context.MODE_PRIVATE).getPath();
		return crashPath;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		handleException(ex);
		// The previous handler still runs afterwards, so whatever handled crashes before init
		// still does; this relies on init having set mDefaultHandler and mContext.
		mDefaultHandler.uncaughtException(thread, ex);
	}

	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}
		collectDeviceInfo(mContext);
		crashFileName = saveCrashInfo2File(ex);
		return true;
	}

	public void collectDeviceInfo(Context ctx) {
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				String versionName = pi.versionName == null ? "null"
						: pi.versionName;
				String versionCode = pi.versionCode + "";
				infos.put("AppversionName", versionName);
				infos.put("AppversionCode", versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogBus.e(TAG, "an error occured when collect package info", e);
		}
	}

	private String saveCrashInfo2File(Throwable ex) {
		StringBuffer sb = new StringBuffer();

		// Each entry becomes a key=value line ending in CRLF; HashMap order is unspecified, so the
		// line order can vary.
		for (Map.Entry<String, String> entry : infos.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			sb.append(key + "=" + value + "\r\n");
		}

		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		// printStackTrace already prints the "Caused by" chain, so each cause appears again here
		// as its own full trace.
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.close();
		String result = writer.toString();
		sb.append("错误信息:\r\n" + result);

		String s = null;
		try {
			// The name joins formatter's second-precision time with the epoch millis, keeping two
			// crashes in the same second apart.
			long timestamp = System.currentTimeMillis();
			String time = formatter.format(new Date());
			/* save to local */
			s = "crash-" + time + "-" + timestamp + ".log";
			// The file is written only when external storage reports MEDIA_MOUNTED; otherwise the
			// name is still returned although no file was written.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// SAVE TO LOCAL STORE
				String tpath = GetCrashStorePath();
				FileOutputStream fos = new FileOutputStream(tpath + "/" + s);
				fos.write(sb.toString().getBytes());
				fos.close();
			}
		} catch (Exception e) {
			LogBus.e(TAG, "an error occured while writing file...", e);
			// A write failure leaves crashFileName null.
			s = null;
		}
		return s;
	}
	
	private void PostInfoToService() {

		String tPath = GetCrashStorePath();
		String[] fileNames = FindFiles(tPath);
		// FindFiles gives null when the directory is missing, so nothing is sent in that case or
		// when the directory is empty.
		if (fileNames != null && fileNames.length > 0) {
			LogBus.e(TAG, "the local cash data path = " + tPath + " name = "
					+ fileNames.toString());
			NetApi.crash(mContext, tPath, fileNames, new NetResponseListener(
					mContext, true) {
				@Override
				public void onSuccess(NetResponseResult response) {
					FileManager tFilemanager = FileManager.getInstance(getContext());
					// Files are deleted only in onSuccess, so after a failed upload the logs stay
					// for the next init.
					for (int i = 0; i < fileNames.length; i++) {
						tFilemanager.deleteFile(tPath + "/" + fileNames[i]);
					}
				}
			});
		}
	}
	
	private String[] FindFiles(String path) {
		String[] result = null;
		FileManager tFileManager = FileManager.getInstance(this.mContext);
		File tFiles = tFileManager.getDir(path);
		if (tFiles != null)
			result = tFiles.list();
		return result;
	}

	// --------------------------------
	public static class post {

		static boolean httpPost(String url, String body) {
			if (url == null) {
				throw new IllegalArgumentException("url cannot be null");
			}
			if (body == null) {
				throw new IllegalArgumentException("body cannot be null");
			}
			DefaultHttpClient client = new DefaultHttpClient();
			HttpPost method = new HttpPost(url);
			method.addHeader("Content-Type", "application/x-gzip");
			boolean postSuccess = false;
			try {
				byte[] originalBytes = null;
				originalBytes = body.getBytes("UTF-8");
				ByteArrayEntity postBody = new ByteArrayEntity(originalBytes);
				method.setEntity(postBody);
				HttpResponse response = client.execute(method);
				StatusLine status = response.getStatusLine();
				int statusCode = status.getStatusCode();
				// Any status outside 500–599, 4xx included, counts as success; an encoding,
				// protocol or I/O error leaves false.
				if (statusCode >= 500 && statusCode <= 599) {
					postSuccess = false;
				} else {
					postSuccess = true;
				}
			} catch (UnsupportedEncodingException e) {
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
			return postSuccess;
		}
	}
}
