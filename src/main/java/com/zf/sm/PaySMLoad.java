/*
 * Shows the scan-payment page from PaySMInit.wxWeb in a full-screen WebView and turns navigation
 * into a payment result. Reaching a fixed https address counts as success, and the back key counts
 * as failure. In either case the callback stored in PaySMInit.payCallBack fires on the UI thread,
 * the PayManager progress dialog is dismissed, and the activity finishes. hockTimes lets only the
 * first redirect load inside this WebView.
 */
package com.zf.sm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.zf.start.PayManager;

public class PaySMLoad extends Activity {

	/**
	 * Same object as this; it is set in onCreate before the WebView client is built.
	 */
	private PaySMLoad context;

	private int hockTimes;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		// Reset on each creation so the first redirect of a fresh page is handled here again.
		hockTimes = 0;
		setContentView(getContentView(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private View getContentView(Context context) {
		LinearLayout layout = new LinearLayout(context);
		layout.setBackgroundColor(Color.WHITE);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		WebView webView = new WebView(context);
		layout.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// The client is set before loadUrl so that events for the first page pass through it.
		webView.setWebViewClient(new ReWebViewClient(this.context));

		// The page URL is read from the static PaySMInit.wxWeb, so PaySMInit.payment must have
		// built it before this activity starts.
		WebSettings webSettings = webView.getSettings();
		// 不保存表单数据
		webSettings.setSaveFormData(false);
		// 启用JavaScript
		webSettings.setJavaScriptEnabled(true);
		// 设置是否显示缩放按钮
		webSettings.setBuiltInZoomControls(false);
		// 是否支持视窗缩放
		webSettings.setSupportZoom(false);
		// 是否开启H5 缓存
		webSettings.setAppCacheEnabled(true);
		// 禁用数据库
		webSettings.setDatabaseEnabled(false);
		// 启用DOM存储
		webSettings.setDomStorageEnabled(true);

		// 加载url
		webView.loadUrl(PaySMInit.wxWeb);
		return layout;
	}

	public class ReWebViewClient extends WebViewClient {


		/**
		 * The argument is not stored; the inner class reaches the activity through its enclosing
		 * instance.
		 */
		public ReWebViewClient(PaySMLoad activity) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Success needs an exact match on the finished URL, trailing slash included; it is the
			// same address PayManager passes to PaySMInit as callback_url.
			if ("https://www.baidu.com/".equals(url)) {
				paySuccess();
				finish();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				// 仅第一次跳转由当前WebView加载
				if(hockTimes==0){
					// Example: the first redirect sets hockTimes to 1, loads the URL in place and
					// returns true; a second redirect falls through to the default handling.
					hockTimes = 1;
					view.loadUrl(url);
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			super.onReceivedSslError(view, handler, error);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reports failure and closes the page; returning true stops the default back
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			payFail();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**支付成功**/
	private void paySuccess() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The callback comes from PaySMInit's static field, so it belongs to the most
				// recently created PaySMInit.
				PaySMInit.payCallBack.payFusionSuccess();
				PayManager.removeDialog();
			}
		});
	}
	
	/**支付失败**/
	private void payFail() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PaySMInit.payCallBack.payFusionFail();
				PayManager.removeDialog();
			}
		});
	}
}
