/*
 * Checks the set-up request that comes before each payment. A good answer leads on to the chosen
 * pay activity, while a stopped server, an answer without the url keys or an unknown pay type each
 * report fail.
 */
package com.zf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.zf.start.PayManagerConfig;
import com.zf.zfb.PayZFBLoad;

import org.junit.Test;

import java.util.Collections;

/** Job 1: channel set-up, then the pay type asked for. */
public class PaySetUpTest extends PayTestBase {

	@Test
	public void setUpGoesOnToThePayTypeWithChannelAndParameterCut() throws Exception {
		// cp has 59 characters; attach is expected to hold only its first 55, and out_trade_no
		// only the first 8 characters of channel123456.
		String cp = "0123456789012345678901234567890123456789012345678901234TAIL";
		pay(2, "channel123456", cp, PayManagerConfig.PAY_ALIPAY);
		String url = shadowOf(webView(started(PayZFBLoad.class))).getLastLoadedUrl();
		// A price of 2 is expected as total_fee=200 further on.
		assertTrue(url, url.startsWith("http://mppay.example:8080/zfb/order?out_trade_no=channel1_"));
		assertTrue(url, url.contains("&attach=" + cp.substring(0, 55) + "&total_fee=200&"));
		assertTrue(url, url.endsWith("&callback_url=http%3A%2F%2Fmppay.example%3A8080%2Fzfb%2Fquery%2F"));
	}

	@Test
	public void noAnswerFails() throws Exception {
		// Stopping the server makes the set-up request fail outright.
		server.stop();
		pay(1, "ch", "cp", PayManagerConfig.PAY_ALIPAY);
		await(() -> !results.isEmpty());
		assertEquals(Collections.singletonList("fail"), results);
	}

	@Test
	public void answerWithoutUrlKeysFails() throws Exception {
		server.settings.clear();
		pay(1, "ch", "cp", PayManagerConfig.PAY_ALIPAY);
		await(() -> !results.isEmpty());
		assertEquals(Collections.singletonList("fail"), results);
	}

	@Test
	public void unknownPayTypeFails() throws Exception {
		// 999 matches no PayManagerConfig pay type, so no activity may start.
		pay(1, "ch", "cp", 999);
		await(() -> !results.isEmpty());
		assertEquals(Collections.singletonList("fail"), results);
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}
}
