package com.pelbevo.wbus.service;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.pelbevo.core.widget.DialogWaiting;

import java.lang.ref.WeakReference;

/**
 * 强引用Target的AsyncTask有可能导致Target对象无法回收，因而导致内存溢出，我们将Target包装成弱应用后执行异步任务<br>
 * 内部在加载异步数据时，会显示一个提示框，对异步执行之前的显示数据的一些准备工作有一定的简化
 * 
 * 
 * @param <Params> 任务首参类型
 * @param <Progress> 进度显示参数类型
 * @param <Result> 任务返回值类型
 * @param <WeakTarget> 弱引用Target的类型
 */
public abstract class WeakAsyncTask<Params, Progress, Result, WeakTarget> extends
		AsyncTask<Params, Progress, Result> {

	/**
	 * Only a weak reference is held, so the task never keeps the target alive by itself.
	 */
	protected WeakReference<WeakTarget> mTarget;
	
	protected Params[] params;
	protected DialogWaiting progressDialog;
	/**
	 * 提示加载框语言
	 */
	String title;
	
	/***
	 * 是否在后台加载不显示提示等待框
	 */
	protected boolean postQuiltly = false;
	
	/**
	 * 构造
	 * 
	 * @param target 异步执行的任务需要的强引用对象
	 */
	public WeakAsyncTask(WeakTarget target) {
		mTarget = new WeakReference<WeakTarget>(target);
	}
	
	/**
	 * 构造
	 * 
	 * @param target 异步执行的任务需要的强引用对象
	 * @param postQuiltly 在后台加载不显示提示等待框
	 */
	public WeakAsyncTask(WeakTarget target,boolean postQuiltly) {
		mTarget = new WeakReference<WeakTarget>(target);
		this.postQuiltly=postQuiltly;
	}
	
	/**
	 * This form leaves postQuiltly false, so the dialog is shown with the given title.
	 */
	public WeakAsyncTask(WeakTarget target, String title){
		mTarget = new WeakReference<WeakTarget>(target);
		this.title = title;
	}
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected final void onPreExecute() {

		WeakTarget target = mTarget.get();
		// If the target is gone or finishing, neither the dialog nor onPreExecute(target) runs.
		if (target == null || isFinishing()) {
			return;
		}

		// onPreExecute(target) runs only when the dialog is shown. Quiet tasks skip it.
		if (!postQuiltly) {
			if(title!=null){
				progressDialog = DialogWaiting.show((Context) target, title);
			}else{
				progressDialog = DialogWaiting.show((Context) target);
			}
			
			onPreExecute(target);
		}
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected final Result doInBackground(Params... params) {
		// The raw params are kept for subclasses to read later.
		this.params=params;
		
		WeakTarget target = mTarget.get();
		// When the target is gone, the subclass body is skipped and the result is null.
		if (target == null || isFinishing()) {
			return null;
		}
		
		return doInBackground(target, params);
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected final void onPostExecute(Result result) {
		
		// For a finishing or collected target the result is dropped before the dialog or callback
		// is touched.
		if (isFinishing()) {
			return;
		}
		
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		
		WeakTarget target = mTarget.get();
		if (target != null) {
			onPostExecute(target, result);
		}
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
	 */
	@Override
	protected void onProgressUpdate(Progress... progress) {
		
		WeakTarget target = mTarget.get();
		if (target == null || isFinishing()) {
			return;
		}
		
		onProgressUpdate(target, progress);
	}

	/**
	 * 后台任务之前的准备
	 * 
	 * @param target 弱引用的对象
	 */
	protected void onPreExecute(WeakTarget target) {
	}
	
	/***
	 * 后台任务结束
	 * 
	 * @param target
	 * @param result
	 */
	protected void onPostExecute(WeakTarget target, Result result){
		
	}
	
	/**
	 * 后台任务执行进度
	 * 
	 * @param target
	 * @param progress
	 */
	protected void onProgressUpdate(WeakTarget target, Progress... progress){
		
	}
	
	/**
	 * 后台任务执行
	 * 
	 * @param target 弱引用的对象
	 * @param params 首参
	 * @return 任务执行返回值 
	 */
	protected abstract Result doInBackground(WeakTarget target, Params... params);
	
	protected WeakTarget getTarget() {
		return mTarget.get();
	}
	
	/**
	 * The target is cast to Activity, so WeakTarget must be an Activity. Any other type throws
	 * ClassCastException on the first lifecycle call.
	 */
	private boolean isFinishing() {
		Activity act = (Activity) mTarget.get();
		// a collected target counts as finishing
		return act == null || act.isFinishing();
	}
}
