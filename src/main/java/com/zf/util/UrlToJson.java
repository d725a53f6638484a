/*
 * Fetches a URL by GET without parameters, giving null on failure.
 */
package com.zf.util;

/**请求链接获取JSON内容
 */
public class UrlToJson {

	/**GET请求链接，返回应答内容，失败时返回null**/
	public static String getUrl(String url) {
		return HttpUtils.sendGetRequest(url, null);
	}
}
