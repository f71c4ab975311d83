package com.ixdelin.iptv;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

import java.io.File;

/** Job 13: the camera overlay shows only while a video device is there. */
public class CameraTest extends AppTest {

	@Test
	public void theOverlayFollowsTheVideoDevice() {
		host.start(HomeActivity.class);
		host.runUntil(6000, () -> host.service(MyCamera.class) != null && host.service(MyCamera.class).mFloatLayout != null);
		boolean device = new File("/dev/video0").exists() || new File("/dev/video1").exists();
		host.run(1500);
		assertEquals(device ? View.VISIBLE : View.GONE, host.service(MyCamera.class).mFloatLayout.getVisibility());
	}
}
