/*
 * Sends params as a UTF-8 URL-encoded POST form and returns the whole reply as one string. No
 * status check is made, so an error status reaches the caller as the IOException that
 * getInputStream throws.
 */
package com.util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Scanner;

/**HTTP请求工具类
 */
public class HttpUtils {

	/**POST表单请求(UTF-8)，返回应答内容；无应答时抛出异常**/
	public static String requestByPost(String url, Map<String, String> params) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// The separator goes before every pair but the first, so {a=1, b=x y} gives a=1&b=x+y,
			// in the map's iteration order.
			if (body.length() > 0) {
				body.append("&");
			}
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		// The \A delimiter matches only at input start, so next() yields the whole stream; an
		// empty body has no token, hence "".
		Scanner scanner = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
		return scanner.hasNext() ? scanner.next() : "";
	}
}
