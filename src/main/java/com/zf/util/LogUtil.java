/*
 * Passes info messages straight to Android's Log.i under the given tag.
 */
package com.zf.util;

import android.util.Log;

/**日志工具类
 */
public class LogUtil {

	/**info日志**/
	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
