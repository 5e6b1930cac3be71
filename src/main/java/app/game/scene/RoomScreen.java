/*
 * Runs a room lobby screen: release() first opens a multicast socket on port 19913 and starts the
 * client threads, then steps kind through phases (1 interactive, 2 and 3 leaving). onTouch and
 * onKey mostly just mark a button active or pick a list row, and release() turns the active button
 * into a handler message. release() also waits for the fader, advanced by update(), to reach layer
 * 2 before it stops the client and sets nextScene. onPacket fills either gameBean.players or the
 * list's own SparseArray from HELLO packets, and the listed flag decides which of the two the
 * ScrollList shows.
 */
package app.game.scene;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.game.core.GameBean;

import app.base.Brush;
import app.base.Scene;
import app.config.LayoutResources;
import app.effect.BlinkIcon;
import app.effect.FadeSprite;
import app.effect.IconDrawer;
import app.effect.LabelDrawer;
import app.effect.OverlayFade;
import app.effect.ScrollList;
import app.effect.TextLabel;
import app.net.server.ClientLooperRunnable;
import app.net.server.MulticastClient;
import app.net.server.Packet;

import java.io.IOException;
import java.net.MulticastSocket;
import java.net.SocketException;

public class RoomScreen extends Scene {

	public TextLabel header;

	public ScrollList listView;

	public FadeSprite hostButton, nameButton, readyButton, waitButton,
			chatButton, quitButton;

	public LabelDrawer okButton;

	public LabelDrawer cancelButton;

	public BlinkIcon background;

	public IconDrawer cursor;

	public OverlayFade fader;

	/**
	 * Shared with hostButton, so onCommand(7) and the colour key recolour that button through this
	 * one brush.
	 */
	public Brush paint;

	/**
	 * Taken from gameBean in load(); release() makes this screen its listener and stops it before
	 * every scene change.
	 */
	public MulticastClient client;

	/**
	 * True while listView shows gameBean.players itself, false while it shows its own SparseArray
	 * of hosts built from HELLO packets; while true the quit button takes no touch and the cursor
	 * cannot move from 11 to 12.
	 */
	public boolean listed;

	public RoomScreen(GameBean model) {
		super(model);
	}

