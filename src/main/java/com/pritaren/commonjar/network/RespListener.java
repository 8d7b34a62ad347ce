/*
 * Bridges Volley's success and error callbacks to the caller's handlers, and closes the owning
 * activity's loading dialog first on both paths. Subclasses must implement getResp. doFailed does
 * nothing unless it is overridden, and the VolleyError is not passed on to it.
 */
package com.pritaren.commonjar.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pritaren.commonjar.activity.BaseActivity;

import org.json.JSONObject;

/**
 * 请求回调：无论成功或出错都先关闭 activity 的加载框；成功时把应答 JSON 交给 getResp，出错时调用 doFailed。
 */
public abstract class RespListener implements Response.Listener<JSONObject>, Response.ErrorListener {

	private final BaseActivity activity;

	public RespListener(BaseActivity activity) {
		this.activity = activity;
	}

	public abstract void getResp(JSONObject obj);

	/** 网络或解析出错 */
	public void doFailed() {
	}

	@Override
	public void onResponse(JSONObject response) {
		activity.dismissDialog();
		getResp(response);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		activity.dismissDialog();
		doFailed();
	}
}
