/*
 * Lists the vod server's categories of films or series and shows them one page of eight posters at
 * a time. onCreate binds the views to static fields and starts DownLoadFilmNum for type 1 or 2.
 * The static handler then fills the screen as worker threads report in: the category list, the
 * page label, each poster slot and the end of loading. selected starts a category: it sets the
 * shared Tools paging state, clears the arrays and views, and starts one DownLoadFilm thread per
 * poster of the first page.
 */
package com.ixdelin.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelin.iptv.R;
import com.ixdelin.tools.Tools;

/**
 * The films ("film") or series ("sitcom") of the vod server: categories on the left, pages of
 * eight posters with their names on the right.
 */
public class FilmActivity extends Activity {
	/**
	 * The eight slots of a page in display order. The handler gathers them into arrays indexed by
	 * the message codes 0 to 7.
	 */
	public static LinearLayout linear1, linear2, linear3, linear4, linear5, linear6, linear7, linear8;
	public static ImageView image1, image2, image3, image4, image5, image6, image7, image8;
	public static TextView name1, name2, name3, name4, name5, name6, name7, name8;
	public static LinearLayout bar_linear, page_linear;
	public static Button last_page, next_page;
	public static Dialog dialog;
	private static TextView page;
	private static ListView film_sort_list;
	private static Context context;

	/**
	 * 0..7: the poster of that slot arrived; 291: the page label; 292: the categories arrived; 294:
	 * every poster of the page arrived.
	 */
	@SuppressLint("HandlerLeak")
	public static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what >= 0 && msg.what < 8) {
				// A poster message carries its Bitmap under "image". The bitmap is kept in the
				// matching Tools.bitmap field and shown in its slot, the name is taken from
				// Tools.film_name at the same index, and the slot is made visible.
				Bitmap bitmap = msg.getData().getParcelable("image");
				LinearLayout[] tiles = { linear1, linear2, linear3, linear4, linear5, linear6, linear7, linear8 };
				ImageView[] images = { image1, image2, image3, image4, image5, image6, image7, image8 };
				TextView[] names = { name1, name2, name3, name4, name5, name6, name7, name8 };
				switch (msg.what) {
				case 0: Tools.bitmap1 = bitmap; break;
				case 1: Tools.bitmap2 = bitmap; break;
				case 2: Tools.bitmap3 = bitmap; break;
				case 3: Tools.bitmap4 = bitmap; break;
				case 4: Tools.bitmap5 = bitmap; break;
				case 5: Tools.bitmap6 = bitmap; break;
				case 6: Tools.bitmap7 = bitmap; break;
				case 7: Tools.bitmap8 = bitmap; break;
				}
				images[msg.what].setImageBitmap(bitmap);
				names[msg.what].setText(Tools.film_name[msg.what]);
				tiles[msg.what].setVisibility(View.VISIBLE);
			} else if (msg.what == 291) {
				// Shows the current page over the total, such as "1/3".
				page.setText(Tools.currentpage + "/" + Tools.sumpage);
			} else if (msg.what == 292) {
				// Rebuilds the category list from the names held in Tools.film_sort.
				film_sort_list.setAdapter(new MyAdapter(context, Tools.film_sort));
			} else if (msg.what == 294) {
				// Swaps the loading bar for the paging row and closes the dialog that selected
				// opened.
				bar_linear.setVisibility(View.GONE);
				page_linear.setVisibility(View.VISIBLE);
				dialog.dismiss();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		context = this;
		film_sort_list = (ListView) findViewById(R.id.film_sort_list);
		bar_linear = (LinearLayout) findViewById(R.id.bar_linear);
		page_linear = (LinearLayout) findViewById(R.id.page_linear);
		page = (TextView) findViewById(R.id.page);
		last_page = (Button) findViewById(R.id.last_page);
		next_page = (Button) findViewById(R.id.next_page);
		linear1 = (LinearLayout) findViewById(R.id.linear1);
		linear2 = (LinearLayout) findViewById(R.id.linear2);
		linear3 = (LinearLayout) findViewById(R.id.linear3);
		linear4 = (LinearLayout) findViewById(R.id.linear4);
		linear5 = (LinearLayout) findViewById(R.id.linear5);
		linear6 = (LinearLayout) findViewById(R.id.linear6);
		linear7 = (LinearLayout) findViewById(R.id.linear7);
		linear8 = (LinearLayout) findViewById(R.id.linear8);
		image1 = (ImageView) findViewById(R.id.image1);
		image2 = (ImageView) findViewById(R.id.image2);
		image3 = (ImageView) findViewById(R.id.image3);
		image4 = (ImageView) findViewById(R.id.image4);
		image5 = (ImageView) findViewById(R.id.image5);
		image6 = (ImageView) findViewById(R.id.image6);
		image7 = (ImageView) findViewById(R.id.image7);
		image8 = (ImageView) findViewById(R.id.image8);
		name1 = (TextView) findViewById(R.id.name01);
		name2 = (TextView) findViewById(R.id.name02);
		name3 = (TextView) findViewById(R.id.name03);
		name4 = (TextView) findViewById(R.id.name04);
		name5 = (TextView) findViewById(R.id.name05);
		name6 = (TextView) findViewById(R.id.name06);
		name7 = (TextView) findViewById(R.id.name07);
		name8 = (TextView) findViewById(R.id.name08);
		dialog = new ProgressDialog(this);
		((ProgressDialog) dialog).setMessage("加载中...");

		// One FilmListener handles clicks on all eight posters and on both page buttons.
		FilmListener listener = new FilmListener(this, new Intent());
		for (View v : new View[] { image1, image2, image3, image4, image5, image6, image7, image8, last_page, next_page }) {
			v.setOnClickListener(listener);
		}
		film_sort_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selected(position);
			}
		});

		// The flag extra picks the type: "film" gives tv=1, and anything else, including a missing
		// extra, gives tv=2.
		int tv = "film".equals(getIntent().getStringExtra("flag")) ? 1 : 2;
		// The count query runs on its own thread because network work may not run on the UI
		// thread.
		new Thread(new DownLoadFilmNum("http://" + Tools.IPList.get("vod") + "/vod/stb/film/?query=type&tv=" + tv, tv)).start();
	}

	/**
	 * Makes category i current and loads its first page. Called off the UI thread too, so the views
	 * change through the handler.
	 */
	public static void selected(int i) {
		// Tools.flag is 1-based, so list position 0 makes category 1 current.
		Tools.flag = i + 1;
		Tools.currentpage = 1;
		// Ceiling division by eight: 17 films give (17+7)/8 = 3 pages, 16 give 2 and 0 give 0. The
		// first page then loads min(8, n) posters, so 17 gives 8, 5 gives 5, and an empty category
		// starts no thread.
		Tools.sumpage = (Tools.filmnum[i] + 7) / 8;
		int count = Math.min(8, Tools.filmnum[i]);
		Tools.resetarrays();
		// This is posted before message 291 on the same handler, so the views are reset and the
		// dialog is up before the page label and the posters arrive.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Tools.resetview();
				bar_linear.setVisibility(View.VISIBLE);
				page_linear.setVisibility(View.GONE);
				dialog.show();
			}
		});
		handler.sendEmptyMessage(291);
		for (int k = 0; k < count; k++) {
			// Each thread gets the k-th entry of category i from Tools.sumlist, its slot k and the
			// number of posters on the page.
			new Thread(new DownLoadFilm(Tools.sumlist.get(i).get(k), k, count)).start();
		}
	}
}
