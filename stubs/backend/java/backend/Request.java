// Stands in for the app's server: one request as the server sees it (query, path pairs, form and multipart body).
package backend;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Request {
	public final String method;
	/** Normalised path: "index.php?s=/Api/Muser/login.html" and "/Api/Muser/login" both give "Api/Muser/login". */
	public final String path;
	public final List<String> segments;
	/** Query, form fields and path pairs (.../id/5/p/2), in that order of precedence. */
	public final Map<String, String> params = new LinkedHashMap<>();
	/** Multipart file fields: their data. */
	public final Map<String, byte[]> files = new LinkedHashMap<>();
	private final byte[] body;
	/** The segments after the registered route that answered. */
	public List<String> rest = Collections.emptyList();

	Request(String method, String target, Map<String, String> headers, byte[] body) {
		this.method = method;
		this.body = body;
		// The request line arrives as raw UTF-8 bytes (e.g. a Chinese city_name in a GET query).
		target = new String(target.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		int scheme = target.indexOf("://");
		if (scheme > 0) {
			int slash = target.indexOf('/', scheme + 3);
			target = slash < 0 ? "/" : target.substring(slash);
		}
		int q = target.indexOf('?');
		String p = q < 0 ? target : target.substring(0, q);
		if (q >= 0) pairs(target.substring(q + 1), params);
		if (params.containsKey("s")) p = params.remove("s");
		String type = headers.getOrDefault("content-type", "").toLowerCase(Locale.ROOT);
		if (type.startsWith("multipart/")) multipart(headers.get("content-type"));
		else if (body.length > 0 && (type.isEmpty() || type.contains("urlencoded")))
			pairs(new String(body, StandardCharsets.UTF_8), params);
		segments = segments(p);
		path = String.join("/", segments);
	}

	/** Splits a path into segments without empty ones, a trailing ".html" dropped. */
	static List<String> segments(String p) {
		p = p.replaceFirst("(?i)\\.html$", "");
		List<String> out = new ArrayList<>();
		for (String s : p.split("/")) if (!s.isEmpty()) out.add(s);
		return out;
	}

	/** The route matched the first n segments; the later ones are key/value pairs. */
	void routed(int n) {
		rest = segments.subList(n, segments.size());
		for (int i = 0; i + 1 < rest.size(); i += 2) params.putIfAbsent(rest.get(i), rest.get(i + 1));
	}

	/** The parameter, or "" when absent. */
	public String p(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	/** The trimmed parameter; a failure answer with the message when it is empty. */
	public String need(String name, String message) {
		String v = p(name).trim();
		if (v.isEmpty()) throw new ApiError(0, message);
		return v;
	}

	public int intP(String name, int def) {
		try {
			return Integer.parseInt(p(name).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public byte[] file(String name) {
		return files.get(name);
	}

	private static void pairs(String s, Map<String, String> into) {
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) continue;
			int e = kv.indexOf('=');
			String k = URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), StandardCharsets.UTF_8);
			into.putIfAbsent(k, e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
		}
	}

	private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?");

	private void multipart(String contentType) {
		Matcher bm = BOUNDARY.matcher(contentType);
		if (!bm.find()) return;
		String s = new String(body, StandardCharsets.ISO_8859_1), delim = "--" + bm.group(1);
		for (int pos = s.indexOf(delim); pos >= 0 && !s.startsWith("--", pos + delim.length()); ) {
			int start = s.indexOf("\r\n", pos) + 2, headEnd = s.indexOf("\r\n\r\n", start), end = s.indexOf("\r\n" + delim, headEnd);
			if (start < 2 || headEnd < 0 || end < 0) return;
			String head = new String(s.substring(start, headEnd).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, end);
			String name = attr(head, "[;\\s]name=\"([^\"]*)\""), filename = attr(head, "[;\\s]filename=\"([^\"]*)\"");
			if (name != null && filename != null) files.put(name, data);
			else if (name != null) params.putIfAbsent(name, new String(data, StandardCharsets.UTF_8));
			pos = end + 2;
		}
	}

	private static String attr(String head, String regex) {
		Matcher m = Pattern.compile(regex).matcher(head);
		return m.find() ? m.group(1) : null;
	}
}
