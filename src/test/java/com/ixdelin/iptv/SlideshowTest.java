package com.ixdelin.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** The hotel's slideshows. Slides 1, 2 and 3 of a folder are 160, 176 and 192 wide. */
public class SlideshowTest extends AppTest {

	private static int shownWidth(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
	}

	private IntroActivity introAfterTheSlidesCame() {
		HomeActivity home = host.start(HomeActivity.class);
		host.runUntil(15000, () -> host.app.getSharedPreferences("vermsg", Context.MODE_PRIVATE).contains("pic01ver"));
		String music = new File(host.app.getFilesDir(), "01/music.mp3").getPath();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music), new ShadowMediaPlayer.MediaInfo(60000, 0));
		home.findViewById(R.id.hotel_info).performClick();
		host.step();
		return (IntroActivity) host.top();
	}

	@Test
	public void hotelIntroShowsItsSlidesEveryThreeSecondsToLoopedMusic() {
		IntroActivity intro = introAfterTheSlidesCame();
		ImageView slide = intro.findViewById(R.id.hotel_intro);
		assertEquals(160, shownWidth(slide));
		host.runUntil(4500, () -> shownWidth(slide) == 176);
		assertEquals(DataSource.toDataSource(new File(host.app.getFilesDir(), "01/music.mp3").getPath()), shadowOf(intro.player).getDataSource());
		assertTrue(intro.player.isLooping());
		assertTrue(intro.player.isPlaying());
	}

	@Test
	public void okSwitchesToManualModeWhereLeftAndRightStepAndWrap() {
		IntroActivity intro = introAfterTheSlidesCame();
		ImageView slide = intro.findViewById(R.id.hotel_intro);
		press(intro, KeyEvent.KEYCODE_DPAD_CENTER);
		host.step();
		assertEquals("键切换图片", text(intro, R.id.intro_tips3));
		while (shownWidth(slide) != 160) {
			press(intro, KeyEvent.KEYCODE_DPAD_LEFT);
			host.step();
		}
		press(intro, KeyEvent.KEYCODE_DPAD_LEFT);
		host.step();
		assertEquals(192, shownWidth(slide));
		press(intro, KeyEvent.KEYCODE_DPAD_RIGHT);
		host.step();
		assertEquals(160, shownWidth(slide));
		press(intro, KeyEvent.KEYCODE_DPAD_RIGHT);
		host.step();
		assertEquals(176, shownWidth(slide));
		host.run(3500);
		assertEquals(176, shownWidth(slide));
		press(intro, KeyEvent.KEYCODE_DPAD_CENTER);
		host.step();
		assertEquals("键退出幻灯片播放", text(intro, R.id.intro_tips3));
	}

	@Test
	public void anEmptyFolderShowsNothing() {
		HomeActivity home = host.start(HomeActivity.class);
		chooseFromMenu(home, R.id.hotel_service, R.id.service_list, 0);
		IntroActivity around = (IntroActivity) host.top();
		host.run(500);
		assertNull(((ImageView) around.findViewById(R.id.hotel_intro)).getDrawable());
	}

	@Test
	public void aroundShowsThePicturesOfItsFolder() throws Exception {
		File folder = new File(host.app.getFilesDir(), "around");
		folder.mkdirs();
		Files.copy(new File("stubs/hotel/files/dbase/2017/0901002/02/2.jpg").toPath(), new File(folder, "lake.jpg").toPath(), StandardCopyOption.REPLACE_EXISTING);
		AroundActivity around = host.start(AroundActivity.class);
		host.step();
		assertEquals(176, shownWidth(around.findViewById(R.id.around)));
	}
}
