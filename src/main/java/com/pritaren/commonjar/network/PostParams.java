/*
 * Collects POST fields in insertion order, in separate maps for text and for files. A repeated key
 * replaces the earlier value but keeps its first position, and PostRequest reads both
 * package-private maps directly to build the body.
 */
package com.pritaren.commonjar.network;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * POST 参数：文本和文件。含文件时 PostRequest 以 multipart/form-data 发送，否则以表单编码发送。
 */
public class PostParams {

	final Map<String, String> strings = new LinkedHashMap<String, String>();
	final Map<String, File> files = new LinkedHashMap<String, File>();

	public void put(String key, String value) {
		strings.put(key, value);
	}

	/**
	 * Adding even one file makes PostRequest send the whole request as multipart.
	 */
	public void put(String key, File file) {
		files.put(key, file);
	}
}
