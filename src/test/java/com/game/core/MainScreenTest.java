/*
 * End-to-end tests of the intro and main screens: the intro's fade, the main screen's widgets and
 * their layers, the links it opens and how limited mode removes them, D-pad focus, and leaving by
 * Start, the logo or Back.
 */
package com.game.core;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;

import app.game.scene.IntroScreen;
import app.game.scene.MainScreen;
import app.game.scene.RoomScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTest {

	public MainScreen main() {
		return (MainScreen) app.currentScene;
	}

	public String opened() {
		// Each call takes the next started activity off the shadow's queue, so a tap that opened
		// nothing returns null.
		Intent intent = shadowOf(app).getNextStartedActivity();
		if (intent == null) return null;
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	@Test
	public void introFadesInHoldsAndOutThenMainShows() throws Exception {
		start();
		IntroScreen intro = (IntroScreen) app.currentScene;
		// The fader starts in layer 2, reaches layer 1 at full alpha, and is back at alpha 0 once
		// the main screen has taken over.
		assertEquals(2, intro.fader.layer);
		waitFor(() -> intro.fader.layer == 1 && intro.fader.alpha == 255);
		waitForScene(MainScreen.class);
		assertEquals(0, intro.fader.alpha);
	}

	@Test
	public void mainScreenShowsItsParts() throws Exception {
		toMain();
		MainScreen main = main();
		assertEquals("v1.0", main.versionLabel.text);
		assertEquals(1, main.versionLabel.layer);
		assertEquals(0, main.background.layer);
		assertEquals(1, main.header.layer);
		assertEquals(2, main.startButton.layer);
		assertEquals(1, main.menuButton.layer);
		assertFalse(main.progressBar.hidden);
		assertEquals(1, main.facebookButton.layer);
		assertEquals(2, main.youtubeButton.layer);
		// counter rising over 100 frames shows the panel scrolls on its own.
		int before = main.progressBar.counter;
		frames(100);
		assertTrue(main.progressBar.counter > before);
	}

	@Test
	public void startOpensTheLobby() throws Exception {
		toMain();
		tap(600, 500);
		waitForScene(RoomScreen.class);
	}

	@Test
	public void logoPlaysTheIntroAgain() throws Exception {
		toMain();
		// 1090,680 is the logo: it returns to the intro, which then leads back to the main screen.
		tap(1090, 680);
		waitForScene(IntroScreen.class);
		waitForScene(MainScreen.class);
	}

	@Test
	public void linksOpenTheirAddressesUnlessLimited() throws Exception {
		toMain();
		tap(200, 500);
		assertEquals(app.getString(com.game.wifiphoto.R.string.more_apps_url), opened());
		tap(1000, 550);
		assertEquals(app.getString(com.game.wifiphoto.R.string.facebook_url), opened());
		tap(1000, 410);
		assertEquals(app.getString(com.game.wifiphoto.R.string.youtube_url), opened());

		// A second start creates a fresh GameBean. limitedMode is set before the intro ends, so
		// the main screen loads in limited mode.
		start();
		app.limitedMode = true;
		waitForScene(MainScreen.class);
		assertTrue(main().progressBar.hidden);
		assertEquals(0, main().facebookButton.layer);
		// The three link taps now start no activity.
		tap(200, 500);
		tap(1000, 550);
		tap(1000, 410);
		assertNull(opened());
	}

	@Test
	public void dpadMovesTheFocusAndPresses() throws Exception {
		toMain();
		// Focus shows as the controller's layer: right moves it to 1, then right and down to 2,
		// where centre opens the Facebook link; left then centre presses Start.
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(1, main().controller.layer);
		key(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(2, main().controller.layer);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(app.getString(com.game.wifiphoto.R.string.facebook_url), opened());
		key(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_CENTER);
		waitForScene(RoomScreen.class);

		start();
		app.limitedMode = true;
		waitForScene(MainScreen.class);
		// With the links gone, focus stays on 1 whichever way it moves.
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(1, main().controller.layer);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(1, main().controller.layer);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		waitForScene(RoomScreen.class);
	}

	@Test
	public void backClosesTheApp() throws Exception {
		toMain();
		// Back on the main screen finishes the Activity.
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(app.isFinishing());
	}
}
