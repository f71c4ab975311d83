/*
 * Runs the app's video-on-demand screens end to end under Robolectric and checks what each one
 * shows. Each test opens the film list (row 0) or the series list (row 1) from the home menu and
 * waits for the first page. It then checks categories, paging, the details screen, the stream URL
 * handed to the player, the offer to resume, and what happens when the server stops. The current
 * screen is read through host.top(). A click that starts or finishes an activity is followed by
 * host.step() before that read, so the new activity is on top.
 */
package com.ixdelin.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.VideoView;

import com.ixdelin.main.FilmActivity;
import com.ixdelin.main.PlayActivity;
import com.ixdelin.main.SitcomDetail;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Films and series from the VOD server. */
public class VodTest extends AppTest {
	/**
	 * The two arrays are parallel: index i holds the name label and the tile container of the i-th
	 * of the eight slots on a page.
	 */
	private static final int[] NAMES = { R.id.name01, R.id.name02, R.id.name03, R.id.name04, R.id.name05, R.id.name06, R.id.name07, R.id.name08 };
	private static final int[] TILES = { R.id.linear1, R.id.linear2, R.id.linear3, R.id.linear4, R.id.linear5, R.id.linear6, R.id.linear7, R.id.linear8 };

	/** 电影 (row 0) or 电视剧 (row 1) from the home screen, once its first page is there. */
	private FilmActivity open(int row) {
		chooseFromMenu(homeAfterVersionCheck(), R.id.hotel_vod, R.id.vod_list, row);
		// Waits for the menu's intent to bring FilmActivity on top, then waits for its first page
		// to load before the cast.
		host.runUntil(10000, () -> host.top() instanceof FilmActivity);
		FilmActivity films = (FilmActivity) host.top();
		pageLoaded(films);
		return films;
	}

	private void pageLoaded(FilmActivity films) {
		// The pager row becoming visible is taken as the sign that a page is filled, so each
		// paging step below waits on it before reading labels.
		host.runUntil(10000, () -> films.findViewById(R.id.page_linear).getVisibility() == View.VISIBLE);
	}

