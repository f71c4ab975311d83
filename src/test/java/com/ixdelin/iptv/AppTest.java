package com.ixdelin.iptv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelin.service.DownloadPic01;
import com.ixdelin.service.DownloadPic02;
import com.ixdelin.service.DownloadPic03;
import com.ixdelin.service.DownloadPic04;
import com.ixdelin.service.DownloadPic05;
import com.ixdelin.service.DownloadPic06;
import com.ixdelin.service.DownloadPic07;
import com.ixdelin.service.DownloadPic08;
import com.ixdelin.service.DownloadPic09;
import com.ixdelin.service.DownloadPic10;
import com.ixdelin.tools.Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import stubs.HotelServer;
import stubs.Host;

/**
 * The jobs run as the box runs them: the hotel server stand-in (its data in stubs/hotel) behind the
 * JVM's proxy setting, and the host starting what the app asks for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected HotelServer hotel;
	protected Host host;

	@Before
	public void startStandIns() throws Exception {
		Tools.ROOM_NUMBER = "A201";
		// a new start of the box: no download of an earlier test is still under way
		DownloadPic01.isDownloadPic01 = DownloadPic02.isDownloadPic02 = DownloadPic03.isDownloadPic03 = false;
		DownloadPic04.isDownloadPic04 = DownloadPic05.isDownloadPic05 = DownloadPic06.isDownloadPic06 = false;
		DownloadPic07.isDownloadPic07 = DownloadPic08.isDownloadPic08 = DownloadPic09.isDownloadPic09 = false;
		DownloadPic10.isDownloadPic10 = false;
		hotel = new HotelServer(new File("stubs/hotel")).useAsProxy();
		host = new Host();
	}

	@After
	public void stopStandIns() {
		host.close();
		hotel.stop();
	}

	/** Serves a copy of the stand-in's data with files written anew: name, content, name, content... */
	protected void useHotelDataWith(String... files) throws IOException {
		Path copy = Files.createTempDirectory("hotel");
		Path from = new File("stubs/hotel").toPath();
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				Files.copy(path, copy.resolve(from.relativize(path).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		for (int i = 0; i < files.length; i += 2) {
			Files.write(copy.resolve(files[i]), files[i + 1].getBytes(StandardCharsets.UTF_8));
		}
		hotel.stop();
		hotel = new HotelServer(copy.toFile()).useAsProxy();
	}

	/** The room number set on this box, as the room panel of "my information" keeps it. */
	protected void setRoom(String room) {
		host.app.getSharedPreferences("ROOMNUM", Context.MODE_PRIVATE).edit().putString("num", room).commit();
	}

	/** The home screen, once its version check has fetched what the server lists. */
	protected HomeActivity homeAfterVersionCheck() {
		HomeActivity home = host.start(HomeActivity.class);
		host.runUntil(15000, () -> "7".equals(host.app.getSharedPreferences("vermsg", Context.MODE_PRIVATE).getString("prgver", ""))
				&& "5".equals(host.app.getSharedPreferences("vermsg", Context.MODE_PRIVATE).getString("server_ipver", "")));
		return home;
	}

	/** Focus on a home menu, then OK on a row of the list it opens. */
	protected void chooseFromMenu(HomeActivity home, int menu, int list, int row) {
		home.findViewById(menu).requestFocus();
		ListView rows = home.findViewById(list);
		shadowOf(rows).populateItems();
		rows.performItemClick(rows.getChildAt(row), row, row);
		host.step();
	}

	protected static void press(Activity activity, int keyCode) {
		press(activity, keyCode, 0);
	}

	protected static void press(Activity activity, int keyCode, int repeat) {
		activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, repeat));
		activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, keyCode, 0));
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
