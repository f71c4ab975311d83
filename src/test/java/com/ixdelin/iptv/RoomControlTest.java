package com.ixdelin.iptv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.ixdelin.control.Main_Control;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import stubs.RoomController;

/**
 * Room control (客房控制) with the room controller stand-in at 127.0.0.3:2017, this box
 * being 127.0.0.2. The test reads and sets the controller's state over its own protocol. The
 * pages keep their state across screens, so the tests run in name order, the one that needs a
 * page that never had an answer first.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RoomControlTest extends AppTest {
	private RoomController controller;
	private Main_Control control;

	@Before
	public void startController() throws Exception {
		controller = new RoomController("127.0.0.3", 24);
	}

	@After
	public void stopController() {
		controller.stop();
	}

	/** Sends a frame, the checksum added, and returns the controller's answer. */
	private static byte[] frame(int... bytes) throws IOException {
		byte[] f = new byte[bytes.length + 1];
		int sum = 0;
		for (int i = 0; i < bytes.length; i++) {
			f[i] = (byte) bytes[i];
			sum += f[i];
		}
		f[bytes.length] = (byte) (sum ^ 0xa5);
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.send(new DatagramPacket(f, f.length, InetAddress.getByName("127.0.0.3"), 2017));
			socket.setSoTimeout(1000);
			DatagramPacket reply = new DatagramPacket(new byte[40], 40);
			socket.receive(reply);
			return Arrays.copyOf(reply.getData(), reply.getLength());
		}
	}

	/** The controller's status byte at index i of the device's status frame. */
	private static int status(int device, int i) throws IOException {
		return frame(4, device, 0)[i] & 0xff;
	}

	/** Runs until the condition holds, then a little on, so that the reply in flight lands too. */
	private void until(BooleanSupplier condition) {
		host.runUntil(10000, condition);
		host.run(300);
	}

	private boolean statusIs(int device, int i, int value) {
		return statusIs(device, i, 0xff, value);
	}

	/** Whether the bits of the mask in the status byte are the value's. */
	private boolean statusIs(int device, int i, int mask, int value) {
		try {
			return (status(device, i) & mask) == value;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private boolean shown(int id) {
		return control.findViewById(id) != null && control.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private void open() {
		host.start(HomeActivity.class).findViewById(R.id.control).performClick();
		host.step();
		control = (Main_Control) host.top();
	}

	private void page(int tab) {
		control.findViewById(tab).requestFocus();
		host.step();
	}

	@Test
	public void aModeChosenBeforeAnyAnswerKeepsTheAirConditionerOn() throws Exception {
		controller.stop();
		open();
		page(R.id.conditioner);
		host.runUntil(6000, () -> errors() == 1);
		host.run(1200);
		controller = new RoomController("127.0.0.3", 24);
		control.findViewById(R.id.Heat).performClick();
		until(() -> statusIs(3, 3, 0x30));
	}

	/** The device closed the curtain: the page shows it closed, and 关 then sends no 开. */
	@Test
	public void aCurtainClosedAtTheDeviceIsNotOpenedByTheNextSend() throws Exception {
		open();
		page(R.id.curtain);
		control.findViewById(R.id.curtain_on).performClick();
		until(() -> statusIs(2, 3, 0x40) && shown(R.id.curtain_on_icon));
		frame(4, 2, 1, 0x80, 0, 0, 0, 2, 0x11);
		page(R.id.scene);
		page(R.id.curtain);
		until(() -> shown(R.id.curtain_off_icon) && !shown(R.id.curtain_on_icon));
		control.findViewById(R.id.curtain_off).performClick();
		until(() -> statusIs(2, 3, 0xc0, 0x00) && !shown(R.id.curtain_off_icon));
	}

	@Test
	public void scenesAreSentAndTheirIconFollowsTheController() throws Exception {
		open();
		assertEquals("示例酒店A201号房", text(control, R.id.room_no));
		control.findViewById(R.id.sleep).performClick();
		until(() -> statusIs(0, 3, 0x06));
		assertEquals(true, shown(R.id.sleep_icon));
		control.findViewById(R.id.read).performClick();
		until(() -> statusIs(0, 3, 0x04) && shown(R.id.read_icon) && !shown(R.id.sleep_icon));
		control.findViewById(R.id.huike).performClick();
		until(() -> statusIs(0, 3, 0x05) && shown(R.id.huike_icon) && !shown(R.id.read_icon));
		control.findViewById(R.id.huike).performClick();
		until(() -> statusIs(0, 3, 0x07) && !shown(R.id.huike_icon));
		control.findViewById(R.id.normal).performClick();
		control.findViewById(R.id.lighting).performClick();
		assertEquals(true, shown(R.id.lighting_icon));
		host.run(1200);
		assertEquals(0x07, status(0, 3));
	}

	@Test
	public void eachPageShowsWhatTheControllerReports() throws Exception {
		frame(4, 0, 1, 0x05);
		frame(4, 1, 1, 0b01100001, 0, 0, 0, 2, 0x01);
		frame(4, 3, 1, 0x31, 22);
		frame(4, 4, 1, 0b00010100, 0);
		open();
		until(() -> shown(R.id.huike_icon));
		page(R.id.light);
		until(() -> shown(R.id.zoulang_icon) && shown(R.id.wall_icon) && shown(R.id.left_icon));
		assertEquals(false, shown(R.id.right_icon) || shown(R.id.top_icon) || shown(R.id.night_icon));
		page(R.id.curtain);
		until(() -> shown(R.id.curtain_on_icon));
		assertEquals(false, shown(R.id.curtain_off_icon));
		page(R.id.conditioner);
		until(() -> text(control, R.id.cur_tem).equals("当前温度\n24℃"));
		assertEquals("设定温度\n22℃", text(control, R.id.set_tem));
		assertEquals("高风速", text(control, R.id.speed));
		assertEquals("关机", text(control, R.id.Off));
		assertEquals(true, shown(R.id.Heat_icon));
		page(R.id.hotel_service);
		until(() -> shown(R.id.clean_icon) && shown(R.id.not_disturb_icon));
		assertEquals(false, shown(R.id.service_icon) || shown(R.id.checkout_icon));
	}

	/** The curtain's two bits go along in the light frame as the curtain page last had them. */
	@Test
	public void lightsSwitchOneByOneOrAllAtOnce() throws Exception {
		open();
		page(R.id.light);
		control.findViewById(R.id.zoulang).performClick();
		until(() -> statusIs(1, 3, 0x3f, 0x01) && shown(R.id.zoulang_icon));
		control.findViewById(R.id.right_light).performClick();
		until(() -> statusIs(1, 8, 0x10) && shown(R.id.right_icon));
		control.findViewById(R.id.Light_on).performClick();
		until(() -> statusIs(1, 3, 0x3f, 0x3f) && statusIs(1, 8, 0x00));
		control.findViewById(R.id.Light_off).performClick();
		until(() -> statusIs(1, 3, 0x3f, 0x00) && statusIs(1, 8, 0x11) && !shown(R.id.wall_icon));
	}

	@Test
	public void theCurtainOpensAndCloses() throws Exception {
		open();
		page(R.id.curtain);
		control.findViewById(R.id.curtain_on).performClick();
		until(() -> statusIs(2, 3, 0x40) && shown(R.id.curtain_on_icon));
		control.findViewById(R.id.curtain_off).performClick();
		until(() -> statusIs(2, 3, 0x80) && shown(R.id.curtain_off_icon) && !shown(R.id.curtain_on_icon));
	}

	@Test
	public void theAirConditionerTakesModePowerTemperatureAndFanSpeed() throws Exception {
		open();
		page(R.id.conditioner);
		until(() -> text(control, R.id.cur_tem).equals("当前温度\n24℃"));
		control.findViewById(R.id.Heat).performClick();
		until(() -> statusIs(3, 3, 0x30) && shown(R.id.Heat_icon));

		control.findViewById(R.id.Off).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否关闭空调?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> statusIs(3, 3, 0x20) && text(control, R.id.Off).equals("开机"));

		View temperature = control.findViewById(R.id.set_tem);
		temperature.requestFocus();
		temperature.performClick();
		press(control, KeyEvent.KEYCODE_DPAD_UP);
		press(control, KeyEvent.KEYCODE_DPAD_UP);
		press(control, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals("设定温度\n27℃", text(control, R.id.set_tem));
		temperature.performClick();
		until(() -> statusIs(3, 4, 27));

		View speed = control.findViewById(R.id.speed);
		speed.requestFocus();
		speed.performClick();
		press(control, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals("低风速", text(control, R.id.speed));
		speed.performClick();
		until(() -> statusIs(3, 3, 0x23));
	}

	@Test
	public void hotelServiceFlagsAreSent() throws Exception {
		open();
		page(R.id.hotel_service);
		host.run(1200);
		control.findViewById(R.id.service).performClick();
		until(() -> statusIs(4, 3, 0x02) && shown(R.id.service_icon));
		control.findViewById(R.id.clean).performClick();
		until(() -> statusIs(4, 3, 0x06));
		control.findViewById(R.id.checkout).performClick();
		until(() -> statusIs(4, 3, 0x0e));
		control.findViewById(R.id.not_disturb).performClick();
		until(() -> statusIs(4, 3, 0x1e) && shown(R.id.not_disturb_icon));
		control.findViewById(R.id.service).performClick();
		until(() -> statusIs(4, 3, 0x1c) && !shown(R.id.service_icon));
	}

	@Test
	public void withoutAnAnswerOneDialogSaysSoUntilItsOk() {
		controller.stop();
		open();
		host.runUntil(6000, () -> errors() == 1);
		control.findViewById(R.id.sleep).performClick();
		host.run(1500);
		assertEquals(1, errors());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.step();
		control.findViewById(R.id.read).performClick();
		host.runUntil(6000, () -> errors() == 2);
	}

	private static int errors() {
		int count = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && "通讯异常,请稍后再试!".equals(shadowOf((AlertDialog) dialog).getMessage().toString())) {
				count++;
			}
		}
		return count;
	}
}
