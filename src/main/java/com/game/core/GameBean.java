/*
 * Builds the shared caches, the network servers and the player defaults once, then hands the
 * screen to a GameView whose frame loop reads nextScene. Scenes reach the UI thread through
 * handler, whose message codes open links, show the colour, name and help dialogs, report a server
 * error or launch the photo picker. Each dialog callback writes the new value here before telling
 * the current scene with the same code. A picked photo comes back through onActivityResult, which
 * loads it into the GameScene and pushes it as JPEG to the joined peers.
 */
package com.game.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Toast;

import com.game.wifiphoto.R;

import java.io.IOException;
import java.io.InputStream;

import app.base.Scene;
import app.cache.DrawableCache;
import app.cache.PaintCache;
import app.cache.SceneFactory;
import app.config.LayoutResources;
import app.game.scene.ColorPickerDialog;
import app.game.scene.GameScene;
import app.game.scene.MenuItem;
import app.net.server.MulticastClient;
import app.net.server.MulticastServer;
import app.net.server.SocketServer;
import app.net.server.TcpSender;
import app.net.server.TcpServer;

/**
 * The launcher Activity and the hub every scene holds. nextScene > 0 asks the game view for that
 * scene on its next frame, and nextScene < 0 closes the app.
 */
public class GameBean extends Activity implements Handler.Callback {
	public static final int PICK_PHOTO = 1;

	public DrawableCache drawableCache;
	public PaintCache paintCache;
	public SceneFactory sceneFactory;
	public SocketServer socketServer;
	public TcpServer tcpServer;
	public MulticastServer multicastServer;
	public MulticastClient client;
	public Handler handler;
	public Scene currentScene;
	public int nextScene;
	public String linkAddress;
	public String playerName;
	public int color;
	public SparseArray<MenuItem> players;
	public boolean limitedMode;
	public boolean host;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The new instance is discarded, so this line runs only for what that constructor does.
		new LayoutResources(getResources());
		drawableCache = new DrawableCache(this);
		paintCache = new PaintCache(this);
		sceneFactory = new SceneFactory(this);
		socketServer = new SocketServer();
		tcpServer = new TcpServer();
		multicastServer = new MulticastServer(this);
		client = new MulticastClient();
		players = new SparseArray<>();
		playerName = Build.MODEL;
		color = ColorPickerDialog.randomColor();
		limitedMode = getResources().getBoolean(R.bool.limited_mode);
		host = getResources().getBoolean(R.bool.host);
		// The handler is bound to the main looper, so messages posted to it from any thread run
		// here in handleMessage.
		handler = new Handler(Looper.getMainLooper(), this);
		// This is set before the view exists, so the first frame loads scene 1, which
		// MainScreenTest shows is the intro.
		nextScene = 1;
		setContentView(new GameView(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Before the first frame there is no scene, so every key falls back to the Activity.
		if (currentScene == null) return super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back never closes the Activity here; each scene's reset decides what happens, and
			// MainScreenTest shows Back on the main screen finishing the app.
			currentScene.reset();
			return true;
		}
		// The D-pad codes run consecutively from UP to CENTER, so this range lets up, down, left,
		// right and centre through and nothing else.
		if (keyCode < KeyEvent.KEYCODE_DPAD_UP || keyCode > KeyEvent.KEYCODE_DPAD_CENTER) return super.onKeyDown(keyCode, event);
		currentScene.onKey(keyCode);
		return true;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// msg.what is the command code, and codes not listed here are consumed without effect.
		switch (msg.what) {
		case 1: openAddress(R.string.more_apps_url); break;
		case 2: openAddress(R.string.facebook_url); break;
		case 3: openAddress(R.string.youtube_url); break;
		// Code 6 only comes back to the current scene, now on the main thread.
		case 6: currentScene.onCommand(6); break;
		case 7:
			// The picker opens on the current colour. Only a confirmed pick stores it and tells
			// the scene with the same code 7, which LobbyTest sees as the lobby's paint changing.
			new ColorPickerDialog(this, new ColorPickerDialog.OnColorListener() {
				@Override
				public void onColorPicked(int picked) {
					color = picked;
					currentScene.onCommand(7);
				}
			}, color).show();
			break;
		case 8:
			final EditText nameText = new EditText(this);
			nameText.setText(playerName);
			// The dialog has only an OK button, so leaving it any other way keeps the old
			// playerName and sends no command.
			new AlertDialog.Builder(this).setView(nameText)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							playerName = nameText.getText().toString();
							currentScene.onCommand(8);
						}
					}).show();
			break;
		case 9:
			new AlertDialog.Builder(this).setMessage(R.string.help).setPositiveButton(android.R.string.ok, null).show();
			break;
		case 10: Toast.makeText(this, R.string.server_error, Toast.LENGTH_LONG).show(); break;
		case 11:
			// The chosen file comes back through onActivityResult under PICK_PHOTO.
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PHOTO);
			break;
		}
		return true;
	}

	public void openAddress(int id) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(id))));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A different request, a cancelled pick, or a current scene that is no longer a GameScene
		// drops the result.
		if (requestCode != PICK_PHOTO || resultCode != RESULT_OK || data == null || !(currentScene instanceof GameScene)) return;
		GameScene scene = (GameScene) currentScene;
		Bitmap bitmap = null;
		// try-with-resources closes the stream even when decoding throws.
		try (InputStream in = getContentResolver().openInputStream(data.getData())) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException | RuntimeException e) {
			// an unreadable file leaves bitmap null: the file error below
		}
		// decodeStream also returns null for data that is not an image, so an unreadable file and
		// a non-image both end here, with layer 4 of infoView and kind 3.
		if (bitmap == null) {
			scene.infoView.setLayer(4);
			scene.kind = 3;
			return;
		}
		// The layers and kind switch the scene to its photo state. sendGestureUpdate shares the
		// fitted placement before the image itself goes out.
		scene.gesture.bitmap = bitmap;
		scene.gesture.fitToScreen();
		scene.boardView.setLayer(1);
		scene.startButton.setLayer(0);
		scene.hintLabel.setLayer(0);
		scene.kind = 2;
		scene.sendGestureUpdate();
		byte[] jpeg = scene.gesture.toJpegBytes();
		// The JPEG is encoded once, and every joined entry except slot 1 gets its own TcpSender
		// thread, with the item's label and the same byte array.
		SparseArray<MenuItem> joined = socketServer.pendingPackets;
		for (int i = 0; i < joined.size(); i++) {
			if (joined.keyAt(i) != 1) new TcpSender(joined.valueAt(i).label, jpeg).start();
		}
	}
}
