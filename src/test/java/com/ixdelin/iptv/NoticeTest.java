package com.ixdelin.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

/** The notices for this room and time scroll across the top of the screen. */
public class NoticeTest extends AppTest {

	/** The notice line in its window at the top of the screen, if one is there. */
	private MarqueeText shownNotice() {
		WindowManager windows = (WindowManager) host.app.getSystemService(Context.WINDOW_SERVICE);
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
			if (view instanceof ViewGroup && ((ViewGroup) view).getChildAt(0) instanceof MarqueeText) {
				return (MarqueeText) ((ViewGroup) view).getChildAt(0);
			}
		}
		return null;
	}

	@Test
	public void theNoticeForThisRoomScrollsItsTimesThenGoesAndNoOtherShows() {
		setRoom("302");
		host.start(HomeActivity.class);
		host.runUntil(10000, () -> shownNotice() != null);
		assertEquals("三楼客人请注意：早餐时间为7:00至10:00，地点二楼餐厅。", text(shownNotice()));
		assertEquals(1, OsdService.saveOsd.size());
		assertTrue(MarqueeText.isRun);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(2, MarqueeText.m);
		assertFalse(MarqueeText.isRun);
		assertNull(shownNotice());
		assertTrue(OsdService.saveOsd.isEmpty());

		host.run(5000);
		assertNull(shownNotice());
	}

	@Test
	public void aRoomNumberWithLettersGetsTheNoticesForEveryRoom() throws Exception {
		useHotelDataWith("notices.txt", "300--399--三楼客人请注意。--1--0--0--0--0--1\n0--0--欢迎入住。--1--0--0--0--0--4\n");
		host.start(HomeActivity.class);
		host.runUntil(10000, () -> shownNotice() != null);
		assertEquals("欢迎入住。", text(shownNotice()));
	}
}
