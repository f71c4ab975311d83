/*
 * Performs one blocking UDP exchange per send. It opens a fresh socket, sends the packet to the
 * host and port fixed at construction, and waits up to TIME_OUT milliseconds for one reply, which
 * it posts to the handlers of five control pages. Any exception, including a timeout, instead
 * posts 0x111 to Main_Control's handler to raise the error dialog. Callers run it off the main
 * thread.
 */
package com.ixdelin.control;

import android.os.Bundle;
import android.os.Message;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UDPClient {
	private String ip;
	private int server_port;
	/**
	 * Only its length is used: replies longer than 40 bytes are truncated.
	 */
	private byte[] buffer = new byte[40];
	private int TIME_OUT = 1000;

	public UDPClient(String ip, int server_port) {
		this.ip = ip;
		this.server_port = server_port;
	}

	// sends a command and forwards the reply to every control page
	public void send(byte[] data) {
		DatagramSocket dSocket = null;
		try {
			dSocket = new DatagramSocket();
			DatagramPacket send = new DatagramPacket(data, data.length,
					InetAddress.getByName(ip), server_port);
			dSocket.send(send);
			// A buffer of its own each call, so a later reply cannot overwrite one not yet read.
			DatagramPacket receive = new DatagramPacket(new byte[buffer.length], buffer.length);
			dSocket.setSoTimeout(TIME_OUT);
			dSocket.receive(receive);
			// getData returns the whole 40-byte array, so bytes past the received length stay
			// zero.
			byte[] reply = receive.getData();
			Message msg = Message.obtain();
			msg.what = 0x111;
			Bundle bun = new Bundle();
			bun.putByteArray("data", reply);
			msg.setData(bun);
			Scene.handler.sendMessage(msg);
			// Each handler gets its own Message and Bundle, since one Message can be queued only
			// once.
			Message msg2 = Message.obtain();
			msg2.what = 0x111;
			Bundle bun2 = new Bundle();
			bun2.putByteArray("data", reply);
			msg2.setData(bun2);
			Light.handler.sendMessage(msg2);
			Message msg3 = Message.obtain();
			msg3.what = 0x111;
			Bundle bun3 = new Bundle();
			bun3.putByteArray("data", reply);
			msg3.setData(bun3);
			Curtain.handler.sendMessage(msg3);
			Message msg4 = Message.obtain();
			msg4.what = 0x111;
			Bundle bun4 = new Bundle();
			bun4.putByteArray("data", reply);
			msg4.setData(bun4);
			Conditioner.handler.sendMessage(msg4);
			Message msg5 = Message.obtain();
			msg5.what = 0x111;
			Bundle bun5 = new Bundle();
			bun5.putByteArray("data", reply);
			msg5.setData(bun5);
			Hotel_Service.handler.sendMessage(msg5);
		} catch (Exception e) {
			System.out.println("--------通讯异常-------" + e.getMessage());
			Main_Control.handler.sendEmptyMessage(0x111);
		} finally {
			dSocket.close();
		}
	}
}
