/*
 * Builds the scan-payment page URL and opens it in a new activity. payment() runs on a background
 * thread and creates an order id from the channel plus a random UUID. It URL-encodes the order
 * fields into a query string, appends that to the request base URL, and stores the result in
 * static fields that PaySMLoad reads when it starts. The callback is also kept statically so that
 * activity can report the outcome.
 */
package com.zf.sm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zf.i.IFusionPay;

import java.net.URLEncoder;
import java.util.UUID;

public class PaySMInit {

	// 支付页面URL
	public static String wxWeb;
	// 查询URL
	public static String queryUrl;
	// 订单号
	public static String mOrderId;

	private Activity activity;
	private String channel;
	private int price;
	private String cpParemeter;
	private String hockUrl;

	/**
	 * Static so PaySMLoad, which holds no reference to this object, can report the result; each
	 * new PaySMInit replaces it.
	 */
	public static IFusionPay payCallBack;

	public PaySMInit(Activity activity, String channel, int price,
			String cpParemeter, String queryUrl, String hockUrl,
			IFusionPay payCallBack) {
		this.activity = activity;
		this.channel = channel;
		this.price = price;
		this.cpParemeter = cpParemeter;
		this.hockUrl = hockUrl;
		// Static and overwritten by every instance; payment() sends it as the callback_url
		// parameter.
		PaySMInit.queryUrl = queryUrl;
		PaySMInit.payCallBack = payCallBack;
	}

	@SuppressLint("SimpleDateFormat")
	public void payment() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Gives this worker thread a Looper, which the Looper.myLooper() call below
				// depends on; without it that call returns null.
				Looper.prepare();
				// 支付参数
				// 构造一个唯一订单来区分不同的订单
				String out_trade_no = channel + "_" + UUID.randomUUID().toString().replace("-", "");
				// Example: channel "abcdefgh" gives 8 + 1 + 32 = 41 characters, cut to the first
				// 30.
				if (out_trade_no.length() > 30) {
					out_trade_no = out_trade_no.substring(0, 30);
				}
				String body = "QQ:12345678" + channel;
				// Price is multiplied by 100, so a price of 6 is sent as total_fee 600.
				String total_fee = String.valueOf(price * 100);
				String attach = cpParemeter;
				String url = hockUrl;
				StringBuilder buf = new StringBuilder();
				try {
					// If encoding fails, the exception is caught below, so no page opens and no
					// callback fires.
					mOrderId = URLEncoder.encode(out_trade_no, "UTF-8");
					String callback_url = queryUrl;
					buf.append("out_trade_no=").append(mOrderId).append("&");
					buf.append("body=").append(URLEncoder.encode(body, "UTF-8")).append("&");
					buf.append("attach=").append(URLEncoder.encode(attach, "UTF-8")).append("&");
					buf.append("total_fee=").append(total_fee).append("&");
					buf.append("callback_url=").append(URLEncoder.encode(callback_url, "UTF-8"));
					// hockUrl is used as is, so it must already end with "?" or "&" for the query
					// string to attach correctly.
					wxWeb = url + buf.toString();
					payActivity();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	public void payActivity() {
		try {
			Intent it = new Intent(activity, PaySMLoad.class);
			// 创建一个新的 Activity 栈
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(it);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
