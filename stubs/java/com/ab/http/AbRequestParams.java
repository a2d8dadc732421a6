// Stand-in for the andbase library's request fields: named form values for AbHttpUtil.post.
package com.ab.http;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class AbRequestParams {
	private final Map<String, String> values = new LinkedHashMap<>();

	/** A null value leaves the field out. */
	public void put(String key, String value) {
		if (value != null) {
			values.put(key, value);
		}
	}

	public void put(String key, int value) {
		values.put(key, String.valueOf(value));
	}

	/** The fields as an application/x-www-form-urlencoded UTF-8 body. */
	String encode() {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : values.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8)).append('=')
					.append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
		}
		return body.toString();
	}
}