	@Override
	public void load() {
		header = new TextLabel(gameBean);
		header.text = gameBean.playerName;
		header.setOffset(LayoutResources.titleSize);
		header.setLayer(3);

		hostButton = new FadeSprite(gameBean);
		paint = new Brush(gameBean.color);
		hostButton.paint = paint;
		hostButton.setOffset(LayoutResources.basePos);
		hostButton.setBounds(LayoutResources.smallRect2);
		hostButton.setLayer(4);

		nameButton = new FadeSprite(gameBean);
		nameButton.setOffset(LayoutResources.labelPos2);
		nameButton.setBounds(LayoutResources.smallRect);
		nameButton.setLayer(3);

		readyButton = new FadeSprite(gameBean);
		readyButton.setOffset(LayoutResources.wideSize);
		readyButton.setBounds(LayoutResources.wideRect);
		readyButton.setLayer(5);

		waitButton = new FadeSprite(gameBean);
		waitButton.setOffset(LayoutResources.versionPos);
		waitButton.setBounds(LayoutResources.squareRect);
		waitButton.setLayer(6);

		chatButton = new FadeSprite(gameBean);
		chatButton.setOffset(LayoutResources.leftPos);
		chatButton.setBounds(LayoutResources.leftRect);
		chatButton.setLayer(7);

		quitButton = new FadeSprite(gameBean);
		quitButton.setOffset(LayoutResources.rightPos);
		quitButton.setBounds(LayoutResources.rightRect);
		quitButton.setLayer(8);

		okButton = new LabelDrawer(gameBean);
		okButton.setOffset(LayoutResources.lowerLeftPos);
		okButton.setLayer(3);

		cancelButton = new LabelDrawer(gameBean);
		cancelButton.setOffset(LayoutResources.rightPos2);
		
		background = new BlinkIcon(gameBean);

		fader = new OverlayFade(gameBean);
		fader.setLayer(3);

		listView = new ScrollList(gameBean);
		// bannerRect is read as x, y, width, height; the height goes into scrollOffset, which the
		// rest of this class uses as the list's visible height for clipping and bounds.
		listView.offsetX = LayoutResources.bannerRect[0];
		listView.offsetY = LayoutResources.bannerRect[1];
		listView.itemWidth = LayoutResources.bannerRect[2];
		listView.scrollOffset = LayoutResources.bannerRect[3];

		// Fixed row height; hit testing, row layout and the drag threshold in onTouch all derive
		// from it.
		listView.itemHeight = 100;
		// halfWidth and halfHeight are half the list's width and height, centerX and centerY its centre.
		// With bannerRect {40, 200, 400, 600}, halfWidth is 200, halfHeight 300, centerX 240 and centerY 500.
		listView.halfWidth = listView.itemWidth / 2;
		listView.halfHeight = listView.scrollOffset / 2;
		listView.centerX = listView.offsetX + listView.halfWidth;
		listView.centerY = listView.offsetY + listView.halfHeight;
		// brushNormal fills the list background, brushPressed draws the outer frame and
		// brushDisabled the row dividers.
		listView.brushNormal = new Brush(255, 255, 255, 255);
		listView.brushNormal.anchorMode = 1;

		listView.brushPressed = new Brush(255, 0, 0, 0, 0);
		listView.brushPressed.anchorMode = 1;
		listView.brushDisabled = new Brush(255, 0, 0, 0, 0);
		listView.brushDisabled.anchorMode = 1;

		listView.items = new SparseArray<MenuItem>();
		listView.setBounds(new int[] { 0, 0, listView.itemWidth,
				listView.scrollOffset, });
		listView.brushHover = new Brush(255, 0, 0, 0, 70);
		listView.brushHover.setTextAlign(Paint.Align.CENTER);
		// brushFocus is a white stroke 15 px wide, so text drawn with it first and brushHover
		// second gets an outline under its fill.
		listView.brushFocus = new Brush(255, 0, 0, 0, 70);
		listView.brushFocus.setTextAlign(Paint.Align.CENTER);
		listView.brushFocus.setARGB(255, 255, 255, 255);
		listView.brushFocus.setStyle(Paint.Style.STROKE);
		listView.brushFocus.setStrokeWidth(15);
		listView.setLayer(1);

		client = gameBean.client;

		cursor = new IconDrawer(gameBean);
		// For a host the ready button is set to layer 0 and the ok label moves; the host key
		// branch in onKey never uses cursor layer 10.
		if (gameBean.host) {
			readyButton.setLayer(0);
			okButton.setOffset(LayoutResources.lowerRightPos);
		}
	}

	@Override
	public void reset() {
		// A reset while the fader is idle starts it and moves to phase 2.
		if (fader.layer == 0) {
			fader.setLayer(1);
			kind = 2;
		}
	}

	@Override
	public void update(long gameTime) {
		// The fader advances here each frame; release() polls for fader.layer reaching 2 to finish
		// a press or leave the screen.
		fader.fade(gameTime);
	}

