/*
 * Success and failure callbacks through which the payment flow reports its outcome to the caller.
 */
package com.zf.i;

public interface IFusionPay {
	
	/**支付成功**/
	void payFusionSuccess();
	/**支付失败**/
	void payFusionFail();
}
