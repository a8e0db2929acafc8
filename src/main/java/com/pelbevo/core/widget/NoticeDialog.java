/*
 * Static helpers that show short notices as custom toasts and prompts as AlertDialogs titled with
 * the prompt string. The toast helpers return early when the context is null or is an Activity
 * that is finishing. show builds a fresh toast on every call. systemShow instead reuses the shared
 * mToast and queues a message so mHandler cancels it 800 ms later. The dialog helpers build and
 * show the dialog at once and pass button clicks to the caller's listeners.
 */
package com.pelbevo.core.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calmefen.hdbus.R;

public class NoticeDialog {
	
	/**
	 * Shared toast used only by systemShow; it is static so the delayed hide message in mHandler
	 * can reach the instance that was shown.
	 */
	private static Toast mToast = null;
	private final static int MESSAGE_HIDE_TOAST = 1;
	
	
	/**
	 * Handles the delayed hide for systemShow: on MESSAGE_HIDE_TOAST it cancels mToast if one
	 * exists, and it ignores any other code.
	 */
	private static Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_HIDE_TOAST:
				if (mToast != null) {
					mToast.cancel();
				}
				break;
			default:
				break;
			}
		}
	};
	
	
	
	/**
	 * Despite the name, this overload shows a short toast through show, not a dialog.
	 */
	public static void alert(Context context, String message) {
		show(context, message);
	}
	
	public static void alert(Context context, int resId){
		Resources r = context.getResources();
		// Passes a null listener, so the OK button only dismisses the dialog.
		alert(context, r.getString(resId), null);
	}

	public static void alert(Context context, String message, DialogInterface.OnClickListener listener) {
		Resources r = context.getResources();
		AlertDialog.Builder dialog = new AlertDialog.Builder(context).setTitle(r.getString(R.string.prompt))
                .setMessage(message)
                .setPositiveButton(r.getString(R.string.ok), listener);
		AlertDialog alertDialog = dialog.create();
		alertDialog.show();
    }
	
	/**
	 * When cancelable is false, Back does not close the dialog; touches outside never close it
	 * whatever the flag, so OK is the way out.
	 */
	public static void alert(Context context, String message, boolean cancelable, DialogInterface.OnClickListener listener) {
		Resources r = context.getResources();
		AlertDialog.Builder dialog = new AlertDialog.Builder(context).setCancelable(cancelable)
				.setTitle(r.getString(R.string.prompt))
				.setMessage(message)
				.setPositiveButton(r.getString(R.string.ok), listener);
		AlertDialog alertDialog = dialog.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}
	
	public static void show(Context context, String content){
		show(context, content, false);
	}
	
	/**
	 * isLongTime picks LENGTH_LONG, otherwise LENGTH_SHORT. The text sits inside a RelativeLayout
	 * padded 40 pixels on each side, with the toast_bg drawable behind the text.
	 */
	public static void show(Context context, String content,boolean isLongTime){
		if (context == null) {
			return ;
		}
		if (context instanceof Activity) {
			if(((Activity) context).isFinishing())
				return;
		}
		Toast toast = new Toast(context);
		if(isLongTime){
			toast.setDuration(Toast.LENGTH_LONG);
		}else{
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		// Centred, then shifted 100 pixels down from the centre.
		toast.setGravity(Gravity.CENTER, 0, 100);
		RelativeLayout rl = new RelativeLayout(context);
		rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		TextView textView = new TextView(context);
		textView.setTextColor(0xFF000000);
		textView.setTextSize(16);
		textView.setText(content);
		textView.setBackgroundResource(R.drawable.toast_bg);
		textView.setGravity(Gravity.CENTER);
		rl.setPadding(40, 0, 40, 0);
		rl.addView(textView);
		toast.setView(rl);
		toast.show();
	}
	
	
	/**
	 * flag 0 shows the success image and any other value shows the failure image; the toast has a
	 * background but no text.
	 */
	public static void systemShow(Context context, String content,int flag) {
		if (context == null) {
			return;
		}
		if (context instanceof Activity) {
			if (((Activity) context).isFinishing())
				return;
		}

		if(mToast == null){
			mToast = new Toast(context);
		}
		mToast.setDuration(Toast.LENGTH_SHORT);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		RelativeLayout rl = new RelativeLayout(context);
		rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
		        ViewGroup.LayoutParams.WRAP_CONTENT));
		if(flag == 0){
			rl.setBackgroundResource(R.drawable.refresh_success);
		}else{
			rl.setBackgroundResource(R.drawable.refresh_fail);
		}
		mToast.setView(rl);
		mToast.show();							
		Message msg = new Message();
		msg.what = MESSAGE_HIDE_TOAST;
		msg = mHandler.obtainMessage(MESSAGE_HIDE_TOAST);
		// Cancelling after 800 ms ends the toast sooner than LENGTH_SHORT alone would.
		mHandler.sendMessageDelayed(msg, 800);
	}
	
	/**
	 * Two-button dialog: OK calls yesListener and Cancel calls cancelListener; a null listener
	 * leaves that button only dismissing the dialog.
	 */
	public static void confirm(Context context, String message, DialogInterface.OnClickListener yesListener,
	        DialogInterface.OnClickListener cancelListener) {
		Resources r = context.getResources();
		new AlertDialog.Builder(context)
		        .setTitle(r.getString(R.string.prompt))
		        .setMessage(message)
		        .setPositiveButton(r.getString(R.string.ok), yesListener)
		        .setNegativeButton(r.getString(R.string.cancel), cancelListener).show();
	}

}
