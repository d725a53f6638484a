/*
 * Routes WebView file chooser requests to an OpenFileChooserCallBack. All three openFileChooser
 * overloads reach the two-argument form: the one-argument form passes an empty accept type, and
 * the three-argument form drops capture. That form hands the ValueCallback and accept type to the
 * callback given to the constructor, which must not be null.
 */
package com.zf.zfb;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

public class ReWebChomeClient extends WebChromeClient {
	private OpenFileChooserCallBack mOpenFileChooserCallBack;

	public ReWebChomeClient(OpenFileChooserCallBack openFileChooserCallBack) {
		mOpenFileChooserCallBack = openFileChooserCallBack;
	}

	public void openFileChooser(ValueCallback<Uri> valueCallback) {
		openFileChooser(valueCallback, "");
	}

	public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
		mOpenFileChooserCallBack.openFileChooserCallBack(valueCallback, acceptType);
	}
	
	public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
		openFileChooser(valueCallback, acceptType);
	}

	public interface OpenFileChooserCallBack {
		void openFileChooserCallBack(ValueCallback<Uri> valueCallback, String acceptType);
	}
	
}
