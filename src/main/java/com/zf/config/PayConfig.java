/*
 * Holds process-wide payment settings: mutable static fields that PayInit fills from the remote
 * JSON before a payment starts, plus fixed constants for handler message codes and the
 * configuration URL.
 */
package com.zf.config;

/**
 * Every switch field starts at 0 and keeps that value until PayInit copies the values from the
 * remote configuration.
 */
public class PayConfig {
	/**渠道版本请求结果标识**/
	public static int requstOk=0;
	
	/**宝宝付请求链接**/
	public static String bbfRequest;
	/**宝宝付查询链接**/
	public static String bbfQuery;
	/**宝宝付开关标识**/
	public static int bbfSwitch=0;
	
	/**紫蓝支付异步回调URL(支付状态查询)**/
	public static String zlNotify;
	/**紫蓝支付开关标识**/
	public static int zlSwitch=0;
	
	/**微信扫码请求链接**/
	public static String wxScanRequest;
	/**微信扫码开关标识**/
	public static int wxScanSitch=0;
	
	/**易智支付基础链接**/
	public static String yzRequst;
	/**易智支付MCHID**/
	public static String yzMchId;
	/**易智支付KEY**/
	public static String yzKey;
	/**易智支付APPID**/
	public static String yzAppId;
	
	
	/**初始化请求渠道版本200**/
	public static final int GET_INITPA_OK = 200;
	/**再次执行**/
	public static final int EXCUTE_AGAIN = 400;


	/**融合wap版本**/
	public static final String RONGHE_WAP = "http://mppay.example:8080/channel/url/getallurlbyname?name=ronghewap";
	
}
