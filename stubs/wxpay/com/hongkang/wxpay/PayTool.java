/*
 * Stand-in for PayTool of the WeChat pay SDK (com.hongkang.wxpay), which can't be had here.
 * It holds only the members that PayWXLoad calls, and does their work for real.
 */
package com.hongkang.wxpay;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PayTool {

	/**JSON对象转为Map，JSON有误时抛出异常**/
	public static Map<String, String> parseJSON2Map(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		Map<String, String> map = new HashMap<String, String>();
		Iterator<String> keys = jsonObject.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, jsonObject.getString(key));
		}
		return map;
	}

	/**MD5，小写十六进制**/
	public static String getMessageDigest(byte[] buffer) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(buffer)) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**字符串(UTF-8)的MD5**/
	public static String md5s(String plainText) {
		try {
			return getMessageDigest(plainText.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**按key排序拼接为k=v&k=v，encoding为true时值按UTF-8编码**/
	public static void buildPayParams(StringBuilder sb, Map<String, String> payParams, boolean encoding) {
		List<String> keys = new ArrayList<String>(payParams.keySet());
		Collections.sort(keys);
		for (int i = 0; i < keys.size(); i++) {
			String value = payParams.get(keys.get(i));
			if (encoding) {
				try {
					value = URLEncoder.encode(value, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					throw new IllegalStateException(e);
				}
			}
			sb.append(i > 0 ? "&" : "").append(keys.get(i)).append("=").append(value);
		}
	}
}
