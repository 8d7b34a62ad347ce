package com.hx100.fishing.vo;

import com.hx100.fishing.utils.SimpleUtils;
import com.pritaren.commonjar.activity.BaseActivity;
import com.pritaren.commonjar.utils.GsonTools;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Every server answer: code 1 is success, 10 a missing or expired session, anything else a failure
 * whose message is shown to the user. The payload, "data", is read through getData/getListData.
 */
public class RespVo<T> {
	private int code;
	private String message;

	public boolean isSucceed() {
		return code == 1;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * True for code 10, and then the user is taken to the login screen.
	 */
	public boolean isFailed_10(BaseActivity activity) {
		if (code != 10)
			return false;
		SimpleUtils.showLoginAct(activity);
		return true;
	}

	/** Parses obj's "data" object as the given class. */
	public <E> E getData(JSONObject obj, Class<E> clazz) {
		Object d = obj.opt("data");
		return d == null ? null : GsonTools.getVo(d.toString(), clazz);
	}

	/** Parses obj's "data" array as a list of the given class; null when data is no array. */
	public <E> List<E> getListData(JSONObject obj, Class<E> clazz) {
		JSONArray d = obj.optJSONArray("data");
		return d == null ? null : GsonTools.getList(d, clazz);
	}
}
