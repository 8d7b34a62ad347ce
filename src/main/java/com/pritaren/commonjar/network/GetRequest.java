/*
 * Sends a GET and lets Volley parse the reply as a JSON object; the one listener gets both the
 * success and the error callback.
 */
package com.pritaren.commonjar.network;

import com.android.volley.toolbox.JsonObjectRequest;
import com.pritaren.commonjar.activity.BaseActivity;

/**
 * GET 请求，应答解析为 JSONObject 交给 listener
 */
public class GetRequest extends JsonObjectRequest {

	public GetRequest(BaseActivity activity, String url, RespListener listener) {
		super(Method.GET, url, null, listener, listener);
	}
}
