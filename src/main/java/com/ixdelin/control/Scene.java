/*
 * Shows five focusable scene items, each with a check icon, and keeps the icons in step with the
 * room controller over UDP. Clicks toggle icons, and three of the items also send a five-byte
 * command on a new thread through the client copied from Main_Control in onCreate. Each resume
 * sends a four-byte query. Replies come back through the static handler, which checks the header
 * and checksum and then shows the icon the reply names. Focus changes set Main_Control.FLAG to 3,
 * so the activity's down key jumps to the light tab, and play a scale animation on the item.
 */
package com.ixdelin.control;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.iptv.HomeActivity;
import com.ixdelin.iptv.R;

public class Scene extends Fragment implements View.OnClickListener, View.OnFocusChangeListener {
	private TextView lighting, normal, sleep, read, huike, title, select, back,
			ok;
	private ImageView lighting_icon;
	/**
	 * Static so the static handler can reach them. They point at the views of the most recently
	 * created page view. The lighting icon is an instance field, and replies never touch it.
	 */
	private static ImageView normal_icon, sleep_icon, read_icon,
			huike_icon;
	private UDPClient client;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		client = Main_Control.client;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootview = inflater.inflate(R.layout.scene_layout, container,
				false);
		title = (TextView) rootview.findViewById(R.id.title);
		ok = (TextView) rootview.findViewById(R.id.ok);
		select = (TextView) rootview.findViewById(R.id.select);
		back = (TextView) rootview.findViewById(R.id.back);

		lighting = (TextView) rootview.findViewById(R.id.lighting);
		normal = (TextView) rootview.findViewById(R.id.normal);
		sleep = (TextView) rootview.findViewById(R.id.sleep);
		read = (TextView) rootview.findViewById(R.id.read);
		huike = (TextView) rootview.findViewById(R.id.huike);

		lighting_icon = (ImageView) rootview.findViewById(R.id.lighting_icon);
		normal_icon = (ImageView) rootview.findViewById(R.id.normal_icon);
		sleep_icon = (ImageView) rootview.findViewById(R.id.sleep_icon);
		read_icon = (ImageView) rootview.findViewById(R.id.read_icon);
		huike_icon = (ImageView) rootview.findViewById(R.id.huike_icon);

		setPX();

		setListenner();

