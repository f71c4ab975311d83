/*
 * Controls an air conditioner through the UDP client held by Main_Control. Each onResume sends a
 * status query, and replies arrive as message 0x111 at the static handler, which checks the packet
 * and writes mode, power, fan speed and temperatures into static fields and views. Clicks and
 * onKeyDown edit that state, with Main_Control.FLAG marking whether keys adjust the set
 * temperature (1) or the fan speed (2). send() packs the state into a command and queries status
 * again a second later. The fields are static so the handler, which has no fragment instance, can
 * reach them.
 */
package com.ixdelin.control;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.iptv.HomeActivity;
import com.ixdelin.iptv.R;

public class Conditioner extends Fragment implements View.OnClickListener, View.OnFocusChangeListener {

	private UDPClient client;

	public static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0x111) {
				// Byte 3 holds the flags, byte 4 the set temperature and byte 5 the current one.
				// The checksum sum is an int cut to its low 8 bits: bytes 4, 3, 2, 8, 26, 25 sum
				// to 0x44, and 0x44 ^ 0xa5 gives 0xE1 for byte 6.
				byte[] packet = msg.getData().getByteArray("data");
				// checksum: (sum of bytes 0..5) XOR 0xa5
				if (packet != null && packet.length >= 7 && packet[1] == 3 && packet[0] == 4 && packet[2] == 2 && packet[6] == (byte) ((packet[0] + packet[1] + packet[2] + packet[3] + packet[4] + packet[5]) ^ 0xa5)) {
					// bit[0] is the most significant bit, so the layout mirrors send(): bit[2]
					// mode, bit[3] power, bit[6] and bit[7] fan speed. Flags 0x11, binary
					// 00010001, mean cooling, power on and fan bits 01, giving SPEED_FLAG 1001 and
					// index 1.
					byte[] bit = getBooleanArray(packet[3]);
					if (bit[2] == 0) {
						refrigeration_icon.setVisibility(View.VISIBLE);
						Heat_icon.setVisibility(View.GONE);
					} else {
						refrigeration_icon.setVisibility(View.GONE);
						Heat_icon.setVisibility(View.VISIBLE);
					}
					// Both the shown power state and the power bit send() uses follow the reply.
					if (bit[3] == 0) {
						POWERE = "0";
						OFF = "0";
						Off.setText("开机");
					} else {
						POWERE = "1";
						OFF = "1";
						Off.setText("关机");
					}
					System.out.println("风速控制:" + bit[6] + " " + bit[7]);
					if (bit[6] == 0 && bit[7] == 0) {
						SPEED_FLAG = 1000;
						speed.setText(SPEED[SPEED_FLAG % SPEED.length]);
					}
					if (bit[6] == 0 && bit[7] == 1) {
						SPEED_FLAG = 1001;
						speed.setText(SPEED[SPEED_FLAG % SPEED.length]);
					}
					if (bit[6] == 1 && bit[7] == 0) {
						SPEED_FLAG = 1002;
						speed.setText(SPEED[SPEED_FLAG % SPEED.length]);
					}
					if (bit[6] == 1 && bit[7] == 1) {
						SPEED_FLAG = 1003;
						speed.setText(SPEED[SPEED_FLAG % SPEED.length]);
					}
					SET_TEM = packet[4];
					set_tem.setText("设定温度" + "\n" + SET_TEM + "℃");
					cur_tem.setText("当前温度" + "\n" + packet[5] + "℃");
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Main_Control.client must be set before onResume, since Initdata and send() use it
		// without a null check.
		client = Main_Control.client;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootview = inflater.inflate(R.layout.conditioner, container, false);
		title = (TextView) rootview.findViewById(R.id.title);
		ok = (TextView) rootview.findViewById(R.id.ok);
		select = (TextView) rootview.findViewById(R.id.select);
		back = (TextView) rootview.findViewById(R.id.back);
		cur_tem = (TextView) rootview.findViewById(R.id.cur_tem);
		set_tem = (CheckBox) rootview.findViewById(R.id.set_tem);
		refrigeration = (TextView) rootview.findViewById(R.id.refrigeration);
		Heat = (TextView) rootview.findViewById(R.id.Heat);
		Off = (TextView) rootview.findViewById(R.id.Off);
		refrigeration_icon = (ImageView) rootview.findViewById(R.id.refrigeration_icon);
		Heat_icon = (ImageView) rootview.findViewById(R.id.Heat_icon);
		speed = (CheckBox) rootview.findViewById(R.id.speed);

		setPX();
		setListenner();
		return rootview;
	}

	@Override
	public void onResume() {
		// Queries status each time the fragment is shown, so the views can follow the device.
		Initdata();
		super.onResume();
	}
	
	

	private void Initdata() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Status query of bytes 4, 3, 0, 0xa2, where element 2 keeps Java's default 0; it
				// is sent off the UI thread.
				byte[] data = new byte[4];
				data[0] = 0x04;
				data[1] = 0x03;
				data[3] = (byte) 0xa2;
				client.send(data);
			}
		}).start();
	}

	/**
	 * Static so the static handler can update them; each onCreateView rebinds them to the newest
	 * views.
	 */
	private static TextView title, ok, select, back, cur_tem, Heat, refrigeration, Off;
	private static CheckBox set_tem, speed;
	private static ImageView refrigeration_icon, Heat_icon;
	private static byte SET_TEM = 28;
	/**
	 * The power bit send() transmits; it starts as POWERE does, until a status reply sets both.
	 */
	private static String OFF = "1";
	private static final String[] SPEED = { "自动风", "高风速", "中风速", "低风速" };
	/**
	 * SPEED is indexed by SPEED_FLAG % 4, which stays in 0..3 only while the flag is non-negative;
	 * 1000 gives index 0, and one DOWN step gives 999, index 3.
	 */
	private static int SPEED_FLAG = 1000;
	/**
	 * MODE "0" is cooling and "1" heating; WIND_SPEED holds the two fan bits that send() packs.
	 */
	private static String MODE = "0";
	private static String POWERE = "1";
	private static String WIND_SPEED = "00";

	private void setListenner() {
		cur_tem.setOnClickListener(this);
		set_tem.setOnClickListener(this);
		refrigeration.setOnClickListener(this);
		Heat.setOnClickListener(this);
		Off.setOnClickListener(this);
		speed.setOnClickListener(this);

		cur_tem.setOnFocusChangeListener(this);
		set_tem.setOnFocusChangeListener(this);
		refrigeration.setOnFocusChangeListener(this);
		Heat.setOnFocusChangeListener(this);
		Off.setOnFocusChangeListener(this);
		speed.setOnFocusChangeListener(this);
	}

	/**
	 * Changes only local state and its label; nothing is sent until the matching view is clicked
	 * again.
	 */
	public void onKeyDown(int flag, String event) {

		switch (flag) {
		case 1:
			if (event.equals("UP")) {
				SET_TEM++;
				set_tem.setText("设定温度" + "\n" + SET_TEM + "℃");
			}
			if (event.equals("DOWN")) {
				// DOWN stops once SET_TEM is below zero, so the lowest value it reaches is -1.
				if (SET_TEM >= 0) {
					SET_TEM--;
					set_tem.setText("设定温度" + "\n" + SET_TEM + "℃");
				}
			}
			break;
		case 2:
			if (event.equals("UP")) {
				SPEED_FLAG++;
				speed.setText(SPEED[SPEED_FLAG % SPEED.length]);
			}
			if (event.equals("DOWN")) {
				SPEED_FLAG--;
				speed.setText(SPEED[SPEED_FLAG % SPEED.length]);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cur_tem:
			Main_Control.FLAG = 0;
			break;
		case R.id.set_tem:
			// The first click enters temperature editing for onKeyDown; the second leaves it and
			// sends the new value.
			if (Main_Control.FLAG == 0) {
				Main_Control.FLAG = 1;
			} else {
				Main_Control.FLAG = 0;
				send();
			}
			break;
		case R.id.refrigeration:
			Main_Control.FLAG = 0;
			MODE = "0";
			// MODE is always set, but a command is sent only when the icon shows a change of mode.
			if (refrigeration_icon.getVisibility() == View.GONE) {
				refrigeration_icon.setVisibility(View.VISIBLE);
				Heat_icon.setVisibility(View.GONE);
				send();
			}
			break;
		case R.id.Heat:
			Main_Control.FLAG = 0;
			MODE = "1";
			if (Heat_icon.getVisibility() == View.GONE) {
				Heat_icon.setVisibility(View.VISIBLE);
				refrigeration_icon.setVisibility(View.GONE);
				send();
			}
			break;
		case R.id.speed:
			if (Main_Control.FLAG == 0) {
				Main_Control.FLAG = 2;
			} else {
				Main_Control.FLAG = 0;
				// Maps the shown label back to two fan bits, the inverse of the handler's
				// decoding: SPEED[2] becomes "10".
				if (speed.getText().equals("自动风")) {
					WIND_SPEED = "00";
				} else if (speed.getText().equals("高风速")) {
					WIND_SPEED = "01";
				} else if (speed.getText().equals("中风速")) {
					WIND_SPEED = "10";
				} else if (speed.getText().equals("低风速")) {
					WIND_SPEED = "11";
				}
				send();
			}
			break;
		case R.id.Off:
			Main_Control.FLAG = 0;
			String message = "";
			if (POWERE.equals("0")) {
				message = "是否开启空调?";
			} else if (POWERE.equals("1")) {
				message = "是否关闭空调?";
			}
			new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage(message).setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// OFF asks for the opposite of the last reported power; POWERE changes only
					// when the next status reply arrives.
					if (POWERE.equals("0")) {
						OFF = "1";
					} else if (POWERE.equals("1")) {
						OFF = "0";
					}
					send();
				}
			}).setNegativeButton("否", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			}).show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Any focus move leaves editing mode, and each checkbox other than the focused view is
		// unchecked.
		if (Main_Control.FLAG != 0) {
			Main_Control.FLAG = 0;
		}
		if (hasFocus && v.getId() != R.id.set_tem) {
			set_tem.setChecked(false);
		}
		if (hasFocus && v.getId() != R.id.speed) {
			speed.setChecked(false);
		}
		if (hasFocus) {
			Animator animator = AnimatorInflater.loadAnimator(getActivity(), R.anim.scale_0_0);
			animator.setTarget(v);
			animator.start();
		} else {
			Animator animator = AnimatorInflater.loadAnimator(getActivity(), R.anim.scale_0_1);
			animator.setTarget(v);
			animator.start();
		}
	}

	public static byte[] getBooleanArray(byte b) {
		byte[] array = new byte[8];
		for (int i = 7; i >= 0; i--) {
			// Fills from the end, so array[0] ends up as the most significant bit; the
			// sign-extending shift leaves the eight bits read untouched.
			array[i] = (byte) (b & 1);
			b = (byte) (b >> 1);
		}
		return array;
	}

	public static byte decodeBinaryString(String byteStr) {
		int re, len;
		// Returns 0 for null or for a length other than 4 or 8; characters other than 0 and 1 make
		// parseInt throw.
		if (null == byteStr) {
			return 0;
		}
		len = byteStr.length();
		if (len != 4 && len != 8) {
			return 0;
		}
		if (len == 8) {// 8 bit处理
			if (byteStr.charAt(0) == '0') {// 正数
				re = Integer.parseInt(byteStr, 2);
			} else {// 负数
				// Eight bits with a leading 1 are read as two's complement: "10000001" is 129 -
				// 256 = -127.
				re = Integer.parseInt(byteStr, 2) - 256;
			}
		} else {// 4 bit处理
			re = Integer.parseInt(byteStr, 2);
		}
		return (byte) re;
	}

	private void send() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Flag byte: bits 7-6 zero, bit 5 MODE, bit 4 OFF, bits 3-2 zero, bits 1-0 fan
				// speed. MODE "1", OFF "1" and fan "10" give 00110010, 0x32.
				byte type = decodeBinaryString("00" + MODE + OFF + "00" + WIND_SPEED);
				System.out.println("test998   00" + MODE + POWERE + "00" + WIND_SPEED + "  " + SET_TEM);
				// Header 4, 3, 1, then flags, set temperature and a checksum of the sum's low 8
				// bits XOR 0xa5; with 0x32 and 26 the sum is 84 (0x54) and the checksum 0xF1.
				byte[] data = { 0x04, 0x03, 0x01, type, SET_TEM, (byte) ((0x04 + 0x03 + 0x01 + type + SET_TEM) ^ 0xa5) };
				client.send(data);
				try {
					Thread.sleep(1000);
					// The follow-up query lets the handler redraw from the device's reply.
					Initdata();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	private void setPX() {
		// Raw pixel sizes scaled by SCALE; with SCALE 1.5 the 50 px title becomes 75 px.
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 50 * HomeActivity.SCALE);
		cur_tem.setTextSize(TypedValue.COMPLEX_UNIT_PX, 45 * HomeActivity.SCALE);
		refrigeration.setTextSize(TypedValue.COMPLEX_UNIT_PX, 45 * HomeActivity.SCALE);
		Heat.setTextSize(TypedValue.COMPLEX_UNIT_PX, 45 * HomeActivity.SCALE);
		Off.setTextSize(TypedValue.COMPLEX_UNIT_PX, 45 * HomeActivity.SCALE);
		ok.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * HomeActivity.SCALE);
		select.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * HomeActivity.SCALE);
		back.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * HomeActivity.SCALE);
		set_tem.setTextSize(TypedValue.COMPLEX_UNIT_PX, 45 * HomeActivity.SCALE);
		speed.setTextSize(TypedValue.COMPLEX_UNIT_PX, 45 * HomeActivity.SCALE);
	}

}
