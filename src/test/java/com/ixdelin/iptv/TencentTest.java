package com.ixdelin.iptv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;

/** 腾讯视频 opens the Tencent video app, or offers to install it. */
public class TencentTest extends AppTest {

	@Test
	public void opensTheAppWhenInstalled() {
		ComponentName app = new ComponentName("com.ktcp.video", "com.ktcp.video.MainActivity");
		ShadowPackageManager packages = shadowOf(host.app.getPackageManager());
		packages.addActivityIfNotPresent(app);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(app, launcher);
		chooseFromMenu(host.start(HomeActivity.class), R.id.hotel_vod, R.id.vod_list, 2);
		assertEquals(app, host.elsewhere.get(0).getComponent());
	}

	@Test
	public void otherwiseDownloadsItAndHandsItToTheInstaller() throws Exception {
		chooseFromMenu(host.start(HomeActivity.class), R.id.hotel_vod, R.id.vod_list, 2);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("腾讯视频下载", shadowOf(ask).getTitle().toString());
		assertEquals("腾讯视频不存在，下载？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.step();
		assertEquals("下载中", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		host.runUntil(10000, () -> !host.elsewhere.isEmpty());
		Intent install = host.elsewhere.get(0);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("content://com.ixdelin.iptv.fileProvider/apk/tencent.apk", install.getData().toString());
		File apk = new File(host.app.getDir("apk", Context.MODE_PRIVATE), "tencent.apk");
		assertArrayEquals(Files.readAllBytes(new File("stubs/hotel/files/iptv/apk/tencent.apk").toPath()), Files.readAllBytes(apk.toPath()));
	}
}
