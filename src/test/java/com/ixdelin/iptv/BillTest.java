/*
 * Tests the bill screen reached through the second row of the hotel-service list. The tests cover
 * the URL it loads, the rows and total it shows from the server's data, the message for a room
 * without a bill and for a server that doesn't answer, the end of its Volley threads when it
 * closes, and that it stays closed while Tools.needIterface is false.
 */
package com.ixdelin.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.ixdelin.bill.Bill;
import com.ixdelin.tools.Tools;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The room's bill, from 酒店服务 → 账单查询. */
public class BillTest extends AppTest {

	/**
	 * Row 1 of the service list is the bill entry, and host.top returns the activity that the
	 * click started.
	 */
	private Bill openBill() {
		chooseFromMenu(host.start(HomeActivity.class), R.id.hotel_service, R.id.service_list, 1);
		return (Bill) host.top();
	}

	@Test
	public void showsTheRowsAndTheTotalOfTheRoomsBill() {
		Bill bill = openBill();
		assertEquals("http://203.0.113.3/jgxt/lvyun/stb/?roomno=A201&type=3&op=2", shadowOf((WebView) bill.findViewById(R.id.web)).getLastLoadedUrl());
		// The empty label turning GONE is the sign that the reply has been shown.
		host.runUntil(10000, () -> bill.findViewById(R.id.empty).getVisibility() == View.GONE);
		ListView rows = bill.findViewById(R.id.bill_content);
		shadowOf(rows).populateItems();
		assertEquals(3, rows.getCount());
		View second = rows.getChildAt(1);
		assertEquals("2026/12/16 20:30", text(second.findViewById(R.id.b1)));
		assertEquals("洗衣服务", text(second.findViewById(R.id.b2)));
		assertEquals("25.00", text(second.findViewById(R.id.b3)));
		assertEquals("RMB: 469.5", text(bill, R.id.price3));
	}

	@Test
	public void leavingTheBillEndsItsRequestThreads() {
		HomeActivity home = host.start(HomeActivity.class);
		// Volley's dispatcher threads are counted before the bill opens, so the test expects the
		// count to return to that baseline rather than to zero.
		long before = volleyThreads();
		chooseFromMenu(home, R.id.hotel_service, R.id.service_list, 1);
		Bill bill = (Bill) host.top();
		host.runUntil(10000, () -> bill.findViewById(R.id.empty).getVisibility() == View.GONE);
		bill.finish();
		host.runUntil(5000, () -> volleyThreads() == before);
	}

	private static long volleyThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher || t instanceof CacheDispatcher).count();
	}

	@Test
	public void aRoomWithoutABillIsTold() {
		setRoom("999");
		Bill bill = openBill();
		host.runUntil(10000, () -> text(bill, R.id.empty).equals("暂无账单信息"));
	}

	@Test
	public void aServerDownIsTold() {
		// With the server stopped before the bill opens, the request fails and the error text is
		// shown instead.
		hotel.stop();
		Bill bill = openBill();
		host.runUntil(10000, () -> text(bill, R.id.empty).equals("账单信息请求失败,请稍后再试"));
	}

	@Test
	public void withoutTheHotelInterfaceTheBillIsNotOpen() {
		// The flag is static, so it is restored in finally to keep later tests in the same JVM
		// unaffected.
		Tools.needIterface = false;
		try {
			HomeActivity home = host.start(HomeActivity.class);
			chooseFromMenu(home, R.id.hotel_service, R.id.service_list, 1);
			assertEquals("暂未开通", ShadowToast.getTextOfLatestToast());
			// The home screen stays on top, and only a toast answers the click.
			assertTrue(host.top() == home);
		} finally {
			Tools.needIterface = true;
		}
	}
}
