/*
 * Builds the Alipay order URL and opens PayZFBLoad to show it. The work hands over through static
 * fields: wxWeb, mOrderId, queryUrl and payCallBack are written here and read by PayZFBLoad. So
 * the constructor and payment must run before that activity is created, and a later instance
 * overwrites them.
 */
package com.zf.zfb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zf.i.IFusionPay;

import java.net.URLEncoder;
import java.util.UUID;

/**
 * 支付宝支付调用接口
 */
public class PayZFBInit {
	/***********参数解析***********/
	private Activity activity;
	private String channel;
	private int price;
	private String cpParemeter;
	private String hockUrl;
	public static String mOrderId;
	public static IFusionPay payCallBack;
	public static String queryUrl;
	public static String wxWeb;
	/***********参数解析***********/

	/**
	 * 构造
	 * @param activity 调用此接口的activity
	 * @param channel 计费点名
	 * @param price 计费点价格
	 * @param cpParemeter 计费点参数
	 * @param queryUrl 支付完成后的回调地址
	 * @param hockUrl 下单地址
	 * @param payCallBack 支付回调接口
	 */
	public PayZFBInit(Activity activity,String channel,
			int price,String cpParemeter,
			String queryUrl, String hockUrl,IFusionPay payCallBack) {
		this.activity = activity;
		this.channel = channel;
		this.price = price;
		this.cpParemeter = cpParemeter;
		this.hockUrl = hockUrl;
		PayZFBInit.queryUrl = queryUrl;
		PayZFBInit.payCallBack = payCallBack;
	}
	/**
	 * 调用支付启动接口，拼接下单地址后进入支付页面
	 */
	@SuppressLint("SimpleDateFormat")
	public void payment(){

		// Builds the URL on a new thread that has its own Looper, and starts the activity from
		// there.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				String out_trade_no = channel+"_"+UUID.randomUUID().toString().replace("-", "");
                // The order number is cut to 30 characters once it reaches 31. For example,
                // "gold_" plus 32 hex characters, 37 in all, keeps the first 30.
                if(out_trade_no.length()>=31){
                	out_trade_no = out_trade_no.substring(0, 30);
                }

                String body="bbf";
			    String total_fee=String.valueOf(price*100);
			    String device_info="1";
			    String attach=cpParemeter;
			    String goods_tag="1";

			    String url=hockUrl;
			    StringBuilder buf=new StringBuilder();
				try {
					// The encoded order number is what PayZFBLoad later appends to
					// PayConfig.bbfQuery when it polls.
					mOrderId = URLEncoder.encode(out_trade_no,"UTF-8");
				    String callback_url=queryUrl;

					buf.append("out_trade_no=" + mOrderId + "&");
					buf.append("device_info=" + device_info + "&");
					buf.append("body=" + body + "&");
					// Only the order number, attach and callback_url are URL-encoded. A null
					// attach or callback throws here, is caught, and then no page opens and no
					// callback fires.
					buf.append("attach=" + URLEncoder.encode(attach,"UTF-8") + "&");
					buf.append("total_fee=" + total_fee + "&");
					buf.append("goods_tag=" + goods_tag + "&");
					buf.append("callback_url=" + URLEncoder.encode(callback_url,"UTF-8"));
					// hockUrl is joined directly to the query string, so it must already end where
					// parameters can follow.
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
	/**
	 * 进入支付页面
	 */
	public void payActivity(){
		try {
			Intent intent = new Intent(activity, PayZFBLoad.class);
			// NEW_TASK lets the activity start even when the given Context is not the visible
			// activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	
}
