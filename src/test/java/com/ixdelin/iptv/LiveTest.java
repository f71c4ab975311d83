package com.ixdelin.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** Live TV from the programme list. */
public class LiveTest extends AppTest {
	private final List<MediaPlayer> players = new ArrayList<>();

	@Before
	public void everyStreamPlays() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	/** Live TV from the home menu, its screen ready. */
	private Live watch(HomeActivity home) {
		home.findViewById(R.id.hotel_live_tv).performClick();
		host.step();
		Live live = (Live) host.top();
		SurfaceView screen = live.findViewById(R.id.live);
		for (SurfaceHolder.Callback callback : shadowOf(screen).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(screen.getHolder());
		}
		host.step();
		return live;
	}

	private boolean plays(String url) {
		MediaPlayer player = players.get(players.size() - 1);
		return DataSource.toDataSource(url).equals(shadowOf(player).getDataSource()) && player.isPlaying();
	}

	/** The latest channel banner; the downloads' progress toasts may have come since. */
	private String banner() {
		List<Toast> toasts = shadowOf(host.app).getShownToasts();
		for (int i = toasts.size() - 1; i >= 0; i--) {
			View view = toasts.get(i).getView();
			if (view != null && view.findViewById(R.id.chn_show) != null) {
				return ((TextView) view.findViewById(R.id.chn_show)).getText().toString();
			}
		}
		return null;
	}

	@Test
	public void listsTheProgrammesAndPlaysTheFirst() {
		Live live = watch(homeAfterVersionCheck());
		ListView list = live.findViewById(R.id.channel_list);
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("01    CCTV-1综合", list.getAdapter().getItem(0));
		assertEquals("04    四川卫视", list.getAdapter().getItem(3));
		assertTrue(plays("http://203.0.113.1/live/cctv1/play.m3u8"));
		assertEquals("1\nCCTV-1综合", banner());
	}

	@Test
	public void digitsPickAChannel() {
		Live live = watch(homeAfterVersionCheck());
		press(live, KeyEvent.KEYCODE_3);
		assertEquals("3\nCCTV-5体育", banner());
		host.runUntil(6000, () -> plays("http://203.0.113.1/live/cctv3/play.m3u8"));
		press(live, KeyEvent.KEYCODE_9);
		assertEquals("无此频道!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void upAndDownStepThroughTheChannelsAndWrap() {
		Live live = watch(homeAfterVersionCheck());
		press(live, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals("5\n湖南卫视", banner());
		host.runUntil(6000, () -> plays("http://203.0.113.1/live/cctv5/play.m3u8"));
		press(live, KeyEvent.KEYCODE_DPAD_UP);
		assertEquals("1\nCCTV-1综合", banner());
		host.runUntil(6000, () -> plays("http://203.0.113.1/live/cctv1/play.m3u8"));
	}

	@Test
	public void okShowsTheListWhoseChannelsPlayWhenChosen() {
		Live live = watch(homeAfterVersionCheck());
		press(live, KeyEvent.KEYCODE_DPAD_CENTER);
		host.run(1500);
		assertEquals(View.VISIBLE, live.findViewById(R.id.linear).getVisibility());
		ListView list = live.findViewById(R.id.channel_list);
		list.performItemClick(null, 3, 3);
		host.runUntil(6000, () -> plays("http://203.0.113.1/live/cctv4/play.m3u8"));
		assertEquals("4\n四川卫视", banner());
	}

	@Test
	public void anAlarmReplaysTheChannel() {
		watch(homeAfterVersionCheck());
		int before = players.size();
		host.broadcast(new Intent(host.app, AlarmReceiver.class));
		assertEquals(before + 1, players.size());
		host.runUntil(6000, () -> plays("http://203.0.113.1/live/cctv1/play.m3u8"));
	}

	@Test
	public void withoutProgrammesATestChannelPlaysFromTheStreamServer() throws Exception {
		useHotelDataWith("channels.txt", "");
		HomeActivity home = host.start(HomeActivity.class);
		host.runUntil(10000, () -> GetVerTimer.PRG.isEmpty()
				&& host.app.getSharedPreferences("vermsg", Context.MODE_PRIVATE).contains("server_ipver"));
		Live live = watch(home);
		assertEquals("test", ((ListView) live.findViewById(R.id.channel_list)).getAdapter().getItem(0));
		assertTrue(plays("http://127.0.0.1:" + hotel.port() + "/live/iptv001.m3u8"));
	}
}
