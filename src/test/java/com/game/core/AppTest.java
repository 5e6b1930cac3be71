/*
 * Base for the end-to-end tests: each test starts the real Activity, advances the main looper in
 * 30 ms frames, and injects touches, keys and real UDP and TCP traffic. Network threads run in
 * real time, so waitFor mixes looper frames with short sleeps and fails the test if its condition
 * never holds. stopNetwork closes every socket the app may have opened, so the fixed ports are
 * free for the next test.
 */
package com.game.core;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.game.scene.MainScreen;
import app.game.scene.RoomScreen;
import app.net.server.GameListener;
import app.net.server.Packet;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts GameBean as a user does and drives it with frames, touches and keys. Tests run inside
 * .ci/run's network namespace, whose own address is LAN.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h752dp-land-mdpi")
public abstract class AppTest {
	public static final String LAN = "10.77.0.1";

	public GameBean app;

	public void start() {
		// setup() carries the Activity through to visible, so the view is laid out and its
		// onSizeChanged posts the first frame.
		app = Robolectric.buildActivity(GameBean.class).setup().get();
	}

	public void frames(int n) {
		// Advancing the looper's clock by n frame lengths runs that many of GameView's reposted
		// frames, plus any other messages due by then.
		shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(n * GameView.FRAME_MILLIS));
	}

	/** Frames go on, with real time for the network threads, until the condition holds. */
	public void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 400 rounds, about 4 s of real sleep and 12 s of app time, before the assert
		// below fails.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			frames(1);
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	public void waitForScene(Class<?> scene) throws InterruptedException {
		// nextScene 0 means the switch has happened; the 30 extra frames give the new scene 900 ms
		// of app time before the test acts on it.
		waitFor(() -> scene.isInstance(app.currentScene) && app.nextScene == 0);
		frames(30);
	}

	public void toMain() throws InterruptedException {
		start();
		waitForScene(MainScreen.class);
	}

	public void toLobby() throws InterruptedException {
		toMain();
		// Taps are in view pixels; the mdpi 1280x752dp qualifiers keep them close to layout units.
		tap(600, 500);
		waitForScene(RoomScreen.class);
	}

	/** The game view that GameBean shows. */
	public View view() {
		// GameBean passes its GameView to setContentView, so the view is the content frame's only
		// child.
		return ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0);
	}

	public void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		// Two frames let the scene react to the release before the caller checks.
		frames(2);
	}

	public void key(int... keyCodes) {
		for (int keyCode : keyCodes) {
			// The down event reaches GameBean.onKeyDown, and the up event goes to the Activity's
			// default handling.
			app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
			app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
			frames(2);
		}
	}

	/** A host's announcement as the lobby hears it: a server hello broadcast on UDP 19913. */
	public void announce(String name, int color, InetAddress broadcast) throws Exception {
		Packet hello = lib.util.bytes.ByteCodec.createPacket(Packet.PACK_SERVER_HELLO);
		hello.name = name;
		hello.extra = color;
		udp(hello, broadcast);
	}

	/** A socket on UDP 19913 beside the app's, as another device on the LAN has. */
	public MulticastSocket lan() throws IOException {
		// MulticastSocket turns on address reuse before binding, so it can share 19913 with the
		// app. The 5 s timeout makes a silent app fail the test instead of hanging it.
		MulticastSocket socket = new MulticastSocket(19913);
		socket.setSoTimeout(5000);
		return socket;
	}

	/** Waits on such a socket for the packet with this id. */
	public Packet hear(MulticastSocket socket, int id) throws IOException {
		// The buffer is reused, and packets with other ids on the port are skipped until the
		// wanted one arrives.
		byte[] buf = new byte[1000];
		Packet packet = new Packet();
		do {
			socket.receive(new DatagramPacket(buf, buf.length));
			packet.fromBytes(buf);
		} while (packet.id != id);
		return packet;
	}

	public void udp(Packet packet, InetAddress to) throws Exception {
		byte[] bytes = packet.toBytes();
		try (java.net.DatagramSocket socket = new java.net.DatagramSocket()) {
			// Sending to a broadcast address needs the broadcast option on the socket.
			socket.setBroadcast(true);
			socket.send(new DatagramPacket(bytes, bytes.length, to, 19913));
		}
	}

	/** One packet to a session server on TCP 9913, as PendingSender sends it. */
	public void tcp(Packet packet) throws Exception {
		// A new connection per packet, closed after the flush, so the end of the stream follows
		// the packet.
		try (Socket socket = new Socket(LAN, 9913)) {
			OutputStream out = socket.getOutputStream();
			out.write(packet.toBytes());
			out.flush();
		}
	}

	/**
	 * The other device's end of TCP 9913. In one process every packet to 9913 reaches this app's
	 * own server: those with sourceId fromPeer come from the test's device and go on to the scene,
	 * the others are what the app sent to that device, kept in sent.
	 */
	public static class Peer implements GameListener {
		public final GameListener scene;
		public final int fromPeer;
		public final List<Packet> sent = new CopyOnWriteArrayList<>();

		public Peer(GameListener scene, int fromPeer) {
			this.scene = scene;
			this.fromPeer = fromPeer;
		}

		public boolean got(int id) {
			return sent.stream().anyMatch(p -> p.id == id);
		}

		@Override
		public void onPacket(Packet packet, int slot) {
			// Anything not stamped with the test device's sourceId is the app talking to that
			// device, so it is kept for got() and not passed to the scene.
			if (packet.sourceId == fromPeer) scene.onPacket(packet, slot);
			else sent.add(packet);
		}

		@Override
		public void onState(int state) {
			scene.onState(state);
		}
	}

	@After
	public void stopNetwork() throws Exception {
		// A test that never called start has nothing to close.
		if (app == null) return;
		app.socketServer.stop();
		// Closing the sockets as well as setting the stop flags wakes threads blocked in accept or
		// receive, freeing ports 9913 and 19913.
		if (app.tcpServer.serverSocket != null) app.tcpServer.serverSocket.close();
		app.tcpServer.running = false;
		app.multicastServer.stop();
		if (app.multicastServer.ms != null) app.multicastServer.ms.close();
		app.client.stop();
		if (app.client.ms != null) app.client.ms.close();
	}
}
