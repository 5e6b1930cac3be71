/*
 * Runs the host side of a shared board session: it starts the socket and multicast servers, shows
 * a start menu, then lets the host pan, pinch-zoom and rotate a board image whose transform is
 * broadcast to connected clients. The int field kind selects the phase, and input, command and
 * release calls branch on it. load must run first, because every other method uses the views and
 * roomManager it creates. release drives most phase steps: kind 0 starts networking, command 6
 * moves to 4, and phases 4 and 5 wait and fade before the servers stop and nextScene becomes 2.
 */
package app.game.scene;

import android.graphics.Canvas;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.game.core.GameBean;

import app.base.Scene;
import app.config.LayoutResources;
import app.effect.BlinkIcon;
import app.effect.CachedImage;
import app.effect.FadeSprite;
import app.effect.IconDrawer;
import app.effect.OrbitEffect;
import app.effect.OverlayFade;
import app.effect.TextLabel;
import app.net.server.ClientInfo;
import app.net.server.GameListener;
import app.net.server.MulticastServer;
import app.net.server.Packet;
import app.net.server.ServerLooperRunnable;
import app.net.server.SocketServer;
import app.net.server.TcpSender;

import lib.util.bytes.ByteCodec;

import java.io.IOException;
import java.net.MulticastSocket;
import java.net.SocketException;

public class GameScene extends Scene implements GameListener {

    public BlinkIcon background;
    public FadeSprite startButton;
    public FadeSprite rotateButton;
    public CachedImage boardView;
    public IconDrawer statusView;
    public TextLabel hintLabel;
    public OverlayFade fader;
    /**
     * Shared with boardView as its loader and used as the payload of every board packet, so its
     * matrix and state are what clients receive.
     */
    public SpriteImage gesture;
    public OrbitEffect infoView;
    /**
     * Counts release calls while kind is 4; after five calls the fade-out starts.
     */
    public int waitCounter;

    /**
     * The SocketServer taken from gameBean in load; it holds the client, session and pending-entry
     * maps used by onPacket.
     */
    public SocketServer roomManager;

    public GameScene(GameBean gameBean) {
        super(gameBean);
    }

    @Override
    public void load() {
        GameBean gameBean = this.gameBean;
        this.roomManager = gameBean.socketServer;

        this.background = new BlinkIcon(gameBean);
        this.background.setLayer(0);

        this.startButton = new FadeSprite(gameBean);
        this.startButton.setOffset(LayoutResources.menuPos);
        this.startButton.setBounds(LayoutResources.menuRect);

        this.rotateButton = new FadeSprite(gameBean);
        this.rotateButton.setOffset(LayoutResources.settingsPos);
        this.rotateButton.setBounds(LayoutResources.settingsRect);

        this.hintLabel = new TextLabel(gameBean);
        this.boardView = new CachedImage(gameBean);
        this.gesture = new SpriteImage();
        this.boardView.loader = gesture;

        this.fader = new OverlayFade(gameBean);
        this.fader.setLayer(3);

        this.infoView = new OrbitEffect(gameBean);
        this.infoView.setOffset(LayoutResources.hintPos);

        this.statusView = new IconDrawer(gameBean);
    }

    @Override
    public void reset() {
        // Kinds 2 and 3 clear the sent flag on the board and return to the menu phase. Kinds 4 and
        // 5 are already shutting down, so they do nothing. Any other kind posts message 6 to the
        // game handler.
        if (kind == 2) {
            gesture.state = 0;
            resetBoard();
        } else if (kind == 3) {
            gesture.state = 0;
            resetBoard();
        } else {
            if (kind != 4 && kind != 5) {
                gameBean.handler.sendEmptyMessage(6);
            }
        }
    }

