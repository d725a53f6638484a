/*
 * Robolectric tests of a PAY_WXSCAN payment, which should open PaySMLoad with a WebView loading an
 * order address built from price, channel and parameter. The page's client then decides which
 * links it loads itself and reports success or fail into the shared results list. Each test relies
 * on the set-up answer from PayTestBase's local pay server.
 */
package com.zf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.zf.sm.PaySMLoad;
import com.zf.start.PayManagerConfig;

import org.junit.Test;

import java.util.Collections;

/** Job 4: WeChat scan pay, PaySMInit then PaySMLoad. */
public class PaySMTest extends PayTestBase {

	@Test
	public void pageOpensFirstLinkLoadsAndCallbackSucceeds() throws Exception {
		pay(3, "channel", "cp", PayManagerConfig.PAY_WXSCAN);
		WebView webView = webView(started(PaySMLoad.class));
		String url = shadowOf(webView).getLastLoadedUrl();
		// out_trade_no is expected to be the channel, an underscore and a suffix this test leaves
		// open.
		assertTrue(url, url.startsWith("http://mppay.example:8080/sm/order?out_trade_no=channel_"));
		// A price of 3 is expected as total_fee=300, that is, one hundred times the price.
		assertTrue(url, url.endsWith("&attach=cp&total_fee=300&callback_url=https%3A%2F%2Fwww.baidu.com%2F"));
		// A true return plus the new last URL shows the client loads ordinary links into the same
		// WebView, while it returns false for the weixin: link.
		assertTrue(client(webView).shouldOverrideUrlLoading(webView, "https://pay.example/qr"));
		assertEquals("https://pay.example/qr", shadowOf(webView).getLastLoadedUrl());
		assertFalse(client(webView).shouldOverrideUrlLoading(webView, "weixin://wxpay/bizpayurl"));
		// Only finishing at the callback_url address reports success.
		client(webView).onPageFinished(webView, "https://www.baidu.com/");
		assertEquals(Collections.singletonList("success"), results);
	}

	@Test
	public void reservedCharactersStayInsideTheirValues() throws Exception {
		// The channel and parameter hold &, = and spaces; parsing the loaded URL checks that each
		// stays inside its own query value instead of adding or splitting fields.
		pay(3, "c&h =1", "cp&total_fee=1", PayManagerConfig.PAY_WXSCAN);
		Uri order = Uri.parse(shadowOf(webView(started(PaySMLoad.class))).getLastLoadedUrl());
		assertTrue(order.getQueryParameter("out_trade_no"), order.getQueryParameter("out_trade_no").startsWith("c&h =1_"));
		// body is expected to be a fixed prefix followed by the raw channel.
		assertEquals("QQ:12345678c&h =1", order.getQueryParameter("body"));
		assertEquals("cp&total_fee=1", order.getQueryParameter("attach"));
		assertEquals("300", order.getQueryParameter("total_fee"));
		assertEquals("https://www.baidu.com/", order.getQueryParameter("callback_url"));
	}

	@Test
	public void switchOffFailsWithoutPage() throws Exception {
		// With url7 of the set-up answer at 0 instead of its default 1, the flow must fail before
		// any activity starts.
		server.settings.put("url7", "0");
		pay(3, "channel", "cp", PayManagerConfig.PAY_WXSCAN);
		await(() -> !results.isEmpty());
		assertEquals(Collections.singletonList("fail"), results);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void backKeyFails() throws Exception {
		pay(3, "channel", "cp", PayManagerConfig.PAY_WXSCAN);
		PaySMLoad paySM = started(PaySMLoad.class);
		// Back on the order page must report fail and finish the activity.
		paySM.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Collections.singletonList("fail"), results);
		assertTrue(paySM.isFinishing());
	}
}
