/*
 * Stand-in for PayWXAPI of the WeChat pay SDK (com.hongkang.wxpay), which can't be had here.
 * It can't pay: unifiedAppPay logs the token id and mch id that it was handed and starts nothing.
 */
package com.hongkang.wxpay;

import android.app.Activity;
import android.util.Log;

public class PayWXAPI {

	private static final String TAG = "PayWXAPI";
	private String tokenId;
	private String mchId;

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}

	public void setMchId(String mchId) {
		this.mchId = mchId;
	}

	/**记录下单参数，不发起支付**/
	public void unifiedAppPay(Activity activity) {
		Log.i(TAG, "unifiedAppPay tokenid=" + tokenId + " mchid=" + mchId);
	}
}
