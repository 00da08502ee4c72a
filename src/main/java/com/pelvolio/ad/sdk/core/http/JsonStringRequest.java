/*
 * A Volley StringRequest that decodes the response with the charset named in the Content-Type
 * header, or UTF-8 when none is found. It can also send a string body encoded as UTF-8. The first
 * constructor takes a method and a body. The second uses StringRequest's URL-only form, which
 * leaves mRequestBody null, so getBody defers to the superclass.
 */
package com.pelvolio.ad.sdk.core.http;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 解析时，返回json字符串数据
 *
 */
public class JsonStringRequest extends StringRequest{

    /**
     * 发送请求时，bodyString
     */
    private String mRequestBody;

    private static final String UTF_8_STR = "UTF-8";

    public JsonStringRequest(int method, String url, String requestBody,
                             Response.Listener<String> listener, Response.ErrorListener errorListener){
        super(method,url,listener,errorListener);
        mRequestBody = requestBody;
    }

    public JsonStringRequest(String url, Response.Listener<String> listener,
                             Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // An unknown charset name throws UnsupportedEncodingException, and then the data is
            // decoded with the platform default charset. Cache headers are parsed either way.
            parsed = new String(response.data, parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    /**
     * 解析编码方式
     */
    private String parseCharset(Map<String, String> headers) {
        String contentType = headers.get("Content-Type");
        if (contentType != null) {
            // Index 0 is the media type, so the scan starts at 1. For "application/json;
            // charset=GBK", the second part trims to "charset=GBK" and the method returns "GBK".
            String[] params = contentType.split(";");
            for (int i = 1; i < params.length; i++) {
                String[] pair = params[i].trim().split("=");
                if (pair.length == 2) {
                    // The comparison is case-sensitive, so "Charset=..." is skipped and UTF-8 is
                    // used.
                    if (pair[0].equals("charset")) {
                        return pair[1];
                    }
                }
            }
        }

        return UTF_8_STR;
    }

    /**
     * @return The bytes that will be sent in the body
     */
    @Override
    public byte[] getBody() {
        // With a null or empty body string, the superclass body is returned.
        if(TextUtils.isEmpty(mRequestBody)){
            try {
                return super.getBody();
            } catch (AuthFailureError authFailureError) {
                authFailureError.printStackTrace();
            }
        }
        try {
            // UTF-8 is a standard charset on every Java platform, so the catch branch is not
            // expected to run.
            return mRequestBody.getBytes(UTF_8_STR);
        } catch (UnsupportedEncodingException uee) {
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                    mRequestBody, UTF_8_STR);
            return null;
        }
    }

}