		return rootview;
	}

	/**
	 * Runs on every resume, including each time the tab swaps this page back in, so the icons are
	 * refreshed from the controller's reply.
	 */
	@Override
	public void onResume() {
		Initdata();
		super.onResume();
	}

	// asks the controller for the current scene
	private void Initdata() {
		// Network I/O runs on its own thread because send blocks up to a second for the reply and
		// Android rejects network calls on the main thread. The last byte uses the same checksum
		// as the commands: 0x04 + 0 + 0 + 0 = 0x04, and 0x04 ^ 0xa5 = 0xa1.
		new Thread(new Runnable() {
			public void run() {
				byte[] tag = new byte[4];
				tag[0] = 0x04;
				tag[3] = (byte) 0xa1;
				client.send(tag);
			}
		}).start();
	}

	private void setListenner() {
		lighting.setOnClickListener(this);
		normal.setOnClickListener(this);
		sleep.setOnClickListener(this);
		read.setOnClickListener(this);
		huike.setOnClickListener(this);

		lighting.setOnFocusChangeListener(this);
		normal.setOnFocusChangeListener(this);
		sleep.setOnFocusChangeListener(this);
		read.setOnFocusChangeListener(this);
		huike.setOnFocusChangeListener(this);
	}

	/**
	 * Lighting and normal only change icons and send nothing. When lighting's icon is shown, a
	 * click clears every icon, while normal never touches the lighting icon. Sleep, read and huike
	 * each toggle: showing one hides the other three of normal, sleep, read and huike and sends
	 * its own code in byte 3, and hiding it sends the same 0x07 packet for all three.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lighting:
			if (lighting_icon.getVisibility() == View.VISIBLE) {
				lighting_icon.setVisibility(View.GONE);
				normal_icon.setVisibility(View.GONE);
				sleep_icon.setVisibility(View.GONE);
				read_icon.setVisibility(View.GONE);
				huike_icon.setVisibility(View.GONE);
			} else {
				lighting_icon.setVisibility(View.VISIBLE);
				normal_icon.setVisibility(View.GONE);
				sleep_icon.setVisibility(View.GONE);
				read_icon.setVisibility(View.GONE);
				huike_icon.setVisibility(View.GONE);
			}
			break;
		case R.id.normal:
			if (normal_icon.getVisibility() == View.VISIBLE) {
				normal_icon.setVisibility(View.GONE);

			} else {
				normal_icon.setVisibility(View.VISIBLE);
				sleep_icon.setVisibility(View.GONE);
				read_icon.setVisibility(View.GONE);
				huike_icon.setVisibility(View.GONE);
			}
			break;
		case R.id.sleep:
			if (sleep_icon.getVisibility() == View.VISIBLE) {
				sleep_icon.setVisibility(View.GONE);
				new Thread(new Runnable() {
					public void run() {
						// Byte 4 is (byte 0 + byte 1 + byte 2 + byte 3) ^ 0xa5. Here 0x04 + 0 +
						// 0x01 + 0x07 = 0x0c, and 0x0c ^ 0xa5 = 0xa9.
						byte[] tag = new byte[5];
						tag[0] = 0x04;
						tag[2] = 0x01;
						tag[3] = 0x07;
						tag[4] = (byte) 0xa9;
						client.send(tag);
					}
				}).start();
			} else {
				sleep_icon.setVisibility(View.VISIBLE);
				normal_icon.setVisibility(View.GONE);
				read_icon.setVisibility(View.GONE);
				huike_icon.setVisibility(View.GONE);
				new Thread(new Runnable() {
					public void run() {
						// Same layout with 0x06 in byte 3: the sum is 0x0b, and 0x0b ^ 0xa5 =
						// 0xae.
						byte[] tag = new byte[5];
						tag[0] = 0x04;
						tag[2] = 0x01;
						tag[3] = 0x06;
						tag[4] = (byte) 0xae;
						client.send(tag);
					}
				}).start();
			}
			break;
		case R.id.read:
			if (read_icon.getVisibility() == View.VISIBLE) {
				read_icon.setVisibility(View.GONE);
				new Thread(new Runnable() {
					public void run() {
						byte[] tag = new byte[5];
						tag[0] = 0x04;
						tag[2] = 0x01;
						tag[3] = 0x07;
						tag[4] = (byte) 0xa9;
						client.send(tag);
					}
				}).start();
			} else {
				read_icon.setVisibility(View.VISIBLE);
				normal_icon.setVisibility(View.GONE);
				sleep_icon.setVisibility(View.GONE);
				huike_icon.setVisibility(View.GONE);
				new Thread(new Runnable() {
					public void run() {
						byte[] tag = new byte[5];
						tag[0] = 0x04;
						tag[2] = 0x01;
						tag[3] = 0x04;
						tag[4] = (byte) 0xac;
						client.send(tag);
					}
				}).start();
			}
			break;
		case R.id.huike:
			if (huike_icon.getVisibility() == View.VISIBLE) {
				huike_icon.setVisibility(View.GONE);
				new Thread(new Runnable() {
					public void run() {
						byte[] tag = new byte[5];
						tag[0] = 0x04;
						tag[2] = 0x01;
						tag[3] = 0x07;
						tag[4] = (byte) 0xa9;
						client.send(tag);
					}
				}).start();
			} else {
				huike_icon.setVisibility(View.VISIBLE);
				normal_icon.setVisibility(View.GONE);
				sleep_icon.setVisibility(View.GONE);
				read_icon.setVisibility(View.GONE);
				new Thread(new Runnable() {
					public void run() {
						byte[] tag = new byte[5];
						tag[0] = 0x04;
						tag[2] = 0x01;
						tag[3] = 0x05;
						tag[4] = (byte) 0xaf;
						client.send(tag);
					}
				}).start();
			}
			break;
		}
	}

	public static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// UDPClient posts every reply here from its worker thread, so the icon changes run on
			// this handler's looper thread. The payload is the client's whole receive buffer, and
			// only its first five bytes are read.
			if (msg.what == 0x111) {
				byte[] data = msg.getData().getByteArray("data");
				// Addition binds tighter than ^, so the four bytes are summed first. For a reply
				// of 0x04, 0x00, 0x02, 0x05 the sum is 0x0b, so byte 4 must be 0x0b ^ 0xa5 = 0xae.
				for (int i = 0; i < 5; i++) {
					// the last byte is the checksum of the first four
					if (data[0] == 0x04
							&& data[2] == 0x02
							&& data[4] == (byte) (data[0] + data[1] + data[2]
									+ data[3] ^ 0xa5)) {
						// Only replies with byte 1 equal to 0 are acted on. Byte 3 picks the icon
						// to show (0x04 read, 0x05 huike, 0x06 sleep), the same codes the clicks
						// send, and any other value changes nothing.
						if (data[1] == 0) {
							switch (data[3]) {
							case 0x04:
								sleep_icon.setVisibility(View.GONE);
								normal_icon.setVisibility(View.GONE);
								read_icon.setVisibility(View.VISIBLE);
								huike_icon.setVisibility(View.GONE);
								break;
							case 0x05:
								sleep_icon.setVisibility(View.GONE);
								normal_icon.setVisibility(View.GONE);
								read_icon.setVisibility(View.GONE);
								huike_icon.setVisibility(View.VISIBLE);
								break;
							case 0x06:
								sleep_icon.setVisibility(View.VISIBLE);
								normal_icon.setVisibility(View.GONE);
								read_icon.setVisibility(View.GONE);
								huike_icon.setVisibility(View.GONE);
								break;
							}
							
						}
					}

				}
			}

		}
	};

	/**
	 * Runs on both gaining and losing focus, so FLAG becomes 3 either way, and a tab that takes
	 * focus afterwards resets it to 0. Gaining focus plays scale_0_0 on the item, and losing it
	 * plays scale_0_1.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		Main_Control.FLAG = 3;
		if (hasFocus) {
			Animator mAnimator = AnimatorInflater.loadAnimator(getActivity(),
					R.anim.scale_0_0);
			mAnimator.setTarget(v);
			mAnimator.start();
		} else {
			Animator mAnimator = AnimatorInflater.loadAnimator(getActivity(),
					R.anim.scale_0_1);
			mAnimator.setTarget(v);
			mAnimator.start();
		}
	}
	
	/**
	 * Sizes are in pixels scaled by HomeActivity.SCALE, as on the activity; for example, the items
	 * get 45 * 1.5 = 67.5 px.
	 */
	private void setPX() {
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 50 * HomeActivity.SCALE);
		ok.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * HomeActivity.SCALE);
		select.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * HomeActivity.SCALE);
		back.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * HomeActivity.SCALE);
		lighting.setTextSize(TypedValue.COMPLEX_UNIT_PX, 45 * HomeActivity.SCALE);
		normal.setTextSize(TypedValue.COMPLEX_UNIT_PX, 45 * HomeActivity.SCALE);
		sleep.setTextSize(TypedValue.COMPLEX_UNIT_PX, 45 * HomeActivity.SCALE);
		read.setTextSize(TypedValue.COMPLEX_UNIT_PX, 45 * HomeActivity.SCALE);
		huike.setTextSize(TypedValue.COMPLEX_UNIT_PX, 45 * HomeActivity.SCALE);
	}
}
