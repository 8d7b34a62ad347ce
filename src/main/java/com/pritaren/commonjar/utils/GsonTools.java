/*
 * Converts JSON text to objects through one shared Gson instance, which can be used from several
 * threads.
 */
package com.pritaren.commonjar.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON 与对象互转（Gson）
 */
public class GsonTools {

	private static final Gson GSON = new Gson();

	public static <T> T getVo(String json, Class<T> cls) {
		return GSON.fromJson(json, cls);
	}

	/** 数组的每个元素转成 cls；array 为 null 时得到空列表 */
	public static <T> List<T> getList(JSONArray array, Class<T> cls) {
		if (array == null) {
			return new ArrayList<T>();
		}
		// The array is turned back into text and parsed as List<cls>. The parameterized type is
		// needed so that Gson builds cls elements rather than generic maps.
		return GSON.fromJson(array.toString(), TypeToken.getParameterized(List.class, cls).getType());
	}
}