	/**
	 * Counts the filled slots: the first category has ten films, so page 1 shows 8 and page 2
	 * shows 2, as the first test asserts.
	 */
	private int shownTiles(FilmActivity films) {
		int shown = 0;
		for (int tile : TILES) {
			shown += films.findViewById(tile).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return shown;
	}

	private VideoView playsIn(PlayActivity play) {
		return play.findViewById(R.id.player);
	}

	/** The first film of the first page, played from its details. */
	private PlayActivity playTheFirstFilm() {
		// Clicks the first poster of the first page. Each step lets the started activity come on
		// top before the next click is made on host.top().
		open(0).findViewById(R.id.image1).performClick();
		host.step();
		host.top().findViewById(R.id.play).performClick();
		host.step();
		return (PlayActivity) host.top();
	}

	private String stream(String url) {
		return "http://127.0.0.1:" + hotel.port() + "/iptv/" + url + "/play.m3u8";
	}

	@Test
	public void filmsComeInCategoriesAndPagesOfEight() {
		FilmActivity films = open(0);
		ListView categories = films.findViewById(R.id.film_sort_list);
		// Populating the items creates the row views, so getChildAt can reach them.
		shadowOf(categories).populateItems();
		assertEquals(2, categories.getCount());
		assertEquals("动作片", text(categories.getChildAt(0).findViewById(R.id.text)));
		// The label reads as current page/total pages.
		assertEquals("1/2", text(films, R.id.page));
		assertEquals(8, shownTiles(films));
		assertEquals("烈火追击", text(films, NAMES[0]));
		assertEquals("沙漠突围", text(films, NAMES[7]));

		films.findViewById(R.id.next_page).performClick();
		pageLoaded(films);
		assertEquals("2/2", text(films, R.id.page));
		assertEquals(2, shownTiles(films));
		assertEquals("终极对决", text(films, NAMES[1]));

		// As the asserts show, last_page goes back from the second page to the first.
		films.findViewById(R.id.last_page).performClick();
		pageLoaded(films);
		assertEquals("1/2", text(films, R.id.page));
		assertEquals("烈火追击", text(films, NAMES[0]));

		categories.performItemClick(categories.getChildAt(1), 1, 1);
		// The pager row is still visible from the earlier page, so pageLoaded alone would pass at
		// once. The test first waits for the first name to change.
		host.runUntil(10000, () -> text(films, NAMES[0]).equals("欢乐一家人"));
		pageLoaded(films);
		assertEquals("1/1", text(films, R.id.page));
		assertEquals(2, shownTiles(films));
	}

	@Test
	public void aFilmsPosterOpensItsDetailsWhosePlayButtonPlaysIt() {
		FilmActivity films = open(0);
		films.findViewById(R.id.image3).performClick();
		host.step();
		SitcomDetail detail = (SitcomDetail) host.top();
		assertEquals("边境线", text(detail, R.id.filmname));
		assertEquals("张华", text(detail, R.id.director));
		assertEquals("孙磊,周敏", text(detail, R.id.main_action));
		assertEquals("动作片", text(detail, R.id.film_sort));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.play).getVisibility());
		// A film has no episodes, so Play is shown and the episode grid is hidden. A series, in
		// the next test, is the other way round.
		assertEquals(View.GONE, detail.findViewById(R.id.part_grid).getVisibility());
		detail.findViewById(R.id.play).performClick();
		host.step();
		PlayActivity play = (PlayActivity) host.top();
		assertEquals(stream("film/a03"), shadowOf(playsIn(play)).getVideoURIString());
		assertEquals(ShadowVideoView.START, shadowOf(playsIn(play)).getCurrentVideoState());
	}

	@Test
	public void aSeriesPlaysItsEpisodesInTurnThenCloses() {
		FilmActivity series = open(1);
		series.findViewById(R.id.image1).performClick();
		host.step();
		SitcomDetail detail = (SitcomDetail) host.top();
		GridView episodes = detail.findViewById(R.id.part_grid);
		assertEquals(View.GONE, detail.findViewById(R.id.play).getVisibility());
		assertEquals(3, episodes.getAdapter().getCount());
		// Position 1 is the second of the three episodes, so the stream is s01e02.
		episodes.performItemClick(null, 1, 1);
		host.step();
		PlayActivity play = (PlayActivity) host.top();
		assertEquals(stream("tv/s01e02"), shadowOf(playsIn(play)).getVideoURIString());
		// Calling the completion listener directly stands for the end of a stream. The first call
		// moves on to the third episode. The call after the third episode ends the player, and the
		// step pops it.
		shadowOf(playsIn(play)).getOnCompletionListener().onCompletion(null);
		assertEquals(stream("tv/s01e03"), shadowOf(playsIn(play)).getVideoURIString());
		shadowOf(playsIn(play)).getOnCompletionListener().onCompletion(null);
		host.step();
		assertTrue(host.top() instanceof SitcomDetail);
	}

	@Test
	public void theLastPositionIsOfferedBack() {
		// The position is set to 30 000 ms before Back, so playing the same film again offers that
		// position. The positive button seeks there and keeps playing.
		playsIn(playTheFirstFilm()).seekTo(30000);
		press(host.top(), KeyEvent.KEYCODE_BACK);
		host.step();
		assertTrue(host.top() instanceof SitcomDetail);

		host.top().findViewById(R.id.play).performClick();
		host.step();
		PlayActivity play = (PlayActivity) host.top();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否回到上次播放位置？", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.step();
		assertEquals(30000, playsIn(play).getCurrentPosition());
		assertEquals(ShadowVideoView.START, shadowOf(playsIn(play)).getCurrentVideoState());
	}

	@Test
	public void leavingThePlayerStopsItsPositionUpdates() {
		PlayActivity play = playTheFirstFilm();
		// Preparing starts the position label's updates, and 1.5 s lets one show. The activity
		// object is kept after Back takes it off the stack. A later seek and 2.5 s must leave its
		// label unchanged.
		shadowOf(playsIn(play)).getOnPreparedListener().onPrepared(null);
		host.run(1500);
		String shown = text(play, R.id.start);
		press(play, KeyEvent.KEYCODE_BACK);
		host.step();
		playsIn(play).seekTo(30000);
		host.run(2500);
		assertEquals(shown, text(play, R.id.start));
	}

	/** On the box a thread that ends on an exception ends the app. */
	@Test
	public void aPageWhoseFilmsCannotBeFetchedEndsNoThread() {
		// The handler runs on the thread that died while the test reads the list, hence a
		// thread-safe list. An empty list means no thread ended on an exception.
		List<Throwable> died = new CopyOnWriteArrayList<>();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> died.add(e));
		FilmActivity films = open(0);
		// The server stops only after the first page has loaded, so the failing request is the
		// next page's.
		hotel.stop();
		films.findViewById(R.id.next_page).performClick();
		host.run(3000);
		assertEquals(List.of(), died);
	}

	@Test
	public void aVodServerDownIsSaid() {
		HomeActivity home = homeAfterVersionCheck();
		// Stopping the server before the menu choice makes the very first request fail. The app
		// must then show the toast and stay on HomeActivity.
		hotel.stop();
		chooseFromMenu(home, R.id.hotel_vod, R.id.vod_list, 0);
		host.runUntil(10000, () -> "点播服务器连接失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(host.top() instanceof HomeActivity);
	}
}
