package stubs;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/*
 * The start (stubs/start): the hotel server and room controller stand-ins, then the app in its
 * host, Robolectric, on a 1920x1080 screen, from the box's boot: BOOT_COMPLETED, then each
 * activity and service the app asks for, for start.seconds seconds. A PNG of each screen reached
 * goes to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class Start {

	@Test
	public void start() throws Exception {
		HotelServer hotel = new HotelServer(new File("stubs/hotel")).useAsProxy();
		RoomController controller = new RoomController("127.0.0.3", 24);
		System.out.println("hotel server stand-in at 127.0.0.1:" + hotel.port() + ", room controller stand-in at 127.0.0.3:2017");
		Host host = new Host().saveScreensTo(new File("target/screens"));
		host.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		host.run(1000L * Long.parseLong(System.getProperty("start.seconds", "30")));
		host.finish();
		controller.stop();
		hotel.stop();
	}
}
