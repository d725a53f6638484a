/*
 * Builds a GET address from a base URL and optional parameters and returns the reply body, or null
 * after any non-200 status or exception.
 */
package com.zf.util;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;

/**HTTP请求工具类
 */
public class HttpUtils {

	/**GET请求，params拼接到链接后；返回应答内容，无应答或状态非200时返回null**/
	public static String sendGetRequest(String url, Map<String, String> params) {
		StringBuilder buf = new StringBuilder(url);
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Pairs are appended unencoded; "?" opens the query only if the buffer has none
				// yet, so ("x?a=1", {b=2}) gives x?a=1&b=2.
				buf.append(buf.indexOf("?") < 0 ? "?" : "&").append(entry.getKey()).append("=").append(entry.getValue());
			}
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(buf.toString()).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			Scanner scanner = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
			return scanner.hasNext() ? scanner.next() : "";
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
