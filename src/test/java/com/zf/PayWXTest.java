/*
 * Tests the PAY_WECHAT flow, which after set-up asks the server for a prepay order, checks its
 * signature and status, and hands the token id and mch id to PayWXAPI. The PayWXAPI stub only logs
 * them under its tag, so that log is how a test sees the handoff. Without the WeChat package
 * installed, the flow toasts and fails.
 */
package com.zf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.zf.config.PayConfig;
import com.zf.start.PayManagerConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

/** Job 3: WeChat app pay, PayWXLoad. */
public class PayWXTest extends PayTestBase {

	private void installWeChat() {
		PackageInfo weChat = new PackageInfo();
		// Registering this package name with the shadow PackageManager is what makes the flow
		// treat WeChat as installed.
		weChat.packageName = "com.tencent.mm";
		shadowOf(activity.getPackageManager()).installPackage(weChat);
	}

	private List<ShadowLog.LogItem> payLog() {
		return ShadowLog.getLogsForTag("PayWXAPI");
	}

	/** Pays, and waits until the set-up has been answered but not yet handed on to PayWXLoad. */
	private void payAfterSetUp() throws InterruptedException {
		// yzKey is cleared so that the loop can see set-up fill it in; it polls at most 1500 times
		// 10 ms, 15 seconds, and then goes on anyway.
		PayConfig.yzKey = null;
		pay(1, "channel", "cp", PayManagerConfig.PAY_WECHAT);
		for (int i = 0; PayConfig.yzKey == null && i < 1500; i++) {
			Thread.sleep(10);
		}
	}

	@Test
	public void signedAnswerReachesUnifiedAppPay() throws Exception {
		installWeChat();
		pay(1, "channel", "cp", PayManagerConfig.PAY_WECHAT);
		await(() -> !payLog().isEmpty());
		assertEquals(1, payLog().size());
		// A 32-digit lower-case hex token matches the server's dashless UUID, and mchid is its
		// default url9.
		assertTrue(payLog().get(0).msg, payLog().get(0).msg.matches("unifiedAppPay tokenid=[0-9a-f]{32} mchid=10001"));
		// The handoff itself reports nothing, since the stub starts no payment.
		assertTrue(results.isEmpty());
	}

	@Test
	public void withoutWeChatToastsAndFails() throws Exception {
		pay(1, "channel", "cp", PayManagerConfig.PAY_WECHAT);
		await(() -> !results.isEmpty());
		assertEquals("尚未安装微信", ShadowToast.getTextOfLatestToast());
		assertEquals(Collections.singletonList("fail"), results);
	}

	@Test
	public void refusedOrderFails() throws Exception {
		installWeChat();
		// A price of 0 is expected to make the prepay order come back refused, so PayWXAPI must
		// never be reached.
		pay(0, "channel", "cp", PayManagerConfig.PAY_WECHAT);
		await(() -> !results.isEmpty());
		assertEquals(Collections.singletonList("fail"), results);
		assertTrue(payLog().isEmpty());
	}

	@Test
	public void answerSignedWithAnotherKeyFails() throws Exception {
		installWeChat();
		payAfterSetUp();
		// Changed only after set-up, the key the server signs with no longer matches the one the
		// app holds, so the signature check must fail.
		server.settings.put("url10", "anotherkey");
		await(() -> !results.isEmpty());
		assertEquals(Collections.singletonList("fail"), results);
		assertTrue(payLog().isEmpty());
	}

	@Test
	public void answerWithoutStatusFails() throws Exception {
		installWeChat();
		payAfterSetUp();
		// the Alipay order query answers JSON without a status
		PayConfig.yzRequst = PayConfig.bbfQuery + "order";
		await(() -> !results.isEmpty());
		assertEquals(Collections.singletonList("fail"), results);
		assertTrue(payLog().isEmpty());
	}
}
