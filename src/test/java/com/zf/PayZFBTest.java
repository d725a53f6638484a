/*
 * Tests the PAY_ALIPAY flow through PayZFBLoad's WebView. Finishing at the query address starts
 * order queries against the server, which end in success once the order is marked paid and
 * otherwise in fail. An alipays: link goes to an installed handler by ACTION_VIEW, or else toasts
 * and fails; other links load in place, and Back fails.
 */
package com.zf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.zf.config.PayConfig;
import com.zf.start.PayManagerConfig;
import com.zf.zfb.PayZFBInit;
import com.zf.zfb.PayZFBLoad;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Job 2: Alipay, PayZFBInit then PayZFBLoad. */
public class PayZFBTest extends PayTestBase {

	private PayZFBLoad payZFB() throws Exception {
		pay(1, "channel", "cp", PayManagerConfig.PAY_ALIPAY);
		return started(PayZFBLoad.class);
	}

	private void installAlipay() {
		// A component with a VIEW filter for the alipays scheme lets the shadow PackageManager
		// resolve such links as if Alipay were installed.
		ComponentName alipay = new ComponentName("com.eg.android.AlipayGphone", "Pay");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("alipays");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(alipay);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(alipay, filter);
	}

	@Test
	public void paidOrderSucceedsOncePageFinishesAtQueryUrl() throws Exception {
		WebView webView = webView(payZFB());
		// PayZFBInit.mOrderId must match the order in the query path /zfb/query/<order>, for which
		// the server then answers message success.
		server.markPaid(PayZFBInit.mOrderId);
		client(webView).onPageFinished(webView, PayConfig.bbfQuery);
		await(() -> !results.isEmpty());
		assertEquals(Collections.singletonList("success"), results);
	}

	@Test
	public void unpaidOrderFailsWhenQueriesGiveUp() throws Exception {
		WebView webView = webView(payZFB());
		// Left unmarked, every query answers unpaid, and await gives the queries up to 30 seconds
		// to give up and report fail.
		client(webView).onPageFinished(webView, PayConfig.bbfQuery);
		await(() -> !results.isEmpty());
		assertEquals(Collections.singletonList("fail"), results);
	}

	@Test
	public void linkWithoutAlipayToastsAndFails() throws Exception {
		WebView webView = webView(payZFB());
		// With no filter registered, nothing can resolve the alipays: link.
		client(webView).shouldOverrideUrlLoading(webView, "alipays://platformapi/startApp?id=1");
		assertEquals("请先安装支付宝！", ShadowToast.getTextOfLatestToast());
		assertEquals(Collections.singletonList("fail"), results);
	}

	@Test
	public void linksWithAlipayStartItOrLoadInWebView() throws Exception {
		installAlipay();
		PayZFBLoad payZFB = payZFB();
		WebView webView = webView(payZFB);
		client(webView).shouldOverrideUrlLoading(webView, "alipays://platformapi/startApp?id=1");
		// The intent is started from the pay activity, not from the app's, so that is the shadow
		// that holds it.
		Intent intent = shadowOf(payZFB).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("alipays://platformapi/startApp?id=1", intent.getDataString());
		client(webView).shouldOverrideUrlLoading(webView, "https://pay.example/next");
		assertEquals("https://pay.example/next", shadowOf(webView).getLastLoadedUrl());
		// Neither link may report a result.
		assertTrue(results.isEmpty());
	}

	@Test
	public void backKeyFails() throws Exception {
		PayZFBLoad payZFB = payZFB();
		payZFB.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Collections.singletonList("fail"), results);
		assertTrue(payZFB.isFinishing());
	}
}
