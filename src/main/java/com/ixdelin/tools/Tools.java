/*
 * Holds public static state for the app: quit and delay flags, paging counters, device MAC and IP,
 * server addresses keyed by application, film names and images in parallel 100-slot arrays,
 * orders, and per-category URL lists. Its helpers build the two notice URLs from the "vod" server
 * address and push the first eight film entries into FilmActivity's eight static display slots, or
 * hide those slots.
 */
package com.ixdelin.tools;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.RadioGroup;

import com.ixdelin.main.FilmActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tools {
	
	
	

	//是否退出程序
	public static boolean ISQUIT = true;
	
    //是否延缓
	public static boolean ISDELAY = false;
	
	//是否需要主界面背景图片的设置
    public static boolean needIterface =true;
    
	public static int CURRENT_TIME=0;
	
	public static int flag,times;
	public static String [] TVsortArrays =new String[10];
	
	public static int currentpage;  //当前页数
	public static int sumpage;      //总的页数
	public static String MAC;       //MAC地址
	public static String IP;  //IP地址
	public static String sum_order;
	public static int[] filmnum=new int[100];
	public static String [] filmsort;
	public static RadioGroup TVitemGroup;
	/**
	 * A public monitor object that code sharing count or threadflag can synchronize on.
	 */
	public static Object syn = new Object(); //定义需要同步的对象
	public static int count = 1;
	public static boolean threadflag = true;
	
	public static List<String> film_sort=new ArrayList<String>();
	/**
	 * film_name and film_image are parallel: index i holds one film's name and its image, both
	 * arrays with 100 slots.
	 */
	public static String [] film_name=new String[100];
	public static Bitmap[] film_image= new Bitmap[100];

	public static Bitmap bitmap,bitmap1,bitmap2,bitmap3,bitmap4,bitmap5,bitmap6,bitmap7,bitmap8;
	
	public static Map<String,Map<String,Object>> FilmMessage =new HashMap<String,Map<String,Object>>();
	
	//各种应用程序的服务器地址
	public static Map<String, String> IPList = new HashMap<String, String>();
	
	//房间号
	public static String ROOM_NUMBER = "A201";
	
	public static String JGIP="203.0.113.3";
	
	public static boolean NOTICE_FLAG=true;  //是否为系统公告 true为系统公告  false为详情公告
	//系统公告url
	public static String noticeurl() {
		// type=1 requests the system notice with num=1 for a single item; if IPList has no "vod"
		// key, string concatenation puts "null" in the host position.
		return "http://"+Tools.IPList.get("vod")+"/vod/stb/film?query=broadcast&type=1&num=1";
	}
	//详情公告url
	public static String detailnotice() {
		// Ends with "num=", so callers append the number of items; type=2 selects the detail
		// notice.
		return "http://"+Tools.IPList.get("vod")+"/vod/stb/film?query=broadcast&type=2&num=";
	}
	
	//存放订单
	public static Map<String, List<String>> order = new HashMap<String, List<String>>();
	public static List<ArrayList<String>> sumlist=new ArrayList<ArrayList<String>>();
	
	
	/**
	 * One URL list per film category, each named after its category.
	 */
	public static ArrayList<String> comedyurl=new ArrayList<String>();
	public static ArrayList<String> actionurl=new ArrayList<String>();
	public static ArrayList<String> hoturl=new ArrayList<String>();
	public static ArrayList<String> storyurl=new ArrayList<String>();
	public static ArrayList<String> suspecturl=new ArrayList<String>();
	public static ArrayList<String> thrillerurl=new ArrayList<String>();
	public static ArrayList<String> featureurl=new ArrayList<String>();
	public static ArrayList<String> cartoonurl=new ArrayList<String>();


	
	public static void resetarrays()
	{
		// Bounded by film_name.length, which equals film_image.length (100), so both arrays are
		// cleared at every index.
		for(int i=0;i<film_name.length;i++)
		{
			film_name[i]=null;
			film_image[i]=null;
		}
	}
	
	public static void resetview()
	{
		// Requires FilmActivity's static layouts to be assigned first; INVISIBLE hides each slot
		// while keeping its layout space, unlike GONE.
		FilmActivity.linear1.setVisibility(View.INVISIBLE);
		FilmActivity.linear2.setVisibility(View.INVISIBLE);
		FilmActivity.linear3.setVisibility(View.INVISIBLE);
		FilmActivity.linear4.setVisibility(View.INVISIBLE);
		FilmActivity.linear5.setVisibility(View.INVISIBLE);
		FilmActivity.linear6.setVisibility(View.INVISIBLE);
		FilmActivity.linear7.setVisibility(View.INVISIBLE);
		FilmActivity.linear8.setVisibility(View.INVISIBLE);
	}
	
	public static void setdata()
	{
		// Slot n shows index n-1 of both arrays, so only entries 0 to 7 appear; fill the arrays
		// before calling.
		FilmActivity.image1.setImageBitmap(film_image[0]);
		FilmActivity.name1.setText(film_name[0]);
		FilmActivity.image2.setImageBitmap(film_image[1]);
		FilmActivity.name2.setText(film_name[1]);
		FilmActivity.image3.setImageBitmap(film_image[2]);
		FilmActivity.name3.setText(film_name[2]);
		FilmActivity.image4.setImageBitmap(film_image[3]);
		FilmActivity.name4.setText(film_name[3]);
		FilmActivity.image5.setImageBitmap(film_image[4]);
		FilmActivity.name5.setText(film_name[4]);
		FilmActivity.image6.setImageBitmap(film_image[5]);
		FilmActivity.name6.setText(film_name[5]);
		FilmActivity.image7.setImageBitmap(film_image[6]);
		FilmActivity.name7.setText(film_name[6]);
		FilmActivity.image8.setImageBitmap(film_image[7]);
		FilmActivity.name8.setText(film_name[7]);
	}
}
