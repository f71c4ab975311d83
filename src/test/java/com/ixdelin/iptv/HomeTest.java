package com.ixdelin.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;

/** The home screen. */
public class HomeTest extends AppTest {
	/**
	 * The Chinese welcome body that follows the salutation line.
	 */
	private static final String CHI = "        您好，欢迎入住示例酒店，我们将竭诚为您服务！酒店为您提供温馨舒适的客房、 美味可口的特色餐饮及茶坊、棋牌等娱乐设施。 祝您入住愉快。";
	/**
	 * Monday comes first, to match DayOfWeek.getValue() from 1 to 7, so the index is value minus
	 * 1.
	 */
	private static final String[] WEEK = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };

	@Test
	public void greetsTheGuestOfTheRoomByName() {
		HomeActivity home = host.start(HomeActivity.class);
		host.runUntil(10000, () -> text(home, R.id.welcome).equals("尊敬的张伟先生:\n" + CHI));
	}

	@Test
	public void wishesAHappyBirthdayWhenTheIdSaysToday() throws Exception {
		// Today's month and day as four digits. They fill the birth-date digits of the ID number
		// that follow the year, so the guest's birthday is today.
		String today = String.format("%1$tm%1$td", new java.util.Date());
		// A rooms.txt line holds room, name, sex and ID number, joined by "--".
		useHotelDataWith("rooms.txt", "A201--王芳--女--5101041990" + today + "002X");
		HomeActivity home = host.start(HomeActivity.class);
		host.runUntil(10000, () -> text(home, R.id.welcome).startsWith("尊敬的王芳女士:\n        祝您生日快乐"));
	}

	@Test
	public void aRoomWithoutAGuestKeepsTheGeneralGreeting() {
		setRoom("999");
		HomeActivity home = host.start(HomeActivity.class);
		host.run(3000);
		assertEquals("尊敬的宾客:\n" + CHI, text(home, R.id.welcome));
	}

	@Test
	public void showsTheClockWithTheWeekday() {
		HomeActivity home = host.start(HomeActivity.class);
		host.runUntil(6000, () -> !text(home, R.id.time).isEmpty());
		// The weekday is taken in UTC+8, the zone the clock is expected to show, so the check does
		// not depend on the test machine's zone.
		String weekday = WEEK[ZonedDateTime.now(ZoneOffset.ofHours(8)).getDayOfWeek().getValue() - 1];
		// Date, time and weekday are each separated by two spaces, and the text shown becomes the
		// message of a failed assert.
		assertTrue(text(home, R.id.time), text(home, R.id.time).matches("\\d{4}-\\d\\d-\\d\\d  \\d\\d:\\d\\d:\\d\\d  " + weekday));
	}

	@Test
	public void showsTodaysWeatherWithTheIconOfItsFirstWord() throws Exception {
		StringBuilder week = new StringBuilder();
		for (String day : WEEK) {
			// Every weekday gets the same line, so the result is the same whichever day the test
			// runs.
			week.append("成都--阴转多云,6~13,北风1级,").append(day).append('\n');
		}
		useHotelDataWith("weather.txt", week.toString());
		HomeActivity home = host.start(HomeActivity.class);
		host.runUntil(10000, () -> !text(home, R.id.weather).isEmpty());
		// The weather is shown as city, range with ℃, then the sky text with a trailing space.
		assertEquals("成都  6~13℃  阴转多云 ", text(home, R.id.weather));
		// The icon is picked by the first word of the sky text, and for "阴转多云" it must be drawable
		// a2.
		assertEquals(R.drawable.a2, shadowOf(home.findViewById(R.id.weather_icon).getBackground()).getCreatedFromResId());
	}

	@Test
	public void showsTheWifiOfTheHotel() {
		HomeActivity home = host.start(HomeActivity.class);
		host.runUntil(10000, () -> text(home, R.id.WIFI).equals("WIFI：Hotel-Guest  密码：welcome2017"));
	}

	@Test
	public void hidesTheWifiLineWhenTheHotelHasNone() throws Exception {
		// A name and password of 0 mean the hotel has no WIFI, so the line is expected to be
		// hidden.
		useHotelDataWith("wifi.txt", "0--0");
		HomeActivity home = host.start(HomeActivity.class);
		host.runUntil(10000, () -> home.findViewById(R.id.WIFI).getVisibility() == View.GONE);
	}

	@Test
	public void upSwitchesTheLanguage() {
		HomeActivity home = host.start(HomeActivity.class);
		host.runUntil(10000, () -> text(home, R.id.welcome).startsWith("尊敬的张伟先生"));
		// Each up toggles the language: the first press gives English, and the second returns to
		// Chinese with the general salutation.
		press(home, KeyEvent.KEYCODE_DPAD_UP);
		host.step();
		assertEquals("Introduction", text(home, R.id.hotel_info));
		assertEquals("My information", text(home, R.id.my_service));
		assertTrue(text(home, R.id.welcome).startsWith("Dear 张伟:\n        Welcome to Example hotel"));
		press(home, KeyEvent.KEYCODE_DPAD_UP);
		host.step();
		assertEquals("酒店介绍", text(home, R.id.hotel_info));
		assertEquals("尊敬的宾客:\n" + CHI, text(home, R.id.welcome));
	}

	@Test
	public void focusOnServiceOrVodOpensItsList() {
		HomeActivity home = host.start(HomeActivity.class);
		ListView services = home.findViewById(R.id.service_list);
		ListView vod = home.findViewById(R.id.vod_list);
		home.findViewById(R.id.hotel_service).requestFocus();
		assertEquals(View.VISIBLE, services.getVisibility());
		assertEquals(View.GONE, vod.getVisibility());
		// The labels begin with a space, so the expected strings include it.
		assertEquals(" 账单查询", services.getAdapter().getItem(1));
		home.findViewById(R.id.hotel_vod).requestFocus();
		assertEquals(View.GONE, services.getVisibility());
		assertEquals(View.VISIBLE, vod.getVisibility());
		assertEquals(" 腾讯视频", vod.getAdapter().getItem(2));
		home.findViewById(R.id.hotel_info).requestFocus();
		assertEquals(View.GONE, vod.getVisibility());
	}

	@Test
	public void theBackgroundIsTheHotelsPictureOnceFetched() {
		HomeActivity home = host.start(HomeActivity.class);
		View background = home.findViewById(R.id.hotel_main);
		assertEquals(R.drawable.hotel_main, shadowOf(background.getBackground()).getCreatedFromResId());
		// The backver preference being written marks the picture fetch as done.
		host.runUntil(10000, () -> host.app.getSharedPreferences("vermsg", Context.MODE_PRIVATE).contains("backver"));
		// the hotel's picture is 320x180, the bundled one 192x108
		assertEquals(320, ((BitmapDrawable) background.getBackground()).getBitmap().getWidth());
	}

	@Test
	public void holdingDownOpensTheWifiPanelWhoseButtonShowsTheWifiTypedIn() {
		HomeActivity home = host.start(HomeActivity.class);
		View panel = home.findViewById(R.id.wifi);
		// A repeat count of 25 makes the key look held down.
		press(home, KeyEvent.KEYCODE_DPAD_DOWN, 25);
		assertEquals(View.VISIBLE, panel.getVisibility());
		((EditText) home.findViewById(R.id.wifi_name)).setText("Lobby");
		((EditText) home.findViewById(R.id.wifi_pwd)).setText("88888888");
		home.findViewById(R.id.wifi_btn).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals("WIFI：Lobby  密码：88888888", text(home, R.id.WIFI));
		// The name typed in is also kept under wifi_name in the "msg" preferences.
		assertEquals("Lobby", host.app.getSharedPreferences("msg", Context.MODE_PRIVATE).getString("wifi_name", null));
	}
}
