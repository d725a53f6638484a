package com.zf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zf.i.IFusionPay;
import com.zf.start.PayManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import payserver.PayServer;

/** Starts the pay server stand-in, points the JVM's HTTP proxy at it, and pays from an app's Activity. */
@RunWith(RobolectricTestRunner.class)
public abstract class PayTestBase {

	protected PayServer server;
	protected Activity activity;
	/** "success" or "fail", in the order the callback heard them */
	protected final List<String> results = new CopyOnWriteArrayList<>();
	/**
	 * results may be added to from a background thread while await reads it, hence a copy-on-write
	 * list.
	 */
	private final IFusionPay callback = new IFusionPay() {
		public void payFusionSuccess() {
			results.add("success");
		}

		public void payFusionFail() {
			results.add("fail");
		}
	};

	@Before
	public void startServer() throws Exception {
		// Port 0 takes any free port.
		server = new PayServer(0);
		// Only plain-http requests go through this proxy, so links to hosts such as
		// mppay.example:8080 reach the loopback server, which builds its addresses from the Host
		// header.
		System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		activity = Robolectric.setupActivity(Activity.class);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected void pay(int price, String channel, String cpParameter, int payType) {
		PayManager.getInstance().payment(activity, price, channel, cpParameter, payType, callback);
	}

	/** Runs the main looper until done holds, or 30 seconds have passed. */
	protected static void await(BooleanSupplier done) throws InterruptedException {
		// When 30 seconds pass, await returns quietly; the assertion after it then fails.
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			// idle runs posted main-looper tasks; the sleep lets background work go on.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Waits for the payment to start the activity cls from the app's Activity, and builds it from that Intent. */
	protected <T extends Activity> T started(Class<T> cls) throws InterruptedException {
		// peek leaves the Intent in place, so the next get returns the same one.
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// setup takes the activity through create, start and resume.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static WebView webView(Activity payActivity) {
		ViewGroup content = payActivity.findViewById(android.R.id.content);
		// Assumes the WebView is the first child of the content's first child; another layout
		// breaks this cast.
		return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	protected static WebViewClient client(WebView webView) {
		return shadowOf(webView).getWebViewClient();
	}
}
