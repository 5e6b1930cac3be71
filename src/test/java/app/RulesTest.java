/*
 * Robolectric unit tests that drive the app's classes directly, without the frame loop. They cover
 * packet round trips through SocketServer's stream reader and Packet.fromBytes, refusal of corrupt
 * lengths, broadcast queuing, the overlay fade's timing, list scrolling and selection, hit tests,
 * hue colours and slot reuse.
 */
package app;

import android.graphics.Matrix;
import android.util.SparseArray;

import com.game.core.GameBean;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.base.SceneDrawer;
import app.effect.OverlayFade;
import app.effect.ScrollList;
import app.game.scene.ColorPickerDialog;
import app.game.scene.MenuItem;
import app.game.scene.SpriteImage;
import app.net.server.ClientInfo;
import app.net.server.Packet;
import app.net.server.PendingSender;
import app.net.server.SocketServer;
import lib.util.bytes.ByteCodec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The rules the screens and the network rest on, through the app's own classes. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/**
	 * get() without setup() skips onCreate, so no view, servers or frame loop exist; the activity
	 * only serves as the GameBean the drawers' constructors need.
	 */
	public GameBean gameBean = Robolectric.buildActivity(GameBean.class).get();
	/**
	 * Each test gets a fresh server, and no test here starts it or opens its port.
	 */
	public SocketServer server = new SocketServer();

	public Packet read(byte[] bytes) throws IOException {
		// readPacket takes a BufferedInputStream, so the raw bytes are wrapped before reading.
		return server.readPacket(new BufferedInputStream(new ByteArrayInputStream(bytes)));
	}

	@Test
	public void packetsGoToBytesAndBack() throws IOException {
		assertArrayEquals(new byte[] {0x44, 0x33, 0x22, 0x11}, ByteCodec.intToBytes(0x11223344));
		assertEquals(-2, ByteCodec.bytesToInt(ByteCodec.intToBytes(-2), 0));

		Packet hello = ByteCodec.createPacket(Packet.PACK_SERVER_HELLO);
		hello.sourceId = 3;
		hello.name = "Tablet";
		// A colour with the top bit set checks that extra keeps its sign across the wire.
		hello.extra = 0xff123456;
		Packet name = read(hello.toBytes());
		assertEquals(Packet.PACK_SERVER_HELLO, name.id);
		assertEquals(3, name.sourceId);
		assertEquals("Tablet", name.name);
		assertEquals(0xff123456, name.extra);
		// fromBytes is the datagram path, the one AppTest.hear uses for UDP, and it must agree
		// with readPacket.
		Packet heard = new Packet();
		heard.fromBytes(hello.toBytes());
		assertEquals("Tablet", heard.name);

		Packet moved = ByteCodec.createPacket(2);
		moved.payload = new SpriteImage();
		moved.payload.state = 1;
		// A scale of 2 with a fractional and a negative translation checks that floats come back
		// exactly, with delta 0.
		moved.payload.tempMatrix.setValues(new float[] {2, 0, 30.5f, 0, 2, -40, 0, 0, 1});
		Packet matrix = read(moved.toBytes());
		assertEquals(1, matrix.payload.state);
		float[] values = new float[9];
		matrix.payload.tempMatrix.getValues(values);
		assertEquals(30.5f, values[Matrix.MTRANS_X], 0);
		assertEquals(-40, values[Matrix.MTRANS_Y], 0);

		// A type-0 packet still keeps its id.
		Packet quit = read(ByteCodec.createPacket(3).toBytes());
		assertEquals(3, quit.id);
		assertEquals(0, quit.type);
	}

	@Test
	public void malformedLengthsAreRefused() throws IOException {
		byte[] bytes = ByteCodec.createPacket(3).toBytes();
		// The leading length is overwritten with 1000, more than the bytes that follow, so reading
		// hits the end of the stream early and must throw.
		System.arraycopy(ByteCodec.intToBytes(1000), 0, bytes, 0, 4);
		try {
			read(bytes);
			fail("short body");
		} catch (IOException expected) {
		}
		Packet hello = ByteCodec.createPacket(Packet.PACK_SERVER_HELLO);
		hello.name = "Tablet";
		bytes = hello.toBytes();
		// Bytes 16 to 19 hold the name's length in this packet; 500 points past its end.
		System.arraycopy(ByteCodec.intToBytes(500), 0, bytes, 16, 4);
		try {
			read(bytes);
			fail("name past the end");
		} catch (IOException expected) {
		}
		try {
			// The same corruption through fromBytes surfaces as IllegalArgumentException instead.
			new Packet().fromBytes(bytes);
			fail("name past the end of a datagram");
		} catch (IllegalArgumentException expected) {
		}
		// A lone zero length reads as a packet with id 0 rather than an error.
		assertEquals(0, read(ByteCodec.intToBytes(0)).id);
	}

	@Test
	public void broadcastQueuesACopyForEveryKnownPeer() {
		server.acceptor = new PendingSender(server);
		// Three known peers sit in slots 1 to 3, and only slot 2 is also registered as a connected
		// client.
		for (int slot = 1; slot <= 3; slot++) {
			MenuItem item = new MenuItem();
			item.x = slot;
			server.pendingPackets.put(slot, item);
		}
		ClientInfo viewer = new ClientInfo();
		viewer.slot = 2;
		server.clients.put(2, viewer);
		Packet packet = ByteCodec.createPacket(3);
		server.broadcast(packet);
		// Of the three peers, only slot 2 gets a session: the one also present in clients.
		assertEquals(1, server.sessions.size());
		// setupPacket yields a separate object. Changing its sourceId to 9 leaves the original at
		// 3.
		Packet copy = server.setupPacket(server.sessions.get(2).packet);
		assertNotSame(packet, copy);
		copy.sourceId = 9;
		assertEquals(3, copy.id);
		assertEquals(3, packet.sourceId);
	}

	@Test
	public void overlayFadesInHoldsAndOut() {
		OverlayFade fade = new OverlayFade(gameBean);
		fade.setLayer(1);
		// Layer 1 plus one step gives layer 4. Eighteen 30 ms steps reach alpha 255 still in layer
		// 4, and the next step switches to layer 2 at full alpha.
		fade.fade(30);
		assertEquals(4, fade.layer);
		for (int i = 0; i < 17; i++) fade.fade(30);
		assertEquals(255, fade.alpha);
		assertEquals(4, fade.layer);
		fade.fade(30);
		assertEquals(2, fade.layer);
		assertEquals(255, fade.alpha);
		fade.setLayer(3);
		fade.fade(30);
		assertEquals(5, fade.layer);
		// One 1000 ms step only lowers alpha to 230, so a long stall does not skip the fade-out.
		fade.fade(1000);
		assertEquals(230, fade.alpha);
		// At most 16 more steps must bring it to layer 0 and alpha 0.
		for (int i = 0; i < 16 && fade.layer == 5; i++) fade.fade(30);
		assertEquals(0, fade.layer);
		assertEquals(0, fade.alpha);
	}

	@Test
	public void listScrollStaysInRangeAndSelectionStopsAtTheEnd() {
		ScrollList list = new ScrollList(gameBean);
		list.items = new SparseArray<>();
		for (int i = 0; i < 5; i++) list.items.put(i, new MenuItem());
		list.itemHeight = 100;
		list.scrollOffset = 360;
		// Five rows of 100 minus the 360 that fit give maxScroll 500 - 360 = 140.
		list.updateMaxScroll();
		assertEquals(140, list.maxScroll);
		list.scrollPosition = 40;
		list.touchStartY = 100;
		list.touchLastY = 70;
		// Position 40 plus the drag 70 - 100 = -30 gives 10. A drag of +300 clamps to 140, and one
		// of -100 clamps to 0.
		assertEquals(10, list.clampScroll());
		list.touchLastY = 400;
		assertEquals(140, list.clampScroll());
		list.touchLastY = 0;
		assertEquals(0, list.clampScroll());
		// Five successful moves end on index 4, the last row, where selectNext returns false and
		// stays put.
		for (int i = 0; i < 5; i++) assertTrue(list.selectNext());
		assertFalse(list.selectNext());
		assertEquals(4, list.selectedIndex);
		list.items.clear();
		// With no rows, maxScroll becomes 0 and the selection is cleared to -1.
		list.updateMaxScroll();
		assertEquals(0, list.maxScroll);
		assertEquals(-1, list.selectedIndex);
		assertFalse(list.selectNext());
	}

	@Test
	public void aTouchCountsOnlyStrictlyInsideTheBounds() {
		SceneDrawer button = new SceneDrawer(gameBean);
		// Offset (100,50) with bounds 200x100 spans x 100 to 300 and y 50 to 150. The edges are
		// excluded, so x 100 and y 150 miss.
		button.setOffset(new int[] {100, 50});
		button.setBounds(new int[] {0, 0, 200, 100});
		assertTrue(button.contains(101, 51));
		assertTrue(button.contains(299, 149));
		assertFalse(button.contains(100, 100));
		assertFalse(button.contains(200, 150));
		assertFalse(button.contains(50, 100));
	}

	@Test
	public void hueRunsRoundTheRainbow() {
		// Out-of-range -1 gives red, and both ends of the range meet at red.
		assertEquals(0xFFFF0000, ColorPickerDialog.colorForHue(-1));
		assertEquals(0xFF8000FF, ColorPickerDialog.colorForHue(0.25f));
		assertEquals(0xFF0000FF, ColorPickerDialog.colorForHue(1 / 3f));
		assertEquals(0xFFFF0000, ColorPickerDialog.colorForHue(1));
	}

	@Test
	public void aReconnectingPeerKeepsItsSlot() throws Exception {
		// A real loopback connection on a free port gives findOrAddClient an accepted socket.
		try (java.net.ServerSocket listener = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
				java.net.Socket a = new java.net.Socket(listener.getInetAddress(), listener.getLocalPort());
				java.net.Socket accepted = listener.accept()) {
			ClientInfo first = server.findOrAddClient(accepted);
			// The first client gets slot 2. The same socket seen again returns the same record,
			// and slot 3 stays unused.
			assertEquals(2, first.slot);
			assertEquals(first, server.findOrAddClient(accepted));
			assertNull(server.clients.get(3));
		}
	}
}
