/*
 * End-to-end tests of the lobby screen. They cover host discovery over real UDP, the list's
 * refresh and history views, the colour, name and help dialogs, D-pad focus and presses, and the
 * ways out to hosting, joining and the main screen. Taps use the lobby's layout coordinates, and
 * the ones shared by several tests are constants.
 */
package com.game.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.net.MulticastSocket;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.game.scene.ColorPickerDialog;
import app.game.scene.GameController;
import app.game.scene.GameScene;
import app.game.scene.MainScreen;
import app.game.scene.RoomScreen;
import app.net.server.Packet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LobbyTest extends AppTest {
	public static final int SWATCH_X = 150, NAME_X = 440, TOP_Y = 80;

	public RoomScreen room() {
		return (RoomScreen) app.currentScene;
	}

	/** A host on the LAN: hears the lobby's hello and answers it. */
	public void hostAnswers(MulticastSocket host) throws Exception {
		// The lobby speaks first with a client hello; only once it is heard does the fake host
		// answer, sent to app.client.addr.
		hear(host, Packet.PACK_CLIENT_HELLO);
		announce("Tablet", 0xff00ff00, app.client.addr);
		// One listed row shows the answer was parsed and added.
		waitFor(() -> room().listView.items.size() == 1);
	}

	public <T extends View> T find(View view, Class<T> type) {
		// Depth-first search for the first view of the type, the root included; it returns null
		// when there is none.
		if (type.isInstance(view)) return type.cast(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	public void discoveryListsHostsRefreshesAndDropsEndedOnes() throws Exception {
		try (MulticastSocket host = lan()) {
			toLobby();
			hostAnswers(host);
			// The host's name shows as the row's hint, its colour as the row colour, and its
			// sending address as the label.
			assertEquals("Tablet", room().listView.items.valueAt(0).hint);
			assertEquals(0xff00ff00, room().listView.items.valueAt(0).color);
			assertEquals(LAN, room().listView.items.valueAt(0).label);

			// 215,590 is refresh: it empties the list, and a second answer brings the host back.
			tap(215, 590);
			assertEquals(0, room().listView.items.size());
			hostAnswers(host);

			// A network update from the host removes its row again.
			udp(lib.util.bytes.ByteCodec.createPacket(Packet.PACK_NETWORK_UPDATE), app.client.addr);
			waitFor(() -> room().listView.items.size() == 0);
		}
	}

	@Test
	public void colourSwatchOpensThePickerAndDpadPicksAtRandom() throws Exception {
		toLobby();
		tap(SWATCH_X, TOP_Y);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ColorPickerDialog);
		ShadowDialog.getLatestDialog().dismiss();

		int before = app.color;
		// Up twice then left twice puts the cursor on the swatch, layer 7. Centre there picks a
		// random colour instead of opening the picker.
		key(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(7, room().cursor.layer);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertNotEquals(before, app.color);
		// The header paint is updated along with app.color.
		assertEquals(app.color, room().paint.getColor());
	}

	@Test
	public void pickerRingChoosesAHueAndCentreConfirms() throws Exception {
		toLobby();
		tap(SWATCH_X, TOP_Y);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ColorPickerDialog.ColorWheelView wheel = find(dialog.getWindow().getDecorView(), ColorPickerDialog.ColorWheelView.class);
		float cx = wheel.mCenterX, cy = wheel.mCenterY;
		// A point to the right of centre by the wheel rect's right edge lies on the ring at hue 0.
		// Down and up there choose the hue but leave the dialog open.
		float ring = cx + wheel.mWheelRect.right;
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, ring, cy, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, ring, cy, 0));
		assertTrue(dialog.isShowing());
		// Touching the centre confirms: the dialog closes, and hue-0 red reaches app.color through
		// GameBean's listener.
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx, cy, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, cx, cy, 0));
		assertFalse(dialog.isShowing());
		assertEquals(0xffff0000, app.color);
		assertEquals(0xffff0000, room().paint.getColor());
	}

	@Test
	public void nameDialogRenamesTheHeader() throws Exception {
		toLobby();
		tap(NAME_X, TOP_Y);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		find(dialog.getWindow().getDecorView(), EditText.class).setText("Alice");
		// performClick runs GameBean's OK listener, which stores the name and sends command 8; one
		// frame passes before the header is checked.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		frames(1);
		assertEquals("Alice", app.playerName);
		assertEquals("Alice", room().header.text);
	}

	@Test
	public void helpShowsTheHelpText() throws Exception {
		toLobby();
		tap(1200, TOP_Y);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The dialog's message is the help string itself.
		assertEquals(app.getString(com.game.wifiphoto.R.string.help), shadowOf(dialog).getMessage());
	}

	@Test
	public void historyListsEveryHostSeenAndRefreshReturns() throws Exception {
		try (MulticastSocket host = lan()) {
			toLobby();
			hostAnswers(host);
			tap(215, 590);
			// 1065,590 switches to history, which shows app.players itself, so a host seen before
			// is still listed after refresh emptied the list. The quit and cancel buttons swap
			// layers as the view changes.
			tap(1065, 590);
			assertSame(app.players, room().listView.items);
			assertEquals("Tablet", room().listView.items.valueAt(0).hint);
			assertEquals(0, room().quitButton.layer);
			assertEquals(4, room().cancelButton.layer);
			tap(215, 590);
			assertFalse(room().listed);
			assertEquals(8, room().quitButton.layer);
			assertEquals(0, room().cancelButton.layer);
		}
	}

	@Test
	public void dragScrollsWithoutPickingAndTouchJoinsTheRow() throws Exception {
		try (MulticastSocket host = lan()) {
			toLobby();
			hostAnswers(host);
		}
		// A drag of 140 pixels scrolls the list, and kind stays 1, so no join starts.
		touch(MotionEvent.ACTION_DOWN, 600, 380);
		touch(MotionEvent.ACTION_MOVE, 600, 450);
		touch(MotionEvent.ACTION_MOVE, 600, 520);
		touch(MotionEvent.ACTION_UP, 600, 520);
		frames(2);
		assertEquals(1, room().kind);
		// A plain tap on the row joins: the controller scene opens with linkAddress set to the
		// host's address.
		tap(600, 380);
		waitForScene(GameController.class);
		assertEquals(LAN, app.linkAddress);
	}

	@Test
	public void createOpensTheHostScreen() throws Exception {
		toLobby();
		// 950,220 is the create button.
		tap(950, 220);
		waitForScene(GameScene.class);
	}

	@Test
	public void backReturnsToTheMainScreen() throws Exception {
		toLobby();
		key(KeyEvent.KEYCODE_BACK);
		waitForScene(MainScreen.class);
	}

	@Test
	public void dpadPressesButtonsInBothLayouts() throws Exception {
		toLobby();
		// Up twice reaches the help button; after the dialog is dismissed, down and centre create
		// a game.
		key(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
		ShadowDialog.getLatestDialog().dismiss();
		key(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
		waitForScene(GameScene.class);
		// The first app's sockets are closed before a second app starts in the same test, since
		// both bind the same ports.
		stopNetwork();

		toMain();
		// host is set before the tap, so the lobby loads in its host layout with readyButton at
		// layer 0.
		app.host = true;
		tap(600, 500);
		waitForScene(RoomScreen.class);
		assertEquals(0, room().readyButton.layer);
		key(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT);
		// In the host layout two lefts land on layer 8, and pressing it opens the rename dialog
		// with its EditText.
		assertEquals(8, room().cursor.layer);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class) != null);
	}
}
