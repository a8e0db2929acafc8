/*
 * Base callback for NetRequest that handles both replies and failures. While the request runs it
 * shows a waiting dialog, and it shows alert dialogs on errors unless the quiet flag is set.
 * Subclasses implement onSuccess and may override onFailure; each callback ends in exactly one of
 * them after the waiting dialog is closed. The context is held weakly, and a missing or finishing
 * Activity suppresses every dialog.
 */
package com.pelbevo.core.net;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.pelbevo.core.widget.DialogWaiting;
import com.pelbevo.core.widget.NoticeDialog;

import java.lang.ref.WeakReference;

public abstract class NetResponseListener implements Response.Listener<NetResponseResult>, Response.ErrorListener {

    /**
     * Weak so that a pending request does not keep a closed Activity alive; get() may then return
     * null.
     */
    protected WeakReference<Context> mContext;

    /**
     * 是否采用静默方式，既不接受不弹出任何对话框
     */
    protected boolean postQuiltly;

    private DialogWaiting waiting;

    public NetResponseListener(Context context) {
        this(context, false);
    }

    public NetResponseListener(Context context, boolean postQuiltly) {
        this.mContext = new WeakReference<Context>(context);
        this.postQuiltly = postQuiltly;
        // mContext must already be assigned here, because isFinishing reads it.
        if (!postQuiltly && context instanceof Activity && !isFinishing()) {
            waiting = DialogWaiting.show(context);
        }
    }

    /**
     * 返回执行成功的结果
     * 
     * @param result
     */
    protected abstract void onSuccess(NetResponseResult result);

    /**
     * 返回执行失败的结果
     * 
     * @param error 网络错误
     * @param content 错误信息
     */
    protected void onFailure(Throwable error, String content) {};

    /**
     * volley 请求出错回调
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        dismissDialog();
        if (!postQuiltly) {
            // Checked in this order: a timeout first, then Volley network or no-connection errors,
            // then parse errors from bad JSON; anything else gets the generic message.
            if (volleyError instanceof TimeoutError) {
                showAlertDialog(NetError.NET_TIMEOUT);
            } else if (isNetworkProblem(volleyError)) {
                showAlertDialog(NetError.NET_DISABLED);
            } else if (volleyError instanceof ParseError) {
                showAlertDialog(NetError.JSON_ERROR);
            } else {
                showAlertDialog(NetError.NET_ERROR);
            }
        }
        // Runs even in quiet mode, with a null message; the two failure paths differ in which
        // argument is null.
        onFailure(volleyError, null);
    }

    protected static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }

    @Override
    public void onResponse(NetResponseResult result) {
        dismissDialog();
        if (result.isSuccess()) {
            onSuccess(result);
        } else {
            // Server-side failure: there is no throwable, and the message is resultDes or the
            // result's fallback text.
            onFailure(null, result.getError());
        }
    }

    protected Context getContext() {
        return mContext.get();
    }

    protected void dismissDialog() {
        // Skipped when the Activity is finishing or has been collected.
        if (waiting != null && waiting.isShowing() && !isFinishing()) {
            waiting.dismiss();
        }
    }

    private boolean isFinishing() {
        // A non-Activity context or a cleared reference counts as finishing, so no dialog is used.
        Context context = getContext();
        return !(context instanceof Activity) || ((Activity) context).isFinishing();
    }

    protected void alertJsonException() {
        Context mContext = getContext();
        if (!postQuiltly && !isFinishing()) {
            NoticeDialog.show(mContext, NetError.JSON_ERROR);
        }
    }

    protected void alertJsonException(DialogInterface.OnClickListener listner) {
        Context mContext = getContext();
        if (!postQuiltly && !isFinishing()) {
            NoticeDialog.alert(mContext, NetError.JSON_ERROR, listner);
        }
    }

    protected void showAlertDialog(String msg) {
        if (!postQuiltly && getContext() instanceof Activity && !isFinishing()) {
            NoticeDialog.alert(getContext(), msg);
        }
    }

    protected void showAlertDialog(String msg, DialogInterface.OnClickListener listener) {
        if (!postQuiltly && !isFinishing()) {
            NoticeDialog.alert(getContext(), msg, listener);
        }
    }
    
    /**
     * Empty in this class; nothing here cancels the underlying Volley request.
     */
    public void cancel() {
    	
    }

}
