/*
 * Tests the start-up path. A boot broadcast leads through CheckConnect to the home menu and its
 * six labels, and does so also after the screen goes off and on. A video file in the private
 * "video" directory makes the welcome video play first and hand over to CheckConnect when it
 * completes. Any other broadcast sent to LauncherBroadcastReceiver starts nothing and only toasts
 * its action.
 */
package com.ixdelin.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The box boots into the welcome video, the check-connect picture and the home screen. */
public class BootTest extends AppTest {

	@Test
	public void bootCompletedLeadsToTheHomeMenu() {
		host.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// No intro.mp4 exists here, so the welcome screen moves on at once and CheckConnect is
		// already on top.
		assertTrue(host.top() instanceof CheckConnect);
		host.runUntil(10000, () -> host.top() instanceof HomeActivity);
		String[] labels = { "酒店介绍", "电视节目", "点播节目", "酒店服务", "客房控制", "我的信息" };
		int[] ids = { R.id.hotel_info, R.id.hotel_live_tv, R.id.hotel_vod, R.id.hotel_service, R.id.control, R.id.my_service };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(labels[i], text(host.top(), ids[i]));
		}
	}

	@Test
	public void theHotelPictureGoesOnToHomeAfterTheScreenWasOff() {
		host.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		host.screenOffAndOn();
		host.runUntil(10000, () -> host.top() instanceof HomeActivity);
	}

	@Test
	public void theWelcomeVideoPlaysFirstWhenThereIsOne() throws Exception {
		File video = new File(host.app.getDir("video", Context.MODE_PRIVATE), "intro.mp4");
		// An empty file is enough: the test only needs exists() to be true.
		new FileOutputStream(video).close();
		host.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		WelcomeVideoActivity welcome = (WelcomeVideoActivity) host.top();
		VideoView view = welcome.findViewById(R.id.play_logo);
		assertEquals(video.getAbsolutePath(), shadowOf(view).getVideoPath());
		// The completion listener is called by hand, and host.step lets the resulting start of
		// CheckConnect run.
		shadowOf(view).getOnCompletionListener().onCompletion(null);
		host.step();
		assertTrue(host.top() instanceof CheckConnect);
	}

	@Test
	public void anotherBroadcastOnlyShowsItsAction() {
		host.broadcast(new Intent(Intent.ACTION_POWER_CONNECTED).setClass(host.app, LauncherBroadcastReceiver.class));
		assertNull(host.top());
		assertEquals(Intent.ACTION_POWER_CONNECTED, ShadowToast.getTextOfLatestToast());
	}
}
