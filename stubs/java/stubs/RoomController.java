package stubs;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Arrays;

/*
 * Stand-in for the room's control box (UDP, port 2017), a device that cannot be had here. Frames
 * are 04, device (0 scene, 1 light, 2 curtain, 3 air conditioner, 4 hotel service), 0 query / 1
 * set / 2 status, data, and last a checksum: (sum of the other bytes) ^ 0xA5. It keeps the state it
 * is sent and answers every query or set with the device's status; frames with a wrong checksum
 * get no answer. Lights and curtain share one relay byte (curtain off, curtain on, then six
 * lights) and one bedside byte, as the app packs them.
 */
public class RoomController {
	private final DatagramSocket socket;
	private volatile byte scene = 0x07;
	private volatile byte relays = 0, bedside = 0x11;
	private volatile byte airType = 0x10, airSet = 26;
	private final byte roomTemperature;
	private volatile byte service = 0, service2 = 0;

	/** Listens at host:2017; the room's temperature is the one given. */
	public RoomController(String host, int roomTemperature) throws SocketException {
		this.roomTemperature = (byte) roomTemperature;
		socket = new DatagramSocket(new InetSocketAddress(host, 2017));
		Thread thread = new Thread(this::serve, "room controller");
		thread.setDaemon(true);
		thread.start();
	}

	public void stop() {
		socket.close();
	}

	private void serve() {
		byte[] buffer = new byte[64];
		while (!socket.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				byte[] reply = answer(Arrays.copyOf(packet.getData(), packet.getLength()));
				if (reply != null) {
					socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
				}
			} catch (IOException | RuntimeException e) {
				// closed, or a frame too short for its kind: no answer
			}
		}
	}

	byte[] answer(byte[] f) {
		if (f.length < 4 || f[0] != 0x04 || f[f.length - 1] != checksum(f, f.length - 1)) {
			return null;
		}
		if (f[2] == 0x01) {
			set(f);
		} else if (f[2] != 0x00) {
			return null;
		}
		switch (f[1]) {
		case 0:
			return frame(0, scene);
		case 1:
			return frame(1, relays, 0, 0, 0, 0x02, bedside);
		case 2:
			return frame(2, relays, 0, 0, 0, 0x02, bedside);
		case 3:
			return frame(3, airType, airSet, roomTemperature);
		case 4:
			return frame(4, service, service2);
		default:
			return null;
		}
	}

	private void set(byte[] f) {
		switch (f[1]) {
		case 0:
			scene = f[3];
			break;
		case 1:
		case 2:
			relays = f[3];
			bedside = f[8];
			break;
		case 3:
			airType = f[3];
			airSet = f[4];
			break;
		case 4:
			service = f[3];
			service2 = f[4];
			break;
		}
	}

	private static byte[] frame(int device, int... data) {
		byte[] f = new byte[data.length + 4];
		f[0] = 0x04;
		f[1] = (byte) device;
		f[2] = 0x02;
		for (int i = 0; i < data.length; i++) {
			f[3 + i] = (byte) data[i];
		}
		f[f.length - 1] = checksum(f, f.length - 1);
		return f;
	}

	private static byte checksum(byte[] f, int length) {
		int sum = 0;
		for (int i = 0; i < length; i++) {
			sum += f[i];
		}
		return (byte) (sum ^ 0xa5);
	}
}
