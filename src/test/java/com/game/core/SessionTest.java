/*
 * Drives the app under Robolectric as a session host or as a viewer and checks what reaches the
 * network and the screen. toHost and toViewer go from the lobby into the session scene, then
 * install a Peer on that scene as the socket server's handler, so tests can read what went out
 * through peer.sent and what arrived through peer.got. Host tests listen on 9912 before the scene
 * starts, so that received can read back the photo the host pushes. Helpers build packets with
 * ByteCodec and poll conditions with waitFor instead of using fixed delays.
 */
package com.game.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.game.scene.AffineMatrix;
import app.game.scene.GameController;
import app.game.scene.GameScene;
import app.game.scene.MainScreen;
import app.game.scene.RoomScreen;
import app.game.scene.SpriteImage;
import app.net.server.Packet;
import lib.util.bytes.ByteCodec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics make Bitmap compress and decode produce real pixels, which photo, received and
 * the width and height asserts depend on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SessionTest extends AppTest {
	/**
	 * Replaced by every toHost or toViewer call; it is null until one of them runs.
	 */
	public Peer peer;

	/**
	 * The cast throws if the current scene is another type, so call this only after toHost.
	 */
	public GameScene host() {
		return (GameScene) app.currentScene;
	}

	/**
	 * The cast throws unless toViewer has run and the scene is still a GameController.
	 */
	public GameController viewer() {
		return (GameController) app.currentScene;
	}

	public void toHost() throws Exception {
		toLobby();
		tap(950, 220);
		waitForScene(GameScene.class);
		peer = new Peer(host(), 1);
		app.socketServer.handler = peer;
	}

	/** The lobby lists the test's host; touching it joins. */
	public void toViewer() throws Exception {
		toLobby();
		announce("Tablet", Color.BLUE, app.client.addr);
		// Requiring exactly one listed item means the tap below runs only after the announcement
		// has been processed.
		waitFor(() -> app.currentScene instanceof RoomScreen && ((RoomScreen) app.currentScene).listView.items.size() == 1);
		tap(600, 380);
		waitForScene(GameController.class);
		peer = new Peer(viewer(), 2);
		app.socketServer.handler = peer;
	}

	/**
	 * The entry under key 2 in pendingPackets is what the quit test later expects to disappear, so
	 * it marks the joined viewer.
	 */
	public void join() throws Exception {
		Packet join = ByteCodec.createPacket(1);
		join.sourceId = 1;
		tcp(join);
		waitFor(() -> app.socketServer.pendingPackets.get(2) != null);
	}

	/**
	 * The 200 by 100 size is what the tests check on the receiving side to show that this image
	 * made it through.
	 */
	public byte[] photo() {
		Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** Touches "open", waits for the photo picker and hands it the file's bytes. */
	public void pick(byte[] file) throws Exception {
		tap(640, 435);
		ShadowActivity activity = shadowOf(app);
		waitFor(() -> activity.peekNextStartedActivityForResult() != null);
		Intent picker = activity.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		assertEquals("image/*", picker.getType());
		Uri uri = Uri.parse("content://photos/1");
		// The app's read of this URI now returns exactly the given bytes, decodable or not.
		shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(file));
		activity.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
		frames(1);
	}

	/** What a viewer's TCP 9912 gets: the JPEG after its length. */
	public Bitmap received(ServerSocket viewer) throws Exception {
		// With a five-second timeout, accept throws SocketTimeoutException rather than hanging if
		// the host never connects. readAllBytes returns only when the sender closes, so each
		// connection carries one photo.
		viewer.setSoTimeout(5000);
		try (Socket socket = viewer.accept(); InputStream in = socket.getInputStream()) {
			byte[] bytes = in.readAllBytes();
			// The first four bytes hold the JPEG's length; for example, a 1000-byte read must
			// start with 996.
			assertEquals(bytes.length - 4, ByteCodec.bytesToInt(bytes, 0));
			return BitmapFactory.decodeByteArray(bytes, 4, bytes.length - 4);
		}
	}

	public void matrixSent(Predicate<float[]> test) throws Exception {
		// The whole sent list is searched, so a matching packet sent before this call also passes,
		// and v -> true only checks that some matrix went out.
		waitFor(() -> peer.sent.stream().anyMatch(p -> p.id == 2 && p.payload.state == 1 && test.test(values(p.payload.tempMatrix))));
	}

	public float[] values(AffineMatrix matrix) {
		float[] values = new float[9];
		// The nine values are row-major and are indexed with constants such as Matrix.MTRANS_X.
		matrix.getValues(values);
		return values;
	}

	/**
	 * Builds the matrix packet a host sends. Only the translation is set, so matrix(30, 40) gives
	 * MTRANS_X 30 and MTRANS_Y 40.
	 */
	public Packet matrix(float dx, float dy) {
		Packet packet = ByteCodec.createPacket(2);
		packet.sourceId = 2;
		packet.payload = new SpriteImage();
		packet.payload.state = 1;
		packet.payload.tempMatrix.setTranslate(dx, dy);
		return packet;
	}

	public void pinch(int action, float distance) {
		MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		ids[1].id = 1;
		at[0].x = 600; at[0].y = 400;
		// Both pointers lie on one horizontal line, so distance is the span between the fingers.
		// The action is passed through unchanged, including any pointer-index bits.
		at[1].x = 600 + distance; at[1].y = 400;
		view().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void hostingAnswersDiscoveryAndSendsThePhotoToViewers() throws Exception {
		try (ServerSocket viewerPhotos = new ServerSocket(9912)) {
			toHost();
			try (MulticastSocket lobby = lan()) {
				udp(ByteCodec.createPacket(Packet.PACK_CLIENT_HELLO), app.multicastServer.addr);
				Packet answer = hear(lobby, Packet.PACK_SERVER_HELLO);
				assertEquals(app.playerName, answer.name);
				assertEquals(app.color, answer.extra);
			}
			join();
			// Before a photo is picked, the start button is on layer 9. Afterwards it drops to 0
			// and the board takes layer 1.
			assertEquals(9, host().startButton.layer);
			pick(photo());
			assertEquals(2, host().kind);
			assertEquals(1, host().boardView.layer);
			assertEquals(0, host().startButton.layer);
			assertEquals(200, received(viewerPhotos).getWidth());
			matrixSent(v -> true);
		}
	}

	@Test
	public void aLateViewerGetsTheMatrixAndThePhoto() throws Exception {
		try (ServerSocket viewerPhotos = new ServerSocket(9912)) {
			toHost();
			pick(photo());
			// The photo is picked before the viewer joins, so only the join can cause the matrix
			// and the photo to be sent.
			join();
			matrixSent(v -> true);
			assertEquals(100, received(viewerPhotos).getHeight());
		}
	}

	@Test
	public void panZoomAndRotateReachTheViewers() throws Exception {
		try (ServerSocket viewerPhotos = new ServerSocket(9912)) {
			toHost();
			join();
			pick(photo());
			touch(MotionEvent.ACTION_DOWN, 600, 400);
			// A first move at the down point sets the reference, so the move to 650,420 is a 50,20
			// pan.
			touch(MotionEvent.ACTION_MOVE, 600, 400);
			touch(MotionEvent.ACTION_MOVE, 650, 420);
			matrixSent(v -> v[Matrix.MTRANS_X] == 50 && v[Matrix.MTRANS_Y] == 20);
			// The repeated moves at span 100 set the baseline, and doubling the span to 200 must
			// give MSCALE_X 2.
			for (int i = 0; i < 4; i++) pinch(MotionEvent.ACTION_MOVE, 100);
			pinch(MotionEvent.ACTION_MOVE, 200);
			matrixSent(v -> v[Matrix.MSCALE_X] == 2);
			// the second finger lifts: the first finger's next move starts a pan, with no jump
			pinch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 200);
			// The translation is read before the pan resumes, so only the 10-pixel move from 600
			// to 610 may change it.
			float x = values(host().gesture.tempMatrix)[Matrix.MTRANS_X];
			touch(MotionEvent.ACTION_MOVE, 600, 400);
			touch(MotionEvent.ACTION_MOVE, 610, 400);
			matrixSent(v -> v[Matrix.MTRANS_X] == x + 10);
			tap(1135, 625);
			tap(1135, 625);
			// A scale-2 matrix turned a quarter turn either way has cosine term 0 and skew of
			// magnitude 2. The 1e-4 tolerance allows for float rounding of the cosine.
			matrixSent(v -> Math.abs(v[Matrix.MSCALE_X]) < 1e-4 && Math.abs(v[Matrix.MSKEW_X]) == 2);
		}
	}

	@Test
	public void aFileThatCannotBeDecodedShowsTheErrorAndBackReopens() throws Exception {
		toHost();
		pick("not a photo".getBytes());
		// Undecodable bytes put the scene in kind 3 with infoView on layer 4, and back restores
		// kind 1 with the start button on layer 9.
		assertEquals(4, host().infoView.layer);
		assertEquals(3, host().kind);
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(1, host().kind);
		assertEquals(0, host().infoView.layer);
		assertEquals(9, host().startButton.layer);
	}

	@Test
	public void backLeavesThePhotoThenEndsTheSession() throws Exception {
		try (ServerSocket viewerPhotos = new ServerSocket(9912)) {
			toHost();
			join();
			pick(photo());
			// The first back leaves only the photo. The second one ends the session and broadcasts
			// exactly one network update, and the one-second timeout shows the third back sent
			// nothing.
			key(KeyEvent.KEYCODE_BACK);
			assertEquals(1, host().kind);
			assertEquals(0, host().boardView.layer);
			try (MulticastSocket lobby = lan()) {
				key(KeyEvent.KEYCODE_BACK);
				// a back while the session ends does not end it again
				key(KeyEvent.KEYCODE_BACK);
				hear(lobby, Packet.PACK_NETWORK_UPDATE);
				lobby.setSoTimeout(1000);
				assertThrows(SocketTimeoutException.class, () -> hear(lobby, Packet.PACK_NETWORK_UPDATE));
			}
			waitFor(() -> peer.got(3));
			waitForScene(MainScreen.class);
		}
	}

	@Test
	public void aViewerThatQuitsIsForgottenOnceEvenIfRepeated() throws Exception {
		toHost();
		join();
		Packet quit = ByteCodec.createPacket(3);
		quit.sourceId = 1;
		tcp(quit);
		waitFor(() -> app.socketServer.pendingPackets.get(2) == null && app.socketServer.clients.get(2) == null);
		// Repeating the quit must not fail. The test then expects an entry under 2 in clients and
		// exactly one pending entry.
		tcp(quit);
		waitFor(() -> app.socketServer.clients.get(2) != null);
		assertEquals(1, app.socketServer.pendingPackets.size());
	}

	@Test
	public void aBusyServerPortIsReported() throws Exception {
		// Holding 9913 keeps the host from binding it, which must show the server_error toast.
		try (ServerSocket busy = new ServerSocket(9913)) {
			toHost();
			waitFor(() -> app.getString(com.game.wifiphoto.R.string.server_error).equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	@Test
	public void joiningShowsTheHostsPhotoAndFollowsItsMoves() throws Exception {
		toViewer();
		assertEquals(1, viewer().hud.layer);
		// The hud stays on layer 1 until a matrix arrives, and that matrix switches the viewer to
		// kind 2.
		waitFor(() -> app.socketServer.sessions.size() == 0);
		tcp(matrix(30, 40));
		waitFor(() -> viewer().kind == 2);
		assertEquals(0, viewer().hud.layer);
		SpriteImage image = new SpriteImage();
		byte[] jpeg = photo();
		image.bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		try (Socket socket = new Socket(LAN, 9912); OutputStream out = socket.getOutputStream()) {
			// The same length-prefixed JPEG format that received reads on the host side.
			out.write(image.toJpegBytes());
		}
		waitFor(() -> viewer().frame.bitmap != null);
		assertEquals(200, viewer().frame.bitmap.getWidth());
		assertEquals(1, viewer().touchLayer.layer);
		// A delta of 0 requires the earlier translation of 30 to survive the photo's arrival
		// exactly.
		assertEquals(30, values(viewer().frame.tempMatrix)[Matrix.MTRANS_X], 0);
		tcp(matrix(60, 0));
		waitFor(() -> values(viewer().frame.tempMatrix)[Matrix.MTRANS_X] == 60);
	}

	@Test
	public void whenTheHostEndsTheViewerShowsItAndReturns() throws Exception {
		toViewer();
		tcp(matrix(0, 0));
		Packet end = ByteCodec.createPacket(3);
		end.sourceId = 2;
		// An end packet from source 2 puts the viewer in kind 3 with the hud on layer 3, and a tap
		// then returns to the main screen.
		tcp(end);
		waitFor(() -> viewer().kind == 3);
		assertEquals(3, viewer().hud.layer);
		tap(600, 400);
		waitForScene(MainScreen.class);
	}

	@Test
	public void backWhileViewingTellsTheHostAndReturns() throws Exception {
		toViewer();
		tcp(matrix(0, 0));
		waitFor(() -> viewer().kind == 2);
		key(KeyEvent.KEYCODE_BACK);
		// Back while viewing shows hud layer 2 and sends packet type 3 to the host before the
		// scene leaves.
		assertEquals(2, viewer().hud.layer);
		waitFor(() -> peer.got(3));
		waitForScene(MainScreen.class);
	}
}
