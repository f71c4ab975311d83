/*
 * Hosts the room-control screen. Five tab TextViews choose which of five reused fragments fills
 * the show frame, and a tab switches the page only when it gains focus. The screen builds the
 * shared UDPClient for the host one address above this device's IPv4 address and exposes it
 * statically to the pages. The static FLAG is a key mode that pages set and onKeyDown reads to
 * redirect remote keys, and focus on any tab resets it to 0. The static handler, fed by UDPClient
 * on failure, shows the error dialog on the static context.
 */
package com.ixdelin.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixdelin.iptv.HomeActivity;
import com.ixdelin.iptv.R;
import com.ixdelin.tools.Tools;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class Main_Control extends Activity implements View.OnClickListener,
		View.OnFocusChangeListener {
	// 1 and 2: the air conditioner page handles up/down keys
	public static int FLAG = 0;
	private FrameLayout show;
	private TextView room_no, title, scene, light, curtain, conditioner,
			hotel_service;
	private Conditioner _conditioner;
	/**
	 * Gate for the error dialog: false while one is showing, and set back to true by its button
	 * and by each onCreate.
	 */
	static boolean SHOW_DIALOG = true;
	private Light _light;
	private Scene _scene;
	private Curtain _curtain;
	private Hotel_Service _hotel_service;
	/**
	 * Scene copies this in onCreate. When address lookup or parsing fails in Initid, it keeps its
	 * earlier value, which is null on first run.
	 */
	public static UDPClient client;
	static Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_control);
		context = this;
		SHOW_DIALOG = true;
		Initid();
		setPX();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the conditioner page, up and down go to the page and back works as usual. Every other
		// key is consumed, so focus cannot leave the page.
		if (FLAG == 1 || FLAG == 2) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				_conditioner.onKeyDown(FLAG, "UP");
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				_conditioner.onKeyDown(FLAG, "DOWN");
			} else if (keyCode == KeyEvent.KEYCODE_BACK) {
				return super.onKeyDown(keyCode, event);
			}
			return true;
		}

		// Scene sets FLAG to 3 whenever one of its items gains or loses focus, and down then jumps
		// to the light tab instead of moving within the page. FLAG 4 sends down to the conditioner
		// tab the same way.
		if (FLAG == 3 && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			light.requestFocus();
			return true;
		} else if (FLAG == 4 && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			conditioner.requestFocus();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds the client first, because Scene.onCreate copies Main_Control.client and the scene
	 * page is committed at the end of this method. It then binds the tabs and creates each page
	 * once, for reuse on every tab switch.
	 */
	private void Initid() {
		Tools.IP = getLocalHostIp();
		try {
			// the control host is the address right after this device's
			client = new UDPClient(Tools.IP.split("\\.")[0] + "."
					+ Tools.IP.split("\\.")[1] + "."
					+ Tools.IP.split("\\.")[2] + "."
					+ (Integer.parseInt(Tools.IP.split("\\.")[3]) + 1), 2017);
		} catch (Exception e) {
		}
		show = (FrameLayout) findViewById(R.id.show);
		room_no = (TextView) findViewById(R.id.room_no);
		title = (TextView) findViewById(R.id.title);
		scene = (TextView) findViewById(R.id.scene);
		light = (TextView) findViewById(R.id.light);
		curtain = (TextView) findViewById(R.id.curtain);
		conditioner = (TextView) findViewById(R.id.conditioner);
		hotel_service = (TextView) findViewById(R.id.hotel_service);

		scene.setOnFocusChangeListener(this);
		light.setOnFocusChangeListener(this);
		conditioner.setOnFocusChangeListener(this);
		curtain.setOnFocusChangeListener(this);
		hotel_service.setOnFocusChangeListener(this);
		scene.setOnClickListener(this);
		light.setOnClickListener(this);
		curtain.setOnClickListener(this);
		conditioner.setOnClickListener(this);
		hotel_service.setOnClickListener(this);
		_conditioner = new Conditioner();
		_light = new Light();
		_scene = new Scene();
		_curtain = new Curtain();
		_hotel_service = new Hotel_Service();
		// The replace below shows the scene page directly, whether or not this focus request fires
		// the listener.
		scene.requestFocus();
		getFragmentManager().beginTransaction()
				.replace(R.id.show, _scene).commit();
	}

	@Override
	protected void onDestroy() {
		finish();
		super.onDestroy();
	}

	/**
	 * A click only moves focus; the highlight and page switch then happen in onFocusChange.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scene:
			scene.requestFocus();
			break;
		case R.id.light:
			light.requestFocus();
			break;

		case R.id.curtain:
			curtain.requestFocus();
			break;
		case R.id.conditioner:
			conditioner.requestFocus();
			break;
		case R.id.hotel_service:
			hotel_service.requestFocus();
			break;
		}
	}

	/**
	 * Reacts only to gaining focus. The focused tab gets the control_item colour, the other four
	 * go transparent, FLAG returns to 0, and that tab's page replaces whatever the show frame
	 * held. The same fragment instances are swapped in each time.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId() == R.id.scene && hasFocus) {
			// This leaves the key modes of the conditioner and scene pages, as every branch does.
			if (FLAG != 0)
				FLAG = 0;
			scene.setBackgroundColor(getResources().getColor(
					R.drawable.control_item));
			light.setBackgroundColor(Color.TRANSPARENT);
			conditioner.setBackgroundColor(Color.TRANSPARENT);
			curtain.setBackgroundColor(Color.TRANSPARENT);
			
			// Unlike the other branches, an exception from this commit is swallowed, so the
			// highlight still changes if the page swap fails.
			try {
				getFragmentManager().beginTransaction().replace(R.id.show, _scene)
						.commit();
			} catch (Exception e) {
			}

			hotel_service.setBackgroundColor(Color.TRANSPARENT);
		}
		if (v.getId() == R.id.light && hasFocus) {
			if (FLAG != 0)
				FLAG = 0;
			scene.setBackgroundColor(Color.TRANSPARENT);
			curtain.setBackgroundColor(Color.TRANSPARENT);
			conditioner.setBackgroundColor(Color.TRANSPARENT);
			hotel_service.setBackgroundColor(Color.TRANSPARENT);
			light.setBackgroundColor(getResources().getColor(
					R.drawable.control_item));
			getFragmentManager().beginTransaction()
					.replace(R.id.show, _light).commit();

		}
		if (v.getId() == R.id.conditioner && hasFocus) {
			if (FLAG != 0)
				FLAG = 0;
			scene.setBackgroundColor(Color.TRANSPARENT);
			light.setBackgroundColor(Color.TRANSPARENT);
			curtain.setBackgroundColor(Color.TRANSPARENT);
			conditioner.setBackgroundColor(getResources().getColor(
					R.drawable.control_item));
			hotel_service.setBackgroundColor(Color.TRANSPARENT);
			getFragmentManager().beginTransaction()
					.replace(R.id.show, _conditioner).commit();
		}
		if (v.getId() == R.id.curtain && hasFocus) {
			FLAG = 0;
			scene.setBackgroundColor(Color.TRANSPARENT);
			light.setBackgroundColor(Color.TRANSPARENT);
			curtain.setBackgroundColor(getResources().getColor(
					R.drawable.control_item));
			conditioner.setBackgroundColor(Color.TRANSPARENT);
			hotel_service.setBackgroundColor(Color.TRANSPARENT);
			getFragmentManager().beginTransaction()
					.replace(R.id.show, _curtain).commit();
		}
		if (v.getId() == R.id.hotel_service && hasFocus) {
			FLAG = 0;
			scene.setBackgroundColor(Color.TRANSPARENT);
			light.setBackgroundColor(Color.TRANSPARENT);
			curtain.setBackgroundColor(Color.TRANSPARENT);
			conditioner.setBackgroundColor(Color.TRANSPARENT);
			hotel_service.setBackgroundColor(getResources().getColor(
					R.drawable.control_item));
			getFragmentManager()
					.beginTransaction()
					.replace(R.id.show, _hotel_service)
					.commit();
		}
	}

	/**
	 * Within each interface, stops at the first address that is neither IPv6 nor 127.0.0.1. The
	 * break leaves only the inner loop, so a match on a later interface replaces an earlier one.
	 * Returns null when nothing qualifies or when SocketException is thrown.
	 */
	public String getLocalHostIp() {
		String ipaddress = null;
		try {
			Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces();
			// 遍历所用的网络接口
			while (en.hasMoreElements()) {
				// 得到每一个网络接口绑定的所有ip
				NetworkInterface nif = en.nextElement();
				Enumeration<InetAddress> inet = nif.getInetAddresses();
				// 遍历每一个接口绑定的所有ip
				while (inet.hasMoreElements()) {
					InetAddress ip = inet.nextElement();
					if (!(ip instanceof Inet6Address)) {
						String local = ip.getHostAddress();
						if (!"127.0.0.1".equals(local)) {
							ipaddress = ip.getHostAddress();
							break;
						}
					}
				}
			}
		} catch (SocketException ex) {
			Log.i("yao", "SocketException");
			ex.printStackTrace();
		}
		return ipaddress;
	}

	private void setPX() {
		// Pixels, scaled by HomeActivity.SCALE. For example, 72 * 1.5 = 108 px.
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 72 * HomeActivity.SCALE);
		scene.setTextSize(TypedValue.COMPLEX_UNIT_PX, 54 * HomeActivity.SCALE);
		light.setTextSize(TypedValue.COMPLEX_UNIT_PX, 54 * HomeActivity.SCALE);
		conditioner.setTextSize(TypedValue.COMPLEX_UNIT_PX, 54 * HomeActivity.SCALE);
		curtain.setTextSize(TypedValue.COMPLEX_UNIT_PX, 54 * HomeActivity.SCALE);
		hotel_service.setTextSize(TypedValue.COMPLEX_UNIT_PX, 54 * HomeActivity.SCALE);
		room_no.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * HomeActivity.SCALE);
		// The room label joins the hotel name, the room number and a fixed suffix.
		room_no.setText(HomeActivity.HOTEL_NAME + Tools.ROOM_NUMBER + "号房");
	}
	
	// shows a single communication error dialog at a time
	public static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// UDPClient sends 0x111 when a send or reply fails. SHOW_DIALOG is cleared before
			// showing, so further failures are ignored until the OK button sets it back; the
			// dialog is not cancelable, so only that button does this. If building or showing
			// throws, the flag stays false until the next onCreate.
			if (msg.what == 0x111) {
				if (SHOW_DIALOG == true) {
					SHOW_DIALOG = false;
					try {
						new AlertDialog.Builder(context)
								.setTitle("提示")
								.setCancelable(false)
								.setMessage("通讯异常,请稍后再试!")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										SHOW_DIALOG = true;
									}

								}).show();
					} catch (Exception e) {
					}
				}
			}
		}
	};

	private static AlertDialog alert;
}
