/*
 * Shows the Alipay order page in a WebView and works out the result. Creating it resets
 * PayConfig.requstOk and loads PayZFBInit.wxWeb. Alipay scheme links are handed to the system, and
 * other links stay in the view behind a loading overlay. When the page reaches PayConfig.bbfQuery,
 * it queries the order once and starts CustomForListener. Retry messages come back through this
 * class's Handler, each query sets requstOk on success, and the listener ends in paySuccess or
 * payFail. The activity itself finishes at once.
 */
package com.zf.zfb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zf.config.PayConfig;
import com.zf.start.PayManager;
import com.zf.util.CustomForListener;
import com.zf.util.UrlToJson;

import org.json.JSONException;
import org.json.JSONObject;

public class PayZFBLoad extends Activity {

	private LinearLayout lodingLayout;
	private PayZFBLoad context;
	/**
	 * A guard of 0 or 1 so that polling starts only once per activity.
	 */
	private int queryTimes;
	/**
	 * A guard of 0 or 1 so that the missing-Alipay failure is reported only once.
	 */
	private int judgeTimes;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = PayZFBLoad.this;
		// Cleared so that a success from an earlier payment cannot end this one.
		PayConfig.requstOk = 0;
		queryTimes = 0;
		judgeTimes = 0;
		setContentView(getContentView(PayZFBLoad.this));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@SuppressLint("SetJavaScriptEnabled") 
	private View getContentView(Context context){
		LinearLayout rootView = new LinearLayout(context);
		rootView.setBackgroundColor(Color.WHITE);
		rootView.setOrientation(LinearLayout.VERTICAL);
		rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		//实例化webView
		WebView webView = new WebView(context);
		rootView.addView(webView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		//添加自定义加载框
		addLodingLayout();
		rootView.addView(lodingLayout,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Hidden until the first intercepted navigation swaps it in for the WebView.
		lodingLayout.setVisibility(View.GONE);
		
		webView.setWebViewClient(new ReWebViewClient(PayZFBLoad.this.context));
		
		WebSettings settings = webView.getSettings();
		//不保存使用痕迹
		settings.setSaveFormData(false);
		//允许使用JS
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(false);

		settings.setAppCacheEnabled(true);
		settings.setDatabaseEnabled(false);
		settings.setDomStorageEnabled(true);
		//加载URL
		webView.loadUrl(PayZFBInit.wxWeb);//加载订单
		
		return rootView;
	}
	public class ReWebViewClient extends WebViewClient {
		public ReWebViewClient(PayZFBLoad activity){
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Needs an exact URL match. The activity finishes right away, but the timer, the
			// handler and the query threads go on and report through the static callback.
			if (url.equals(PayConfig.bbfQuery)&&queryTimes==0) {
				queryTimes=1;
				//创建自定义加载dialog
				PayManager.showDialog();

				//查询 是否支付成功的请求
				
				queryForPayResult(PayZFBInit.mOrderId);//查询订单
				CustomForListener customForListener = new CustomForListener(handler);
				customForListener.run();
				customForListener.setOnPayListening(new CustomForListener.OnPayListening() {

					@Override
					public void RunTimeNumListening() {
						payFail();
					}

					@Override
					public void ResultListening() {
						paySuccess();
					}
				});
				finish();

			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {

			try {
				// Even when Alipay is missing and finish has been called, the URL below is still
				// handled.
				if(!checkAliPayInstalled(context)){
					if(judgeTimes==0){
						judgeTimes = 1;
						Toast.makeText(context, "请先安装支付宝！", Toast.LENGTH_SHORT).show();
						payFail();
						finish();
					}
				}
				// Links containing platformapi/startApp go to whatever app handles them, and other
				// links load in place. Either way the overlay replaces the page and true stops the
				// WebView's own loading.
				if(parseScheme(url)){
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					PayZFBLoad.this.startActivity(intent);
				}else{
					webView.loadUrl(url);
				}
				webView.setVisibility(View.GONE);
				lodingLayout.setVisibility(View.VISIBLE);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached only if the steps above throw, for example when no app can open the intent.
			return super.shouldOverrideUrlLoading(webView, url);
		}
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			super.onReceivedSslError(view, handler, error);
			// Any certificate error aborts the load.
			handler.cancel();
		}

	}

	private boolean checkAliPayInstalled(Context context){
		// Alipay counts as installed when some activity resolves the alipays scheme URI.
		Uri uri = Uri.parse("alipays://platformapi/startApp");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		ComponentName componentName = intent.resolveActivity(context.getPackageManager());
		return componentName != null;
	}
	private LinearLayout addLodingLayout(){

		// Stores the overlay in the field as well as returning it, and getContentView reads the
		// field.
		lodingLayout = new LinearLayout(context);
		lodingLayout.setOrientation(LinearLayout.HORIZONTAL);
		lodingLayout.setGravity(Gravity.CENTER);
		lodingLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		ProgressBar progressBar = new ProgressBar(context);
		TextView textView = new TextView(context);

		lodingLayout.addView(progressBar,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		lodingLayout.addView(textView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

		textView.setText("正在加载订单...");
		textView.setTextSize(15);

		return lodingLayout;
	}

	/**
	 * 按返回键  回调支付失败并关闭页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			payFail();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public boolean parseScheme(String url) {  
	        if (url.contains("platformapi/startApp")) {  
	            return true;  
	        } else {  
	            return false;  
	        }  
	 }
	
	/**
	 *  Handler  更新   查询是是否支付成功
	 */
	
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PayConfig.EXCUTE_AGAIN:
				queryForPayResult(PayZFBInit.mOrderId);
				break;
			default:
				break;
			}
		};
	};
	/**
	 * 查询服务器是否下发道具
	 */
	private void queryForPayResult(final String mOrderId){
		new Thread(new Runnable() {
			
			String url = PayConfig.bbfQuery+mOrderId;
			
			@Override
			public void run() {
				// A null reply is skipped. The flag is set only when "message" equals "success",
				// and a missing key is caught as a JSONException.
				String data =UrlToJson.getUrl(url);
				try {
					if(data!=null){
						JSONObject json = new JSONObject(data);
						String message = (String) json.get("message");
						if(message.equals("success")){
							PayConfig.requstOk = 1;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}


		}).start();
	}

	private void paySuccess() {
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// The dialog from PayManager.showDialog is removed on success and on failure
				// alike.
				PayZFBInit.payCallBack.payFusionSuccess();
				PayManager.removeDialog();
			}
		});
		
		
	}
	
	private void payFail(){
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				PayZFBInit.payCallBack.payFusionFail();
				PayManager.removeDialog();
			}
		});
	}
}
