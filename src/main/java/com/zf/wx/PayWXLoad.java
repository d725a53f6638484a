/*
 * Starts a WeChat payment. If the WeChat package is missing, it fails at once. Otherwise a
 * background task posts the order fields to PayConfig.yzRequst and parses the JSON reply into a
 * map. It checks the reply's signature with PayConfig.yzKey and only then hands the token id to
 * PayWXAPI. Every failure path ends in payResultFail, which calls the static payCallBack on the UI
 * thread.
 */
package com.zf.wx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.widget.Toast;

import com.hongkang.wxpay.PayTool;
import com.hongkang.wxpay.PayWXAPI;
import com.util.HttpUtils;
import com.zf.config.PayConfig;
import com.zf.i.IFusionPay;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * 微信支付调用接口
 */
public class PayWXLoad {
	/***********参数解析***********/
	private Activity activity;
	private String channel;
	private int price;
	private String cpParemeter;
	/**
	 * Static, so each new instance replaces the callback that earlier payments will report to.
	 */
	public static IFusionPay payCallBack;
	String payOrderNo;
	
	/***********参数解析***********/
	
	/**
	 * 构造
	 * @param activity 调用此接口的activity
	 * @param channel 计费点名
	 * @param price 计费点价格
	 * @param cpParemeter 计费点参数
	 * @param payCallBack 支付回调接口
	 */
	public PayWXLoad(Activity activity,String channel,
			int price,String cpParemeter,IFusionPay payCallBack) {
		this.activity = activity;
		this.channel = channel;
		this.price = price;
		this.cpParemeter = cpParemeter;
		PayWXLoad.payCallBack = payCallBack;
	}
	/**
	 * 调用支付启动接口，未安装微信时直接回调支付失败
	 */
	public void payment(){
		if(isWeixinAvilible(activity)){
			new GetPrepayIdTask().execute();
		}else{
			Toast.makeText(activity, "尚未安装微信", Toast.LENGTH_SHORT).show();
			payResultFail();
		}
		
	}
	/*****微信*****/
	
	 private static boolean isWeixinAvilible(Context context) {  
		 // Detects WeChat by scanning every installed package for the name com.tencent.mm.
		 PackageManager packageManager = context.getPackageManager();  
	  
		 List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);  
		 if (pinfo != null) {
			 for (int i = 0; i < pinfo.size(); i++) {  
				 String pn = pinfo.get(i).packageName;  
				 if (pn.equals("com.tencent.mm")) {
					 return true;
				 }  
			 }  
		 }
		 return false;
	 } 
	
	 
	private class GetPrepayIdTask extends AsyncTask<Void, Void, Map<String, String>> {
		private ProgressDialog dialog;
		
		protected void onPreExecute() {
			dialog = ProgressDialog.show(activity, "提示", "正在获取预支付订单...");
		}

		/**
		 * The toasts "1", "2" and "3" mark the three failure paths: no parsed reply, a signature
		 * mismatch, and a status other than "1".
		 */
		protected void onPostExecute(Map<String, String> result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			if(result == null){
				payResultFail();
				Toast.makeText(activity, "1", Toast.LENGTH_SHORT).show();
			}else if("1".equals(result.get("status"))){
				String oldSign = result.get("sign");
				// The sign entry is removed first so that it is not part of the string it is
				// checked against.
				result.remove("sign");
				String paySign = createSign(PayConfig.yzKey, result);
				if(paySign.equals(oldSign)){
					PayWXAPI msg = new PayWXAPI();
					msg.setTokenId(result.get("tokenid"));
					msg.setMchId(PayConfig.yzMchId);
					msg.unifiedAppPay(activity);
				}else{
					Toast.makeText(activity, "2", Toast.LENGTH_SHORT).show();
					payResultFail();
				}
			}else{
				Toast.makeText(activity, "3", Toast.LENGTH_SHORT).show();
				payResultFail();
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected Map<String, String> doInBackground(Void... params) {

			String url = PayConfig.yzRequst;
			Map<String,String> entity = getParams();
			String content = "";
			try {
				// A network failure or a parse failure returns null, which onPostExecute treats as
				// a failed payment.
				content = HttpUtils.requestByPost(url, entity);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			try {
				return PayTool.parseJSON2Map(content);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

		}
	}
	/**
	 * 生成请求参数
	 */
	
	private Map<String,String> getParams(){
		Map<String,String> params = new HashMap<String,String>();
		// The order number is kept in payOrderNo as well as sent.
		params.put("body",channel+",QQ:123456789");
		payOrderNo = genOutTradNo();
		params.put("out_trade_no", payOrderNo);
		// Sent as price times one hundred, so a price of 6 gives "600". A price above about 21
		// million overflows int.
		params.put("total_fee", price*100+"");
		params.put("attach", cpParemeter);
		return params;
	}
	
	public String genNonceStr() {
		Random random = new Random();
		// Digest of a random number in the range 0 to 9999.
		return PayTool.getMessageDigest(String.valueOf(random.nextInt(10000)).getBytes());
		
	} 
	
	@SuppressLint("DefaultLocale")
	public String createSign(String secert,Map<String,String> params){
		// The signature is the uppercase MD5 of the joined parameters followed by "&key=" and the
		// secret. If the first attempt throws, it is tried once more without a catch.
		StringBuilder buf = new StringBuilder((params.size()+1)*10);
		PayTool.buildPayParams(buf,params,false);
		buf.append("&key=").append(secert);
		
		String preStr = buf.toString();
		String sign = "";
		try {
			sign = PayTool.md5s(preStr).toUpperCase();
		}catch (Exception e)
		{
			sign = PayTool.md5s(preStr).toUpperCase();	
		}
		return sign;
	}
	public String genOutTradNo() {
		// Channel, underscore, then 32 hex characters, cut to 32. For example, channel "gold"
		// gives 37 characters, so the last five are dropped.
		String order = channel+"_"+UUID.randomUUID().toString().replace("-", "");
		if(order.length()>32){
			order = order.substring(0, 32);
		}
	    return order;
	}
	/*****微信*****/
	
	private void payResultFail(){
		activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				payCallBack.payFusionFail();
			}
		});
	}
}
