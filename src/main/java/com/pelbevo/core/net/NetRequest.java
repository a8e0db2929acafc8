/*
 * Builds a Volley POST request whose body is either form fields, taken from a map or a key/value
 * array, or raw text such as a JSON string, and whose reply is parsed into a NetResponseResult.
 * Form requests keep mMap and leave mHttpEntity null, while text requests do the reverse.
 * getParams, getBodyContentType and getBody each choose their branch by whichever field is set.
 * The same NetResponseListener is given to Volley as the error listener and kept for success
 * delivery, so both outcomes reach one object.
 */
package com.pelbevo.core.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.pelbevo.wbus.application.CustomApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义网络请求
 * 1、可以提交json串；往服务端的post请求，键值对形式的，既实现了Map<String,String>接口的；另外一种为请求内容为纯文本的。
 * 2、此请求指定回调方法为 {@link NetResponseListener}
 */
public class NetRequest extends Request<NetResponseResult> {

    private static final String TAG = "JSONRequest";

    /**
     * Success callback; the same object was handed to the superclass as the error listener.
     */
    private Response.Listener<NetResponseResult> mListener;
    
    private Map<String, String> mMap;

    private HttpEntity mHttpEntity;

    /**
     * @description 构造函数
     * @param _url 需要提交的URL
     * @param _map 需要提交的post数据
     * @param _listener 请求返回的结果监听器
     **/
    public NetRequest(String _url, Map<String, String> _map, NetResponseListener _listener) {
        super(Method.POST, NetApi.toServer(_url), _listener);
        this.mListener = _listener;
        this.mMap = _map;
        if (mMap == null) {
            mMap = new HashMap<String, String>();
        }
        // The app version code is added under "v" and written into the caller's own map, not a
        // copy, replacing any "v" the caller supplied.
        mMap.put("v", String.valueOf(CustomApplication.sharedApp().appVersionCode));
    }
    
    public NetRequest(String _url, String[][] _array, NetResponseListener _listener) {
        super(Method.POST, NetApi.toServer(_url), _listener);
        this.mListener = _listener;
        this.mMap = new HashMap<String, String>();
        // Each row is read as key at index 0 and value at index 1, and a later row with the same
        // key replaces an earlier one. "v" is put last, so it wins over a "v" row. A null or empty
        // array yields only the version field.
        if (_array != null && _array.length > 0) {
        	for (int i = 0; i < _array.length; i++) {
        		String[] temp = _array[i];
        		mMap.put(temp[0], temp[1]);
			}
        }
        mMap.put("v", String.valueOf(CustomApplication.sharedApp().appVersionCode));
    }

    /**
     * @description 构造函数
     * @param _url 需要提交的URL
     * @param json 需要提交的json串
     * @param _listener 请求返回的结果监听器
     **/
    public NetRequest(String _url, JSONObject json, NetResponseListener _listener) {
        super(Method.POST, NetApi.toServer(_url), _listener);
        this.mListener = _listener;
        try {
            // mMap stays null for the text constructors, so JSON and text bodies carry no "v"
            // field. StringEntity labels this body as text/plain with UTF-8, even when it holds
            // JSON.
            mHttpEntity = new StringEntity(json.toString(), "UTF-8");
        } catch (UnsupportedCharsetException e) {
            VolleyLog.e("UnsupportedEncodingException");
        }
    }

    /**
     * @description 构造函数
     * @param _url 需要提交的URL
     * @param content 普通的文本内容，如返回的xml之类的文本。
     * @param _listener 请求返回的结果监听器
     **/
    public NetRequest(String _url, String content, NetResponseListener _listener) {
        super(Method.POST, NetApi.toServer(_url), _listener);
        this.mListener = _listener;
        try {
            mHttpEntity = new StringEntity(content, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            VolleyLog.e("UnsupportedEncodingException");
        }
    }

    @Override
    protected Map<String, String> getParams()
            throws AuthFailureError {
        // Null only for the JSON and text constructors; Volley's default then returns null,
        // meaning no form fields.
        return mMap == null ? super.getParams() : mMap;
    }

    @Override
    public String getBodyContentType() {
        // Form requests keep Volley's url-encoded default, and text requests report the entity's
        // own content type header.
        return mHttpEntity == null ? super.getBodyContentType() : mHttpEntity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        byte[] body = null;
        if (mHttpEntity == null) {
            // Volley encodes getParams() as a url-encoded form body.
            body = super.getBody();
        } else {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                // On an IOException the bytes written so far, possibly none, are still sent.
                mHttpEntity.writeTo(bos);
            } catch (IOException e) {
                VolleyLog.e("IOException writing to ByteArrayOutputStream");
            }
            body = bos.toByteArray();
        }
        return body;
    }

    /**
     * Parses the raw network response into a {@link NetResponseResult}.
     * @param response Response from the network
     * @return The parsed response, or a ParseError response if decoding fails
     */
    @Override
    protected Response<NetResponseResult> parseNetworkResponse(NetworkResponse response) {
        Response<NetResponseResult> result;
        try {
            // Decodes with the charset from the response headers, falling back to UTF-8 when
            // none is given.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            // A reply that is not valid JSON throws JSONException from getResponse and becomes a
            // ParseError, which NetResponseListener shows as the JSON error text. A well-formed
            // reply with a failing resultCode still counts as a success here and is sorted out in
            // onResponse.
            result = Response.success(NetResponseResult.getResponse(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JSONException je) {
            result = Response.error(new ParseError(je));
        }
        return result;
    }

    @Override
    protected void deliverResponse(NetResponseResult response) {
        // Goes to NetResponseListener.onResponse, which closes the waiting dialog and dispatches
        // by the result's success flag.
        mListener.onResponse(response);
    }
}
