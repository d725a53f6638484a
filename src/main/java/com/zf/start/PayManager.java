/*
 * Single entry point for a payment. payment() trims and stores the request and starts PayInit to
 * load the remote configuration; its handler then calls pay(), which dispatches by payType to the
 * WeChat, Alipay or scan flow. An unknown type, a disabled scan switch or a non-OK message ends
 * with the failure callback on the UI thread. The progress dialog is held statically so the flow
 * activities can show or remove it without a reference to this object.
 */
package com.zf.start;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.zf.config.PayConfig;
import com.zf.i.IFusionPay;
import com.zf.sm.PaySMInit;
import com.zf.wx.PayWXLoad;
import com.zf.zfb.PayZFBInit;

/**支付单例
 */
public class PayManager {

	private static PayManager payManager;
	private PayManager(){}
	/**
	 * Creates the instance lazily; the second null check inside the lock stops two threads that
	 * both saw null from each creating one.
	 */
	public static PayManager getInstance(){
		if (payManager==null) {
			synchronized (PayManager.class) {
				if (payManager==null) {
					payManager=new PayManager();
				}
			}
		}
		return payManager;
	}
	
	//上下文
	private Activity mActivity;
	//类型
	private int payType;
	//回调
	public static IFusionPay payCallBack;
	//渠道
	private String channel;
	//价格
	private int price;
	//CP参数
	private String cpParemeter;
	//dialog
	private static ProgressDialog dialog;
	
	/**支付 快速支付与扫码基本参数一致，统一外露接口**/
	public void payment(Activity activity,int price,String channel,String cpParameter,int payType,IFusionPay payCallBack) {
		//渠道长度8
		if (channel.length()>8) {
			// Example: channel "abcdefghij" becomes "abcdefgh". A null channel or cpParameter
			// throws here, before anything starts.
			channel=channel.substring(0, 8);
		}
		//自定义参数55位
		if (cpParameter.length()>55) {
			// Example: a 60-character parameter keeps only its first 55 characters.
			cpParameter=cpParameter.substring(0, 55);
		}
		mActivity=activity;
		this.price=price;
		this.channel=channel;
		this.cpParemeter=cpParameter;
		this.payType=payType;
		PayManager.payCallBack=payCallBack;
		//初始化dialog
		dialog = new ProgressDialog(activity);
		// The handler was created with the thread that ran getInstance, so that thread must have a
		// Looper, and handleMessage runs there.
		new PayInit(activity,handler,payCallBack).start();
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Reached only after PayInit has parsed the configuration; any other message code
			// reports failure.
			case PayConfig.GET_INITPA_OK:
				pay();
				break;

			default:
				payFail();
				break;
			}
		};
	};
	
	/**支付支付调用规则**/
	private void pay() {
		switch (payType) {
		case PayManagerConfig.PAY_WECHAT:
			payWX();
			break;
		case PayManagerConfig.PAY_ALIPAY:
			payZFB();
			break;
		case PayManagerConfig.PAY_WXSCAN:
			//扫码开关判断
			if (PayConfig.wxScanSitch==1) {
				payWXScan();
			}else {
				payFail();
			}
			break;
		default:
			payFail();
			break;
		}
	}
	
	/**微信**/
	private void payWX() {
		PayWXLoad payWX=new PayWXLoad(mActivity,channel,price,cpParemeter,payCallBack);
		payWX.payment();
	}

	/**支付宝**/
	private void payZFB() {
		PayZFBInit payZFBInit=new PayZFBInit(mActivity,channel,price,
				cpParemeter,PayConfig.bbfQuery,PayConfig.bbfRequest,payCallBack);
		payZFBInit.payment();
	}
	
	/**微信扫码**/
	private void payWXScan() {
		// This fixed https address becomes PaySMInit's callback_url and is the same URL that
		// PaySMLoad treats as success.
		PaySMInit paySMInit = new PaySMInit(mActivity, channel, price, cpParemeter, "https://www.baidu.com/", PayConfig.wxScanRequest, payCallBack);
		paySMInit.payment();
	}
	
	/**显示提示框**/
	public static void showDialog() {
		// The dialog is null before the first payment() call, so nothing happens then.
		if (dialog==null) {
			return;
		}
		dialog.setMessage("获取支付结果...");
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**提示框移除**/
	public static void removeDialog() {
		if (dialog!=null) {
			dialog.dismiss();
		}
	}
	
	/**支付失败**/
	private void payFail() {
		// Uses the activity and callback from the latest payment() call.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				payCallBack.payFusionFail();
			}
		});
	}
	

}