	@Override
	public void draw(Canvas canvas) {
		// Order sets stacking: background first, then list and buttons, and the fader overlay last
		// so it covers everything.
		background.drawFrame(canvas);
		okButton.drawLabel(canvas);

		ScrollList list = listView;
		if (list.layer == 1) {
			// The frame is 5 px larger on each side and drawn before the clip so it shows around
			// the list; with halfWidth 200 it is 410 px wide.
			final float frameHalfWidth = list.halfWidth + 5;
			final float frameHalfHeight = list.halfHeight + 5;
			Brush outerPaint = list.brushPressed;
			list.drawRect(canvas, list.centerX, list.centerY, frameHalfWidth, frameHalfHeight,
					outerPaint);
			// Clipping keeps rows scrolled past the top or bottom from drawing outside the list
			// area.
			list.clip(canvas, list.offsetX, list.offsetY, list.itemWidth,
					list.scrollOffset);
			list.drawRect(canvas, list.centerX, list.centerY, list.halfWidth,
					list.halfHeight, list.brushNormal);

			for (int index = 0; index < list.items.size(); index++) {
				MenuItem item = list.items.valueAt(index);
				String text = item.hint;

				// Each row's brush is built once from item.color and kept on the item; onPacket
				// recolours it in place.
				if (item.owner == null) {
					item.owner = new Brush(item.color);
					item.owner.anchorMode = 1;
				}
				Brush fillPaint = item.owner;

				int base = list.offsetY + list.itemHeight * index;
				final int x = list.centerX;
				// With offsetY 200, itemHeight 100, index 2 and clampScroll() 30, the row centre
				// is 200 + 200 + 50 - 30 = 420.
				final int y = base + list.itemHeight / 2 - list.clampScroll();

				// The pressed row is drawn at half opacity.
				fillPaint.setAlpha(list.selectedIndex == index ? 125 : 255);
				list.drawRect(canvas, x, y, list.halfWidth,
						list.itemHeight / 2, fillPaint);
				list.drawText(canvas, text, x, y, list.brushFocus);
				list.drawText(canvas, text, x, y, list.brushHover);

				// divider below the item
				list.drawRect(canvas, x, y + list.itemHeight / 2,
						list.halfWidth, 1.0F, list.brushDisabled);
			}
			// Ends the clipped drawing begun by clip() so the cursor and buttons draw over the
			// whole canvas.
			canvas.restore();
		}
		cursor.drawIcon(canvas);
		hostButton.drawSprite(canvas);
		nameButton.drawSprite(canvas);
		header.drawText(canvas);

		readyButton.drawSprite(canvas);
		waitButton.drawSprite(canvas);
		chatButton.drawSprite(canvas);
		quitButton.drawSprite(canvas);
		cancelButton.drawLabel(canvas);

		fader.drawOverlay(canvas);
	}

