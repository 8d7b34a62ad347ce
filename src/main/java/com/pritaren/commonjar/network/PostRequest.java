/*
 * Sends a POST whose body is built from PostParams each time Volley asks for it, and lets Volley
 * parse the reply as a JSON object for the listener. getBodyContentType and getBody test the same
 * files map, so the declared type and the body format always agree. Text-only parameters go out
 * form-encoded; any file switches to multipart, with the text parts first and then the file parts.
 * A failure reading a file comes out of getBody as a RuntimeException.
 */
package com.pritaren.commonjar.network;

import com.android.volley.toolbox.JsonObjectRequest;
import com.pritaren.commonjar.activity.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * POST 请求：参数里没有文件时按 application/x-www-form-urlencoded 发送，有文件时按 multipart/form-data 发送；
 * 应答解析为 JSONObject 交给 listener。
 */
public class PostRequest extends JsonObjectRequest {

	/**
	 * One boundary for every request in the process, fixed when the class loads; the content type
	 * and every part delimiter use it.
	 */
	private static final String BOUNDARY = "----commonjar" + Long.toHexString(System.currentTimeMillis());
	private final PostParams params;

	public PostRequest(BaseActivity activity, PostParams params, String url, RespListener listener) {
		super(Method.POST, url, null, listener, listener);
		this.params = params;
	}

	@Override
	public String getBodyContentType() {
		return params.files.isEmpty() ? "application/x-www-form-urlencoded; charset=UTF-8"
				: "multipart/form-data; boundary=" + BOUNDARY;
	}

	@Override
	public byte[] getBody() {
		try {
			// The body is rebuilt on each call, so the files are read again every time.
			return params.files.isEmpty() ? formBody() : multipartBody();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Joins key=value pairs with '&' in insertion order, URL-encoding both sides as UTF-8; e.g.
	 * {a: "x y", b: null} gives "a=x+y&b=". No parameters give an empty body.
	 */
	private byte[] formBody() throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.strings.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			String v = e.getValue() == null ? "" : e.getValue();
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(v, "UTF-8"));
		}
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Each text field becomes one part, then each file becomes a part carrying its file name and
	 * guessed type; the closing delimiter is written even when there are no text fields.
	 */
	private byte[] multipartBody() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, String> e : params.strings.entrySet()) {
			String v = e.getValue() == null ? "" : e.getValue();
			write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n" + v + "\r\n");
		}
		for (Map.Entry<String, File> e : params.files.entrySet()) {
			File f = e.getValue();
			// The type is guessed from the file name alone; an unknown extension falls back to
			// application/octet-stream.
			String type = URLConnection.guessContentTypeFromName(f.getName());
			write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
					+ f.getName() + "\"\r\nContent-Type: " + (type == null ? "application/octet-stream" : type) + "\r\n\r\n");
			FileInputStream in = new FileInputStream(f);
			try {
				byte[] buf = new byte[8192];
				// The file is copied in 8 KB chunks into the in-memory buffer, so the whole body
				// is held in memory before it is sent.
				for (int n; (n = in.read(buf)) != -1; ) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			// CRLF ending the file data before the next delimiter.
			write(out, "\r\n");
		}
		write(out, "--" + BOUNDARY + "--\r\n");
		return out.toByteArray();
	}

	/**
	 * Encodes every header and text value as UTF-8.
	 */
	private static void write(ByteArrayOutputStream out, String s) {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		out.write(b, 0, b.length);
	}
}
