/*
 * Application subclass that keeps a static reference to itself, set in onCreate. It also holds a
 * static slot for the Context an activity last registered as current, which GetVerTimer reads to
 * show its upgrade dialog.
 */
package com.ixdelin.iptv;

import android.app.Application;
import android.content.Context;

/**@Description 用這個透過 getApplication() 來取得 唯一(instance)
* */
public class GlobalData extends Application {

	/**
	 * Nothing in this class changes the three ignore flags, so their getters return false.
	 */
	private boolean bIgoreVideo = false;
	private boolean bIgoreLang = false;
	private boolean bIgoreHotelMain = false;
	private String version = "version.xml";
	private String lang_cn_tag = "lang_cn";
	private String videotag = "video";
	private String hotel_main_tag = "hotel_main";

	public boolean getIgoreVideo() {
		return bIgoreVideo;
	}

	public boolean getIgoreLang() {
		return bIgoreLang;
	}

	public boolean getIgoreHotelMain() {
		return bIgoreHotelMain;
	}

	public static GlobalData getInstance() {
		return instance;
	}

	private static GlobalData instance;

	/**
	 * Overwritten by each SetCurrentContext call. Nothing in this class clears it.
	 */
	private static Context cur_running_activity = null;

	public static Context GetCurrentContext() {
		return cur_running_activity;
	}

	public static void SetCurrentContext(Context ctx) {
		cur_running_activity = ctx;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("in GlobalData create ...");
		instance = this;
	}
	

}
