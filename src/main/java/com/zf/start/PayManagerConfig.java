package com.zf.start;

/**PayManger配置类
 */
public class PayManagerConfig {

	/**微信标识**/
	public static final int PAY_WECHAT=100;
	/**支付宝标识**/
	public static final int PAY_ALIPAY=101;
	
	/**微信扫码*/
	public static final int PAY_WXSCAN=102;
}
