/*
 * Shows the current room's bill. A WebView loads a page for Tools.ROOM_NUMBER from the Tools.JGIP
 * host, and a worker thread waits one second and then queues a Volley request for the bill text.
 * The reply is split into records and fields that refill three parallel lists shared by reference
 * with a BillAdapter, and the amounts are summed into price3. Status reaches the empty-text view
 * through handler message codes. onCreate must call init first, since the logo, sizing and request
 * steps all use the views, lists and adapter it creates.
 */
package com.ixdelin.bill;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.ixdelin.iptv.GlobalData;
import com.ixdelin.iptv.HomeActivity;
import com.ixdelin.iptv.R;
import com.ixdelin.tools.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Bill extends Activity {

	TextView price2, price3, empty;
	TextView bill_title1, bill_title2;
	ListView bill_content;
	RelativeLayout bg;
	WebView web;
	private RequestQueue mQueue;
	List<String> times, items, amounts;
	BillAdapter adapter;
	private Context context;
	String result;

	private String REQUEST_URI = "/jgxt/lvyun/stb/?roomno=";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill_layout);
		// Kept so the worker thread can build the Volley queue from this activity.
		context = this;
		init();
		InitLogo();
		InitTextSize();
		web.loadUrl("http://" + Tools.JGIP + REQUEST_URI + Tools.ROOM_NUMBER + "&type=3&op=2");
		new Thread(new getBillMessage()).start();
	}

	private void InitData() {
		times = new ArrayList<String>();
		items = new ArrayList<String>();
		amounts = new ArrayList<String>();

		times.add("2013/07/25  08:05");
		times.add("2013/07/25  08:05");
		times.add("2013/07/25  08:05");

		items.add("客房费用");
		items.add("洗衣服务");
		items.add("点餐费用");

		amounts.add("150.00");
		amounts.add("15.00");
		amounts.add("23.50");
	}

	/**
	 * Created on the main thread, so each code updates the empty-text view on the UI thread: 291
	 * hides it once rows exist, 292 marks a failed request, 293 marks a reply with no records.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 291) {
				empty.setVisibility(View.GONE);
			} else if (msg.what == 292) {
				empty.setText("账单信息请求失败,请稍后再试");
			} else if (msg.what == 293) {
				empty.setText("暂无账单信息");
			}

		}
	};

	private void init() {
		bg = (RelativeLayout)findViewById(R.id.Bill_bg);
		bill_content = (ListView) findViewById(R.id.bill_content);
		bill_title1 = (TextView) findViewById(R.id.bill_title1);
		bill_title2 = (TextView) findViewById(R.id.bill_title2);
		price3 = (TextView) findViewById(R.id.price3);
		web = (WebView) findViewById(R.id.web);
		empty = (TextView) findViewById(R.id.empty);
		price2 = (TextView) findViewById(R.id.price2);

		// The adapter holds these exact list objects, so later clear and add calls on them change
		// the rows shown after notifyDataSetChanged.
		times = new ArrayList<String>();
		items = new ArrayList<String>();
		amounts = new ArrayList<String>();
		adapter = new BillAdapter(this, times, items, amounts);
		bill_content.setAdapter(adapter);

		bill_content.setOnItemSelectedListener(new select());
	}
	
	public void InitLogo(){
		File file = this.getFilesDir();
		String folder = file.getAbsolutePath();
		// createFromPath returns null when the file is missing or cannot be decoded, and that
		// selects the bundled hotel_main drawable.
		Drawable dr_main = Drawable.createFromPath(folder + "/" + "hotel_main.jpg");
		if (dr_main == null) {
			dr_main = getResources().getDrawable(R.drawable.hotel_main);
		}
		bg.setBackgroundDrawable(dr_main);
	}

	/**
	 * Sizes are raw pixels scaled by SCALE. For example, SCALE 1.5 turns 45 into 67.5 px.
	 */
	private void InitTextSize() {
		bill_title2.setTextSize(TypedValue.COMPLEX_UNIT_PX, 45 * HomeActivity.SCALE);
		ViewGroup.LayoutParams params = bill_content.getLayoutParams();
		params.height = (int) (375 * HomeActivity.SCALE);
		bill_content.setLayoutParams(params);
		price2.setHeight((int) (51 * HomeActivity.SCALE));
		price2.setPadding((int) (45 * HomeActivity.SCALE), 0, 0, 0);
		price2.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34 * HomeActivity.SCALE);
		price3.setHeight((int) (51 * HomeActivity.SCALE));
		// The cast requires price3's parent to be a LinearLayout.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) price3.getLayoutParams();
		layoutParams.setMargins((int) (780 * HomeActivity.SCALE), 0, 0, 0);
		price3.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34 * HomeActivity.SCALE);
		empty.setHeight((int) (375 * HomeActivity.SCALE));
		empty.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48 * HomeActivity.SCALE);
	}

	class select implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// Puts the selected row's top halfway down the list; in a list 375 px tall the row
			// starts 187 px from the top.
			bill_content.setSelectionFromTop(arg2, (bill_content.getHeight() / 2));
		}

		public void onNothingSelected(AdapterView<?> arg0) {

		}

	}

	class getBillMessage implements Runnable {

		@Override
		public void run() {
			try {
				// mQueue stays null until this pause ends.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mQueue = Volley.newRequestQueue(context);
			mStringRequest stringRequest = new mStringRequest("http://" + Tools.JGIP + "/jgxt/lvyun/stb/?roomno=" + Tools.ROOM_NUMBER + "&type=2",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// Volley delivers this callback on the main thread, so the lists and
							// price3 change on the UI thread; old rows are dropped before parsing.
							times.clear();
							items.clear();
							amounts.clear();
							result = response.trim();
							String[] tmpArray = result.split("##");
							// A reply with no field separator, including an empty reply, counts as
							// no bill.
							if (!result.contains("--")) {
								handler.sendEmptyMessage(293);
							} else {
								try {
									for (int i = 0; i < tmpArray.length; i++) {
										// Fields are item--?--amount--time:
										// "A--x--12.50--08:05##B--y--3.00--09:10" gives two rows
										// and shows "RMB: 15.5".
										String[] point = tmpArray[i].split("--");
										// The time is read first, so a record with fewer than four
										// fields throws before any list grows, and the three lists
										// keep the same length.
										times.add(point[3].trim());
										items.add(point[0].trim());
										amounts.add(point[2].trim());
									}
									double total  = 0;
									for (int i = 0; i < amounts.size(); i++) {
										total += Double.parseDouble(amounts.get(i));
									}
									price3.setText("RMB: " + total);
								} catch (Exception e) {
									Log.i("账单信息", "账单信息获取出错");
								}
								handler.sendEmptyMessage(291);
								adapter.notifyDataSetChanged();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							handler.sendEmptyMessage(292);
						}
					});
			mQueue.add(stringRequest);
		}

	}

	@Override
	protected void onResume() {
		GlobalData.SetCurrentContext(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The queue exists only if the request thread got past its one-second pause.
		if (mQueue != null) {
			mQueue.stop();
		}
		// onPause pauses this WebView only; pauseTimers would pause every one in the process.
		if (web != null) {
			web.clearHistory();
			web.clearCache(true);
			web.loadUrl("about:blank");
			web.freeMemory();
			web.onPause();
			web = null;
		}
		super.onDestroy();
	};
}