    @Override
    public void onKey(int keyCode) {
        if (kind == 1) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN ||
                keyCode == KeyEvent.KEYCODE_DPAD_UP ||
                keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||
                keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // In the menu phase the first D-pad or centre press only moves status to layer 5.
                // A centre press while it is at 5 activates start, and release then acts on it.
                if (statusView.layer != 0) return;
                statusView.setLayer(5);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                if (statusView.layer != 0) {
                    if (statusView.layer == 5) {
                        startButton.setActive(true);
                    }
                    return;
                }
                statusView.setLayer(5);
            }
        } else if (kind == 2) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN ||
                    keyCode == KeyEvent.KEYCODE_DPAD_UP ||
                    keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||
                    keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (statusView.layer != 0) return;
                // Two-step selection: the first press highlights rotate with layer 10, the next
                // sets status layer 6. Centre with layer 6 activates rotate.
                if (rotateButton.layer != 10) {
                    rotateButton.setLayer(10);
                    return;
                }
                statusView.setLayer(6);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                if (statusView.layer != 0) {
                    if (statusView.layer == 6) {
                        rotateButton.setActive(true);
                    }
                    return;
                }
                // With nothing selected, centre follows the same two steps as the D-pad, so a
                // third centre press is needed to rotate.
                if (rotateButton.layer != 10) {
                    rotateButton.setLayer(10);
                    return;
                }
                statusView.setLayer(6);
            }
        }
    }

    @Override
    public void onTouch(float eventX, float eventY, MotionEvent touchEvent) {
        int px = (int) eventX;
        int py = (int) eventY;

        if (kind == 1) {
            if (touchEvent.getAction() == MotionEvent.ACTION_DOWN) {
                if (fader.layer == 0 && startButton.contains(px, py)) {
                    fader.setLayer(1);
                    startButton.setActive(true);
                }
            }
        } else if (kind == 2) {
            int pointers = touchEvent.getPointerCount();
            if (touchEvent.getAction() == MotionEvent.ACTION_DOWN) {
                if (rotateButton.contains(px, py)) {
                    // The first touch on rotate highlights it and a second touch activates it. A
                    // touch elsewhere clears the highlight.
                    if (rotateButton.layer == 10) {
                        rotateButton.setActive(true);
                    } else {
                        rotateButton.setLayer(10);
                    }
                } else {
                    statusView.setLayer(0);
                    rotateButton.setLayer(0);
                }
                // A new single-finger gesture drops the stored pan point and pinch baseline, so
                // the first move does not jump from an old position.
                if (pointers == 1) {
                    gesture.panX = -1.0f;
                    gesture.panY = -1.0f;
                    gesture.pinchDistance = 0.0d;
                }
            } else if (touchEvent.getAction() == MotionEvent.ACTION_MOVE) {
                if (pointers == 2) {
                    float x1 = touchEvent.getX(0);
                    float y1 = touchEvent.getY(0);
                    float x2 = touchEvent.getX(1);
                    float y2 = touchEvent.getY(1);
                    // Pinch zoom: scale by the change of the distance between the two fingers,
                    // ignoring the first few move events of a gesture.
                    float dx = Math.abs(x1 - x2);
                    float dy = Math.abs(y1 - y2);
                    double distance = Math.sqrt(dy * dy + dx * dx);
                    double lastDistance = gesture.pinchDistance;
                    // pinchDistance 0 means no baseline yet. The
                    // first two-finger move only records a baseline and restarts the step count,
                    // so no scale is applied on it.
                    if (lastDistance == 0.0d) {
                        gesture.pinchDistance = distance;
                        gesture.zoomSteps = 0;
                    } else if (gesture.zoomSteps > 3) {
                        float scale = (float) (distance / lastDistance);
                        gesture.tempMatrix.preScale(scale, scale, gesture.width / 2, gesture.height / 2);
                        gesture.pinchDistance = distance;
                    }
                    gesture.zoomSteps++;
                } else if (pointers != 1) {
                    return;
                } else {
                    float x = touchEvent.getX();
                    float y = touchEvent.getY();
                    float lastX = gesture.panX;
                    // -1 marks no previous point, so the first move only records it. For example,
                    // from (100, 50) to (110, 45), the board translates by (10, -5).
                    if (lastX != -1.0f) {
                        float lastY = gesture.panY;
                        if (lastY != -1.0f) {
                            gesture.tempMatrix.postTranslate(x - lastX, y - lastY);
                        }
                    }
                    gesture.panX = x;
                    gesture.panY = y;
                }
                // Each handled move is sent at once, so clients follow the gesture while it
                // happens.
                sendGestureUpdate();
            } else if (touchEvent.getActionMasked() == MotionEvent.ACTION_POINTER_UP && pointers == 2) {
                gesture.pinchDistance = 0.0d;
                gesture.panX = -1.0f;
                gesture.panY = -1.0f;
            }
        }
    }

    @Override
    public void onCommand(int msgType) {
        if (msgType == 6) {
            // Switching to kind 4 makes release begin its wait-and-fade countdown, after packet 3
            // has gone to every client.
            gameBean.multicastServer.handler.sendEmptyMessage(MulticastServer.MSG_NETWORK_UPDATE);
            infoView.setLayer(2);
            roomManager.broadcast(ByteCodec.createPacket(3));
            kind = 4;
        }
    }

    @Override
    public void onState(int count) {
        // A count of zero posts message 10 to the game handler. Other counts are ignored.
        if (count == 0) {
            gameBean.handler.sendEmptyMessage(10);
        }
    }

    @Override
    public void onPacket(Packet pkt, int clientId) {
        // A packet with id 1 records the client in pendingPackets, keyed by its id, and registers
        // a board packet addressed to it. If the board has already been broadcast (state 1), the
        // current image is also sent as JPEG bytes over TCP to the client's address.
        if (pkt.id == 1) {
            MenuItem entry = new MenuItem();
            entry.x = clientId;
            entry.label = roomManager.clients.get(clientId).address;
            roomManager.pendingPackets.put(clientId, entry);

            Packet boardPkt = ByteCodec.createPacket(2);
            boardPkt.sourceId = clientId;
            boardPkt.payload = gesture;

            roomManager.register(boardPkt);

            if (gesture.state == 1) {
                byte[] imgData = gesture.toJpegBytes();
                ClientInfo ci = roomManager.clients.get(clientId);
                String name = ci != null ? ci.address : null;
                // The client may already be gone from the map; then no image is sent.
                if (name != null) {
                    new TcpSender(name, imgData).start();
                }
            }
        }

        // Only a client with a pending entry is dropped on packet 3. It is removed from all three
        // maps so that later broadcasts and lookups no longer see it.
        if (roomManager.pendingPackets.get(clientId) != null && pkt.id == 3) {
            roomManager.pendingPackets.remove(clientId);
            roomManager.clients.remove(clientId);
            roomManager.sessions.remove(clientId);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawn back to front: the background first and the fade overlay last, so the fade covers
        // everything else.
        background.drawFrame(canvas);
        hintLabel.drawText(canvas);
        boardView.drawCached(canvas);
        statusView.drawIcon(canvas);
        startButton.drawSprite(canvas);
        rotateButton.drawSprite(canvas);
        infoView.drawOrbit(canvas);
        fader.drawOverlay(canvas);
    }

    @Override
    public void update(long elapsedMillis) {
        infoView.update();
        fader.fade(elapsedMillis);
    }

    public final void sendGestureUpdate() {
        // The matrix is brought up to date before the broadcast, and state 1 tells onPacket that
        // new clients need the image sent to them.
        gesture.updateMatrix();
        gesture.state = 1;

        Packet matrixPkt = ByteCodec.createPacket(2);
        matrixPkt.payload = gesture;

        roomManager.broadcast(matrixPkt);
    }

    @Override
    public void release() {
        if (kind == 0) {
            // The handler is set before start, so packets arriving right away reach onPacket. The
            // host itself is entered under key 1.
            roomManager.handler = this;
            MenuItem hostEntry = new MenuItem();
            hostEntry.x = 1;
            roomManager.pendingPackets.put(1, hostEntry);
            roomManager.start();

            MulticastServer mcSrv = gameBean.multicastServer;
            try {
                // The multicast socket must exist before findBroadcastAddress and before the
                // sender and looper threads use it.
                mcSrv.ms = new MulticastSocket(19913);
                mcSrv.ms.setReuseAddress(true);
                mcSrv.ms.setBroadcast(true);
                mcSrv.findBroadcastAddress();
            } catch (SocketException e) {
                Log.v("TEST", "Server initUdpSocket SocketException:" + e.toString());
                e.printStackTrace();
            } catch (IOException e) {
                Log.v("TEST", "Server initUdpSocket IOException:" + e.toString());
                e.printStackTrace();
            }
            new Thread(mcSrv).start();
            new Thread(new ServerLooperRunnable(mcSrv, mcSrv)).start();

            // resetBoard sets kind to 1, so this setup runs only once.
            gameBean.currentScene = this;
            resetBoard();
        } else if (kind == 1) {
            // Proceeds only after start was activated and the fader has reached layer 2. The board
            // bitmap is freed and cleared first, and the null check skips this when there is none.
            if (!startButton.active) return;
            if (fader.layer != 2) return;

            if (gesture.bitmap != null) {
                gesture.bitmap.recycle();
                gesture.bitmap = null;
            }

            statusView.setLayer(0);
            gameBean.handler.sendEmptyMessage(11);
            startButton.setActive(false);
            fader.setLayer(3);
        } else if (kind == 2) {
            if (!rotateButton.active) return;

            // Rotates a quarter turn about the board centre, broadcasts the result, then clears
            // the button so one activation rotates once.
            gesture.tempMatrix.preRotate(90.0f, (float) (gesture.width / 2), (float) (gesture.height / 2));
            sendGestureUpdate();
            rotateButton.setActive(false);
        } else if (kind == 4) {
            if (waitCounter < 5) {
                waitCounter++;
            } else {
                fader.setLayer(1);
                kind = 5;
            }
        } else if (kind == 5) {
            // The servers are stopped only once the fade has reached layer 2, and the next scene
            // is then 2.
            if (fader.layer != 2) return;
            gameBean.multicastServer.stop();
            roomManager.stop();
            gameBean.nextScene = 2;
        }
    }

    /**
     * Returns the views to their menu-phase layers and sets kind to 1, so later input is handled
     * as the start menu.
     */
    public final void resetBoard() {
        infoView.setLayer(0);
        rotateButton.setLayer(0);
        hintLabel.setLayer(2);
        startButton.setLayer(9);
        boardView.setLayer(0);
        statusView.setLayer(0);
        kind = 1;
    }
}
