/*
 * Tests MyCamera's overlay. Once home has started the service, the overlay shows mFloatLayout only
 * when /dev/video0 or /dev/video1 exists on the machine running the test. Finishing home stops the
 * service's polling thread and takes the overlay out of the window manager.
 */
package com.ixdelin.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** The camera overlay shows only while a video device is there. */
public class CameraTest extends AppTest {

	@Test
	public void theOverlayFollowsTheVideoDevice() {
		host.start(HomeActivity.class);
		host.runUntil(6000, () -> host.service(MyCamera.class) != null && host.service(MyCamera.class).mFloatLayout != null);
		// The expected state is read from the machine's own /dev, so the assertion holds both with
		// and without a device.
		boolean device = new File("/dev/video0").exists() || new File("/dev/video1").exists();
		host.run(1500);
		assertEquals(device ? View.VISIBLE : View.GONE, host.service(MyCamera.class).mFloatLayout.getVisibility());
	}

	@Test
	public void closingHomeEndsThePollingAndTheOverlay() {
		HomeActivity home = host.start(HomeActivity.class);
		host.runUntil(6000, () -> host.service(MyCamera.class) != null && host.service(MyCamera.class).mFloatLayout != null);
		View overlay = host.service(MyCamera.class).mFloatLayout;
		assertTrue(polling() && overlays().contains(overlay));
		home.finish();
		host.run(1500);
		assertFalse(polling());
		assertFalse(overlays().contains(overlay));
	}

	private static boolean polling() {
		// Polling counts as running while any live thread has a stack frame in a nested or
		// anonymous class of MyCamera, since those class names begin with "MyCamera$".
		return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.anyMatch(frame -> frame.getClassName().startsWith(MyCamera.class.getName() + "$"));
	}

	private List<View> overlays() {
		WindowManager windows = (WindowManager) host.app.getSystemService(Context.WINDOW_SERVICE);
		// Robolectric's window manager shadow lists the views that were added as windows.
		return ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
	}
}
