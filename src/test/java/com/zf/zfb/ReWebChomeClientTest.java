/*
 * Checks that ReWebChomeClient passes each of its three openFileChooser forms on to the callback
 * given at construction, in call order.
 */
package com.zf.zfb;

import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.webkit.ValueCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 5: each openFileChooser form reaches the caller's OpenFileChooserCallBack. */
@RunWith(RobolectricTestRunner.class)
public class ReWebChomeClientTest {

	@Test
	public void everyFormHandsOnCallbackAndAcceptType() {
		final List<Object> heard = new ArrayList<Object>();
		ReWebChomeClient client = new ReWebChomeClient(new ReWebChomeClient.OpenFileChooserCallBack() {
			public void openFileChooserCallBack(ValueCallback<Uri> valueCallback, String acceptType) {
				heard.add(valueCallback);
				heard.add(acceptType);
			}
		});
		ValueCallback<Uri> first = uri -> { };
		ValueCallback<Uri> second = uri -> { };
		ValueCallback<Uri> third = uri -> { };
		client.openFileChooser(first);
		client.openFileChooser(second, "image/*");
		client.openFileChooser(third, "video/*", "camera");
		// The one-argument form passes an empty accept type, and the three-argument form drops its
		// third argument.
		assertEquals(Arrays.<Object>asList(first, "", second, "image/*", third, "video/*"), heard);
	}
}
