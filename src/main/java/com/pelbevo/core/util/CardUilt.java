package com.pelbevo.core.util;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.widget.Toast;

/**
 * Log tag, NFC state, and preset dialog and toast helpers.
 */
public class CardUilt {
	private static final String BASE_TAG = "WHT_READER.";

	public static String logTag(Class<?> clasz) {
		// For example, the class ReaderActivity gives "WHT_READER.ReaderActivity".
		return BASE_TAG + clasz.getSimpleName();
	}

	/**
	 * 获取Nfc状态
	 * 
	 * @param Context
	 * @return NFC是否可用且已开启
	 */
	@SuppressLint("NewApi")
	public static boolean nfcStatus(Context context) {
		boolean nfcState = false;
		NfcManager nfcManager = (NfcManager) context
				.getSystemService(Context.NFC_SERVICE);
		// A device with no NFC hardware returns a null adapter, which is reported as false rather
		// than throwing.
		NfcAdapter nfcAdapter = nfcManager.getDefaultAdapter();
		if (nfcAdapter != null && nfcAdapter.isEnabled()) {
			nfcState = true;
		}
		return nfcState;
	}

	/**
	 * 获取ProgressDialog的替用
	 * 
	 * @param Context
	 * @param Title
	 * @param Message
	 * @return ProgressDialog
	 */
	public static ProgressDialog progressDialog(Context context, String title,
			String message) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		// The dialog can only be closed from code, not by the back key or an outside touch.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		return progressDialog;
	}

	/**
	 * 获取Toast的替用
	 * 
	 * @param Context
	 * @param Message
	 * @return Toast
	 */
	public static Toast toast(Context context, String message) {
		// The toast is returned without being shown; the caller must call show().
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		return toast;
	}

	/**
	 * 获取Toast的替用
	 * 
	 * @param Context
	 * @param resId
	 * @return Toast
	 */
	public static Toast toast(Context context, int resId) {
		Toast toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
		return toast;
	}

	/**
	 * 获取Toast的替用
	 * 
	 * @param Context
	 * @param Message
	 * @return Toast
	 */
	public static Toast toastLong(Context context, String message) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		return toast;
	}

	/**
	 * 获取Toast的替用
	 * 
	 * @param Context
	 * @param resId
	 * @return Toast
	 */
	public static Toast toastLong(Context context, int resId) {
		Toast toast = Toast.makeText(context, resId, Toast.LENGTH_LONG);
		return toast;
	}
}
