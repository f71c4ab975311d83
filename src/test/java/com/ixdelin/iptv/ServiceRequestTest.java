package com.ixdelin.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

/** Cleaning and checkout requests from 酒店服务. */
public class ServiceRequestTest extends AppTest {
	private HomeActivity home;

	/** 清洁服务 (row 2) or 快速退房 (row 3), answered with the button given. */
	private void request(int row, int button, String question) {
		home = host.start(HomeActivity.class);
		chooseFromMenu(home, R.id.hotel_service, R.id.service_list, row);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(question, shadowOf(confirm).getMessage().toString());
		confirm.getButton(button).performClick();
		host.step();
	}

	private String loaded() {
		return shadowOf((WebView) home.findViewById(R.id.web)).getLastLoadedUrl();
	}

	/** The WebView's part: it fetches what it was told to load. */
	private void webViewFetches(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			in.readAllBytes();
		}
	}

	/** The dialog that follows the confirmation, shown with no thread of the app left in a looper. */
	private String answer() {
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		host.runUntil(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			List<String> frames = Arrays.stream(stack).map(frame -> frame.getClassName() + "." + frame.getMethodName()).toList();
			assertFalse(frames.contains("android.os.Looper.loop") && frames.stream().anyMatch(frame -> frame.startsWith("com.ixdelin.")));
		}
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void aCleaningRequestThatReachedTheHotelSucceeds() throws Exception {
		request(2, DialogInterface.BUTTON_POSITIVE, "是否发送打扫房间请求?");
		assertEquals("http://203.0.113.3/jgxt/lvyun/stb/?roomno=A201&type=11&op=2", loaded());
		webViewFetches(loaded());
		assertEquals("清洁房间请求成功,请耐心等待", answer());
	}

	@Test
	public void aCheckoutRequestThatReachedTheHotelSucceeds() throws Exception {
		request(3, DialogInterface.BUTTON_POSITIVE, "是否发送退房请求?");
		assertEquals("http://203.0.113.3/jgxt/lvyun/stb/?roomno=A201&type=11&op=1", loaded());
		webViewFetches(loaded());
		assertEquals("退房请求成功", answer());
	}

	@Test
	public void aRequestThatNeverReachedTheHotelFails() {
		request(2, DialogInterface.BUTTON_POSITIVE, "是否发送打扫房间请求?");
		assertEquals("清洁房间请求发送失败,请稍后再试", answer());
	}

	@Test
	public void cancelSendsNothing() {
		request(3, DialogInterface.BUTTON_NEGATIVE, "是否发送退房请求?");
		host.run(1500);
		assertNull(loaded());
	}
}
