/*
 * Shows the details of one title from Tools.FilmMessage, picked by the "msg" extra, and starts
 * PlayActivity for it. onCreate binds views and scales text and margins by HomeActivity.SCALE. It
 * then picks between a single play button and a grid of numbered episodes according to the title's
 * filmnum. The poster is one of eight preloaded bitmaps chosen by the "num" extra. Both launch
 * paths reuse the received intent, so its extras travel along with the added playname and number.
 */
package com.ixdelin.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixdelin.iptv.GlobalData;
import com.ixdelin.iptv.HomeActivity;
import com.ixdelin.iptv.R;
import com.ixdelin.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SitcomDetail extends Activity {
	private ImageView detail_image;
	private TextView filmname, director, main_action, film_sort, daoyan,
			leixing, jianjie, zhuyan, watch_focus;
	private Intent it;
	private SimpleAdapter adapter;
	private ArrayList<Map<String, String>> list;
	private Button play;
	private GridView part_grid;
	private LinearLayout intro_linear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.film_detail_layout1);
		it = getIntent();
		findid();
		InitData();
		// More than one episode hides the play button and keeps the grid; otherwise the grid
		// hides. If the lookup or cast throws, neither is hidden and both stay visible.
		try {
			if (Tools.FilmMessage.containsKey(it.getStringExtra("msg"))
					&& (Integer) Tools.FilmMessage.get(it.getStringExtra("msg")).get("filmnum") > 1) {
				play.setVisibility(View.GONE);
			} else {
				part_grid.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			System.out.println("判断失败 .......");
		}
		getdata();
		part_grid.setAdapter(adapter);
		// Only "1" through "8" set an image; any other value leaves whatever the layout shows.
		if (it.getStringExtra("num").equals("1")) {
			detail_image.setImageBitmap(Tools.bitmap1);
		} else if (it.getStringExtra("num").equals("2")) {
			detail_image.setImageBitmap(Tools.bitmap2);
		} else if (it.getStringExtra("num").equals("3")) {
			detail_image.setImageBitmap(Tools.bitmap3);
		} else if (it.getStringExtra("num").equals("4")) {
			detail_image.setImageBitmap(Tools.bitmap4);
		} else if (it.getStringExtra("num").equals("5")) {
			detail_image.setImageBitmap(Tools.bitmap5);
		} else if (it.getStringExtra("num").equals("6")) {
			detail_image.setImageBitmap(Tools.bitmap6);
		} else if (it.getStringExtra("num").equals("7")) {
			detail_image.setImageBitmap(Tools.bitmap7);
		} else if (it.getStringExtra("num").equals("8")) {
			detail_image.setImageBitmap(Tools.bitmap8);
		}
		filmname.setText((String) Tools.FilmMessage.get(it.getStringExtra("msg")).get("filmname"));
		director.setText((String) Tools.FilmMessage.get(it.getStringExtra("msg")).get("director"));
		main_action.setText((String) Tools.FilmMessage.get(it.getStringExtra("msg")).get("main_action"));
		film_sort.setText((String) Tools.FilmMessage.get(it.getStringExtra("msg")).get("film_sort"));
		watch_focus.setText((String) Tools.FilmMessage.get(it.getStringExtra("msg")).get("watch_focus"));
		// 点击播放
		part_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// PlayActivity looks up Tools.FilmMessage by this name, so the displayed filmname
				// must equal a key of that map; the grid position is the zero-based index into
				// play_url.
				it.setClass(SitcomDetail.this, PlayActivity.class);
				it.putExtra("playname", filmname.getText().toString());
				it.putExtra("number", position);
				startActivity(it);
			}
		});
		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				it.setClass(SitcomDetail.this, PlayActivity.class);
				it.putExtra("playname", filmname.getText().toString());
				// The single button always starts episode index 0.
				it.putExtra("number", 0);
				startActivity(it);
			}
		});
	}

	private void findid() {
		detail_image = (ImageView) findViewById(R.id.detail_image);
		filmname = (TextView) findViewById(R.id.filmname);
		director = (TextView) findViewById(R.id.director);
		main_action = (TextView) findViewById(R.id.main_action);
		film_sort = (TextView) findViewById(R.id.film_sort);
		watch_focus = (TextView) findViewById(R.id.watch_focus);
		part_grid = (GridView) findViewById(R.id.part_grid);
		play = (Button) findViewById(R.id.play);
		daoyan = (TextView) findViewById(R.id.daoyan);
		zhuyan = (TextView) findViewById(R.id.zhuyan);
		leixing = (TextView) findViewById(R.id.leixing);
		jianjie = (TextView) findViewById(R.id.jianjie);
		intro_linear = (LinearLayout) findViewById(R.id.intro_linear);
	}

	private void getdata() {
		list = new ArrayList<Map<String, String>>();

		// One grid cell per episode, so the click position matches the episode index passed to
		// PlayActivity.
		for (int i = 0; i < (Integer) Tools.FilmMessage.get(it.getStringExtra("msg")).get("filmnum"); i++) {
			Map<String, String> map = new HashMap<String, String>();
			// Numbers are padded to two digits: index 0 shows "01" and index 9 shows "10".
			if (i < 9) {
				map.put("num", "0" + (i + 1));
			} else {
				map.put("num", "" + (i + 1));
			}

			list.add(map);
		}
		adapter = new SimpleAdapter(this, list, R.layout.part_grid_layout1,
				new String[] { "num" }, new int[] { R.id.part_text });

	}

	private void InitData() {
		// Sizes are pixels scaled by HomeActivity.SCALE, for
		// example 36 at scale 1.5 gives 54 px.
		filmname.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36*HomeActivity.SCALE);
		daoyan.setTextSize(TypedValue.COMPLEX_UNIT_PX, 27*HomeActivity.SCALE);
		director.setTextSize(TypedValue.COMPLEX_UNIT_PX, 27*HomeActivity.SCALE);
		zhuyan.setTextSize(TypedValue.COMPLEX_UNIT_PX, 27*HomeActivity.SCALE);
		main_action.setTextSize(TypedValue.COMPLEX_UNIT_PX, 27*HomeActivity.SCALE);
		leixing.setTextSize(TypedValue.COMPLEX_UNIT_PX, 27*HomeActivity.SCALE);
		film_sort.setTextSize(TypedValue.COMPLEX_UNIT_PX, 27*HomeActivity.SCALE);
		jianjie.setTextSize(TypedValue.COMPLEX_UNIT_PX, 27*HomeActivity.SCALE);
		watch_focus.setTextSize(TypedValue.COMPLEX_UNIT_PX, 27*HomeActivity.SCALE);
		play.setTextSize(TypedValue.COMPLEX_UNIT_PX, 27*HomeActivity.SCALE);
		// These params are edited in place without a setLayoutParams call, so the margin takes
		// effect at the view's next layout pass.
		LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) intro_linear
				.getLayoutParams();
		layoutParams1.setMargins((int) (75*HomeActivity.SCALE), 0, 0, 0);
		LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) detail_image
				.getLayoutParams();
		layoutParams2.setMargins((int) (45*HomeActivity.SCALE),
				(int) (20*HomeActivity.SCALE), (int) (45*HomeActivity.SCALE),
				(int) (350*HomeActivity.SCALE));
		// This is the same params object whose margins were just set, so setLayoutParams applies
		// the new width and those margins together; 525 at scale 2 gives 1050 px.
		ViewGroup.LayoutParams para = detail_image.getLayoutParams();
		para.width = (int) (525*HomeActivity.SCALE);
		detail_image.setLayoutParams(para);
	}
	protected void onResume(){
		// Registers this activity as the current context each time it returns to the foreground.
		GlobalData.SetCurrentContext(this);
		super.onResume();
	}
	
}
