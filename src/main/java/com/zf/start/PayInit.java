/*
 * Fetches the remote channel configuration on its own thread and copies its fields into
 * PayConfig's static fields. On success it posts GET_INITPA_OK to the handler, so PayManager
 * continues on that handler's thread. A null response, or any missing or mistyped key, ends the
 * run with the failure callback on the UI thread, and no message is sent.
 */
package com.zf.start;

import android.app.Activity;
import android.os.Handler;

import com.zf.config.PayConfig;
import com.zf.i.IFusionPay;
import com.zf.util.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**支付初始化请求渠道类
 */
public class PayInit  extends Thread{

	//上下文
	private Activity activity;
	//支付回调
	private IFusionPay payCallBack;
	//handler
	private Handler handler;
	
	public PayInit(Activity activity,Handler handler,IFusionPay payCallBack) {
		this.activity=activity;
		this.handler=handler;
		this.payCallBack=payCallBack;
	}
	
	@Override
	public void run() {
		super.run();
		// Blocking GET that runs on this worker thread; a null result is treated as failure.
		String result=HttpUtils.sendGetRequest(PayConfig.RONGHE_WAP, null);
		if (result!=null) {
			try {
				//去除返回内容中的<br>
				result=result.replace("<br>", "");
				JSONObject jsonObject=new JSONObject(result);
				
				//属性整合
				PayConfig.bbfRequest = jsonObject.getString("url1");
				PayConfig.bbfQuery = jsonObject.getString("url2");
				PayConfig.bbfSwitch = jsonObject.getInt("url3");
				//zl notify
				PayConfig.zlNotify = jsonObject.getString("url4");
				PayConfig.zlSwitch = jsonObject.getInt("url5");
				//微信扫码
				PayConfig.wxScanRequest = jsonObject.getString("url6");
				PayConfig.wxScanSitch = jsonObject.getInt("url7");
				//易智支付
				PayConfig.yzRequst = jsonObject.getString("url8");
				PayConfig.yzMchId = jsonObject.getString("url9");
				PayConfig.yzKey = jsonObject.getString("url10");
				PayConfig.yzAppId = jsonObject.getString("url11");
				
				// Sent only after all eleven keys have parsed.
				handler.sendEmptyMessage(PayConfig.GET_INITPA_OK);
			} catch (JSONException e) {
				//初始化失败回调
				payFail();
				e.printStackTrace();
			}
		}else {
			//初始化失败回调
			payFail();
		}
	}
	
	/**支付失败**/
	private void payFail() {
		// Posted to the UI thread because run() executes on this worker thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				payCallBack.payFusionFail();
			}
		});
	}
}
