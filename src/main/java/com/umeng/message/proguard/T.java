/*
 * Base for message requests that parse a server response and route the result to a handler given
 * at construction. f(String) parses the response. On success, each "message_list" entry of the
 * data goes to the handler's onHandleMessage. On failure, certain return codes become an
 * onHandleError call. Subclasses supply the three abstract operations, and the string fields are
 * set through the paired setters.
 */
package com.umeng.message.proguard;

import android.content.Context;
import android.text.TextUtils;

import org.android.agoo.net.mtop.MtopResponseHelper;
import org.android.agoo.net.mtop.Result;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class T{
	private static final String e = "AbsMessage";
	protected volatile Context a;
	protected volatile String c;
	protected volatile String b;
	protected String d;
	private volatile String g;
	private volatile V f;

	protected T(Context a,V f){
		this.a=a;
		this.f=f;
	}

	public void a(String c){
		this.c=c;
	}

	protected String a(){
		return this.c;
	}

	public void b(String b){
		this.b=b;
	}

	protected String b(){
		return this.b;
	}

	public String c(){
		return this.d;
	}

	public void c(final String d){
		this.d=d;
	}

	public void d(String g){
		this.g=g;
	}

	public String d(){
		return this.g;
	}

	public abstract void e();

	public abstract boolean f();

	public abstract void g();

	/**
	 * Forwards the message to the handler passed to the constructor.
	 */
	protected void e(String msg){
		f.onHandleError(msg);
	}

	protected void f(String response){
		// Catches Throwable, so an exception thrown by the handler during dispatch also lands
		// here, not only parse failures.
		try{
			Result result=MtopResponseHelper.parse(response);
			if(result.isSuccess()){
				h(result.getData());

			}else if(!result.isSuccess()){
				R.c(a,result.getRetCode());
				g(result.getRetCode());
			}
		}catch(Throwable ex){
			R.d(a,response);
			N.d(e,"handlerMessage",ex);
		}
	}

	private void g(String retCode) {
		// Both device-token codes report the same "ERROR_DEVICETOKEN_NULL" string, and no other
		// code reaches the error callback from here.
		if(TextUtils.equals(retCode,"ER_PARAM_DEVICE_TOKEN")){
			e("ERROR_DEVICETOKEN_NULL");
		}else if(TextUtils.equals(retCode,"ER_BIZ_NO_MULTIPLEX")){
			e("ERROR_DEVICETOKEN_NULL");
		} else if(!TextUtils.equals(retCode,"API_STOP_SERVICE")
				&&!TextUtils.equals(retCode,"ERRCODE_AUTH_REJECT")
				&&!TextUtils.equals(retCode,"ERRCODE_APP_ACCESS_API_FAIL")
				&&!TextUtils.equals(retCode,"ERR_SID_INVALID")
				&&!TextUtils.equals(retCode,"ER_PARAM")
				&&!TextUtils.equals(retCode,"FAIL")
				&&!retCode.endsWith("FAIL_SYS_PARAM")
				&&!retCode.endsWith("FAIL_SYS_SERVLET")
				&&retCode.endsWith("FAIL_SYS_HSF")){

		}
	}

	private void h(final String data) {
		JSONObject jb;
		try{
			jb=new JSONObject(data);
			// A missing "message_list" key throws JSONException, which is handled below without
			// dispatching any message.
			JSONArray messages=jb.getJSONArray("message_list");
			int len=messages.length();
			if(len>=5){
				R.f(a);
			}
			// Entries go out in array order. If entry 3 is not an object, getJSONObject throws
			// after entries 0 to 2 were already delivered.
			for(int i=0;i<len;i++){
				JSONObject j=messages.getJSONObject(i);
				if(j!=null){
					String body=j.toString();
					if(!TextUtils.isEmpty(body)){
						f.onHandleMessage(body);
					}
				}
			}
		}catch(JSONException ex){
			R.d(a,data);
			N.e(e,"handlerMessage1",ex);
		}
	}
}