	/**
	 * Hit testing with touch coordinates.
	 */
	@Override
	public void onTouch(float fx, float fy, MotionEvent event) {
		// Coordinates are truncated to whole pixels for the int hit tests.
		final int x = (int) fx;
		final int y = (int) fy;

		// Touches are ignored outside phase 1, so nothing reacts while the screen is starting or
		// leaving.
		if (kind == 1) {
			// only the chat button keeps the touch from reaching the list
			boolean touched = false;
			// Only ACTION_DOWN reaches the buttons, and the first match in this order wins.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Buttons react only while the fader is idle. The ready button also starts
				// the panel, and release() acts on it once the panel reaches layer 2.
				if (fader.layer == 0) {

					if (nameButton.contains(x, y)) {
						nameButton.setActive(true);
					} else if (hostButton.contains(x, y)) {
						hostButton.setActive(true);
					} else if (readyButton.contains(x, y)) {
						fader.setLayer(1);
						readyButton.setActive(true);
					} else if (waitButton.contains(x, y)) {
						waitButton.setActive(true);
					} else if (chatButton.contains(x, y)) {
						chatButton.setActive(true);
						touched = true;
					} else if (!listed && quitButton.contains(x, y)) {
						quitButton.setActive(true);
					}
				}

				break;
			}

			if (!touched) {
				ScrollList list = listView;
				// The list sees every action type unless the chat button took the press.
				int listAction = event.getAction();
				MenuItem selected;
				if (listAction == MotionEvent.ACTION_DOWN) {
					if (list.contains(x, y)) {
						list.touchStartY = y;
						list.touchLastY = y;
						// With offsetY 200, scrollPosition 150 and y 320, offset is 270, which is
						// below 300, so row 2 is picked; an offset past the last row leaves -1.
						int offset = y - list.offsetY + list.scrollPosition;
						list.selectedIndex = -1;
						for (int index = 0; index < list.items.size(); index++) {
							if (offset < list.itemHeight * (index + 1)) {
								list.selectedIndex = index;
								break;
							}
						}
					}
					selected = null;
				} else if (listAction == MotionEvent.ACTION_MOVE) {
					// touchStartY above zero marks a press that began inside the list; ACTION_UP
					// sets it back to 0.
					if (list.touchStartY > 0) {
						// touchLastY is updated before the test, so the test compares against this
						// position. With itemHeight 100, a move of more than 50 px drops the
						// selection.
						list.touchLastY = y;
						// a drag cancels the pressed row
						if (list.clampScroll() != 0
								|| Math.abs(list.touchStartY - list.touchLastY) > list.itemHeight / 2) {
							list.selectedIndex = -1;
						}
					}
					selected = null;
				} else if (listAction == MotionEvent.ACTION_UP) {
					if (list.touchStartY > 0) {
						list.touchLastY = y;
						// The drag's scroll is committed to scrollPosition only on release.
						list.scrollPosition = list.clampScroll();
						list.touchStartY = 0;
						list.touchLastY = 0;
					}
					int index = list.selectedIndex;
					if (index != -1) {
						selected = list.items.valueAt(index);
					} else {
						selected = null;
					}
				} else {
					selected = null;
				}
				// Called for every action; only a non-null row on ACTION_UP acts.
				selectItem(selected);
			}
		}
	}

	/**
	 * Stores the row's label, the sender IP, as linkAddress, starts the fader and enters phase 3,
	 * after which release() moves to scene 5.
	 */
	public void selectItem(MenuItem selected) {
		if (selected != null) {
			fader.setLayer(1);
			gameBean.linkAddress = selected.label;
			kind = 3;
		}
	}
	
	@Override
	public void onCommand(int id) {
		// These ids are the ones release() sends for the host button (7) and the name button (8).
		if (id == 7) {
			paint.setColor(gameBean.color);
		} else if (id == 8) {
			header.text = gameBean.playerName;
		}
	}

	@Override
	public void onKey(int keyCode) {
		// cursor.layer records the focused control: 7 recolours at once, 8 name, 9 wait, 10 ready
		// (non-host only), 11 chat, 12 quit, 0 none; a list selection takes precedence over the
		// cursor.
		ScrollList list = listView;
		int listIndex = list.selectedIndex;
		FadeSprite pressed;

		if (!gameBean.host) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				if (listIndex != -1) {
					// Down moves the selection; past the last row it clears and the cursor drops
					// to 11.
					if (list.selectNext()) {
						return;
					}
					listView.selectedIndex = -1;
				} else if (cursor.layer == 0 || cursor.layer == 8
						|| cursor.layer == 7 || cursor.layer == 9) {
					cursor.setLayer(10);
					return;
				} else if (cursor.layer != 10) {
					return;
				} else if (list.selectNext()) {
					cursor.setLayer(0);
					return;
				}
				cursor.setLayer(11);
				return;
			}
			if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				if (listIndex > -1) {
					// Up moves the selection by one row; leaving row 0 returns focus to the ready
					// button.
					if ((listView.selectedIndex = listIndex - 1) == -1) {
						cursor.setLayer(10);
					}
					return;
				}
				if (cursor.layer == 0) {
					cursor.setLayer(10);
				} else if (cursor.layer == 10) {
					cursor.setLayer(9);
				} else if (cursor.layer == 11 || cursor.layer == 12) {
					if (!list.selectNext()) {
						cursor.setLayer(10);
					}
				}
				return;
			}
			// Left and right cycle the top row: right goes 9 to 7 to 8 to 9, left the reverse; 11
			// to 12 only while not listed.
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				int layer = cursor.layer;
				if (layer == 0) {
					cursor.setLayer(10);
				} else if (layer == 9) {
					cursor.setLayer(8);
				} else if (layer == 8) {
					cursor.setLayer(7);
				} else if (layer == 7) {
					cursor.setLayer(9);
				} else if (layer == 11) {
					if (!listed) {
						cursor.setLayer(12);
					}
				} else if (layer == 12) {
					cursor.setLayer(11);
				}
				return;
			}
			if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				int layer = cursor.layer;
				if (layer == 0) {
					cursor.setLayer(10);
				} else if (layer == 9) {
					cursor.setLayer(7);
				} else if (layer == 8) {
					cursor.setLayer(9);
				} else if (layer == 7) {
					cursor.setLayer(8);
				} else if (layer == 11) {
					if (!listed) {
						cursor.setLayer(12);
					}
				} else if (layer == 12) {
					cursor.setLayer(11);
				}
				return;
			}
			if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER) {
				return;
			}
			// Centre on a selected row joins that host through selectItem.
			if (listIndex > -1) {
				selectItem(list.items.valueAt(listIndex));
				return;
			}
			int layer = cursor.layer;
			if (layer == 0) {
				cursor.setLayer(10);
				return;
			}
			if (layer == 10) {
				// As with a touch, ready starts the fader and release() completes it at layer 2.
				fader.setLayer(1);
				pressed = readyButton;
			} else if (layer == 7) {
				// The colour is changed here directly, with no handler message.
				int newColor = ColorPickerDialog.randomColor();
				gameBean.color = newColor;
				paint.setColor(newColor);
				return;
			} else if (layer == 8) {
				pressed = nameButton;
			} else if (layer == 9) {
				pressed = waitButton;
			} else if (layer == 11) {
				pressed = chatButton;
			} else if (layer == 12) {
				// Focus goes back to 0 since release() takes the quit button out when it shows the
				// player list.
				cursor.setLayer(0);
				pressed = quitButton;
			} else {
				return;
			}
		} else {
			// Host branch: layer 9 takes the place of 10 as the entry point, as the host has no
			// ready button.
			if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				if (listIndex != -1) {
					if (list.selectNext()) {
						return;
					}
					listView.selectedIndex = -1;
					cursor.setLayer(11);
					return;
				}
				if (cursor.layer == 0) {
					cursor.setLayer(9);
					return;
				}
				if (cursor.layer != 8 && cursor.layer != 7 && cursor.layer != 9) {
					return;
				}
				if (list.selectNext()) {
					cursor.setLayer(0);
					return;
				}
				cursor.setLayer(11);
				return;
			}
			if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				if (listIndex > -1) {
					// Moving up off row 0 falls through to put focus on the wait button.
					if ((listView.selectedIndex = listIndex - 1) != -1) {
						return;
					}
				} else if (cursor.layer == 11 || cursor.layer == 12) {
					if (list.selectNext()) {
						return;
					}
				} else if (cursor.layer != 0) {
					return;
				}
				cursor.setLayer(9);
				return;
			}
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				int layer = cursor.layer;
				if (layer == 0) {
					cursor.setLayer(9);
				} else if (layer == 9) {
					cursor.setLayer(8);
				} else if (layer == 8) {
					cursor.setLayer(7);
				} else if (layer == 7) {
					cursor.setLayer(9);
				} else if (layer == 11) {
					if (!listed) {
						cursor.setLayer(12);
					}
				} else if (layer == 12) {
					cursor.setLayer(11);
				}
				return;
			}
			if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				int layer = cursor.layer;
				if (layer == 0) {
					cursor.setLayer(9);
				} else if (layer == 9) {
					cursor.setLayer(7);
				} else if (layer == 8) {
					cursor.setLayer(9);
				} else if (layer == 7) {
					cursor.setLayer(8);
				} else if (layer == 11) {
					if (!listed) {
						cursor.setLayer(12);
					}
				} else if (layer == 12) {
					cursor.setLayer(11);
				}
				return;
			}
			if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER) {
				return;
			}
			if (listIndex > -1) {
				selectItem(list.items.valueAt(listIndex));
				return;
			}
			int layer = cursor.layer;
			if (layer == 0) {
				cursor.setLayer(9);
				return;
			}
			if (layer == 7) {
				int newColor = ColorPickerDialog.randomColor();
				gameBean.color = newColor;
				paint.setColor(newColor);
				return;
			} else if (layer == 8) {
				pressed = nameButton;
			} else if (layer == 9) {
				pressed = waitButton;
			} else if (layer == 11) {
				pressed = chatButton;
			} else if (layer == 12) {
				cursor.setLayer(0);
				pressed = quitButton;
			} else {
				return;
			}
		}

		// Only marks the button; release() does its work on its next call.
		pressed.setActive(true);
	}

	@Override
	public void release() {
		int current = kind;
		if (current == 0) {
			client.listener = this;
			try {
				// Socket errors are only logged; both threads still start and kind still becomes
				// 1.
				client.ms = new MulticastSocket(19913);
				client.ms.setReuseAddress(true);
				client.ms.setBroadcast(true);
				client.findBroadcastAddress();
			} catch (SocketException e) {
				Log.v("TEST", "Client initUdpSocket SocketException:" + e.toString());
				e.printStackTrace();
			} catch (IOException e) {
				Log.v("TEST", "Client initUdpSocket IOException:" + e.toString());
				e.printStackTrace();
			}
			new Thread(client).start();
			new Thread(new ClientLooperRunnable(client, client)).start();
			kind = 1;
		} else if (current == 1) {

			// One button is handled per call, in this order.
			if (nameButton.active) {
				gameBean.handler.sendEmptyMessage(8);
				nameButton.setActive(false);
			} else if (hostButton.active) {
				gameBean.handler.sendEmptyMessage(7);
				hostButton.setActive(false);
			} else if (waitButton.active) {
				gameBean.handler.sendEmptyMessage(9);
				waitButton.setActive(false);
			} else if (chatButton.active) {
				// Chat leaves the player list if shown, restores quit, hides cancel, clears the
				// host rows and asks the client to refresh.
				if (listed) {
					quitButton.setLayer(8);
					cancelButton.setLayer(0);
					listed = false;
				}

				ScrollList list = listView;
				// A fresh array is used so gameBean.players, shared while listed, is not emptied.
				list.items = new SparseArray<MenuItem>();
				list.maxScroll = 0;

				client.handler.sendEmptyMessage(MulticastClient.MSG_NETWORK_UPDATE);
				chatButton.setActive(false);
			} else if (quitButton.active) {

				ScrollList list = listView;
				// The list shares players rather than copying it, so later HELLO packets stored
				// there appear at once.
				list.items = gameBean.players;
				list.updateMaxScroll();
				listed = true;

				quitButton.setLayer(0);
				cancelButton.setLayer(4);
				quitButton.setActive(false);
			}

			// The ready press completes only after the fader has reached layer 2.
			if (fader.layer == 2 && readyButton.active) {
				// Ready sends message 5 and moves to scene 4.
				gameBean.handler.sendEmptyMessage(5);
				client.stop();
				gameBean.nextScene = 4;
				readyButton.setActive(false);
			}
		}

		else if (current == 2) {
			// Phases 2 and 3 leave the screen only once the fader reaches layer 2.
			if (fader.layer == 2) {
				client.stop();
				// Phase 2, entered by reset(), goes to scene 2.
				gameBean.nextScene = 2;
			}
		}

		else if (current == 3) {

			if (fader.layer == 2) {
				client.stop();
				gameBean.nextScene = 5;
				gameBean.handler.sendEmptyMessage(5);
			}
		}
	}

	public void onPacket(Packet packet, String senderIp) {
		// A HELLO packet describes one host: its IP becomes the label, its name the hint, its
		// extra value the colour.
		if (packet.id == Packet.PACK_SERVER_HELLO) {

			MenuItem item = new MenuItem();
			item.label = senderIp;
			item.hint = packet.name;
			item.color = packet.extra;

			String label = item.label;
			// An earlier entry from the same IP is dropped, so a host announcing again replaces
			// itself.
			for (int index = 0; index < gameBean.players.size(); index++) {
				if (label.equals(gameBean.players.valueAt(index).label)) {
					gameBean.players.removeAt(index);
					break;
				}
			}
			// players are stored under the first free key counting down from zero
			SparseArray<MenuItem> players = gameBean.players;
			int key;
			// With keys 0 and -1 taken, the loop stops at -2.
			for (key = 0; key <= 0 && players.get(key) != null; key--) {
			}
			item.key = key;
			gameBean.players.put(key, item);

			// The list already shares players, so only its scroll limit is recomputed.
			if (listed) {
				ScrollList list = listView;
				list.items = gameBean.players;
				list.updateMaxScroll();
			} else {
				ScrollList list = listView;
				// Otherwise the row with the same IP is updated in place, or a new row is added.
				int newIndex = list.indexOfName(senderIp);

				MenuItem macroMenu = list.items.get(newIndex);
				if (macroMenu == null) {
					macroMenu = new MenuItem();
				}

				macroMenu.color = packet.extra;
				// a row already drawn keeps its brush, which takes the new colour too
				if (macroMenu.owner != null) macroMenu.owner.setColor(packet.extra);
				macroMenu.hint = packet.name;
				macroMenu.label = senderIp;

				if (newIndex == -1) {
					// First free key counting up: with 0 and 1 taken it is 2.
					for (newIndex = 0; newIndex >= 0 && list.items.get(newIndex) != null; newIndex++);
				}

				list.items.put(newIndex, macroMenu);
				list.updateMaxScroll();
			}
		} else if (packet.id == Packet.PACK_NETWORK_UPDATE && !listed) {
			// A network update removes that sender's row from the hosts list; it is ignored while
			// the player list is shown.
			ScrollList list = listView;
			int index = list.indexOfName(senderIp);
			if (index != -1) {
				list.items.remove(index);
			}
			list.updateMaxScroll();
		}
	}
}
