/*
 * Runs the connection scene as a state machine on the inherited kind value. The first release()
 * call puts the link device in slot 1, starts the SocketServer and the TCP server thread, and
 * queues a createPacket(1) request for that slot. A type-2 packet from slot 1 moves kind from 1 to
 * 2 and stores its matrix for the next decoded frame. Command 6 queues a createPacket(3) request
 * and later starts the fade. An incoming packet id 3 from the link stops the servers and waits for
 * a touch or reset. Once the fader reports layer 2, the servers stop and gameBean.nextScene
 * becomes 2.
 */
package app.game.scene;

import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.game.core.GameBean;

import app.base.Scene;
import app.config.LayoutResources;
import app.effect.BlinkIcon;
import app.effect.CachedImage;
import app.effect.OrbitEffect;
import app.effect.OverlayFade;
import app.net.server.ClientInfo;
import app.net.server.GameListener;
import app.net.server.Packet;
import app.net.server.SocketServer;
import app.net.server.TcpServer;
import lib.util.bytes.ByteCodec;

import java.io.IOException;

/**
 * 连接页：启动Socket服务，登记连接设备并接收其发来的画面数据
 */
public class GameController extends Scene implements GameListener {
    public SocketServer socketServer;
    public TcpServer connection;
    /**
     * Matrix values from the first type-2 packet of a session; the next onFrameBytes call assigns
     * them to frame.
     */
    public AffineMatrix sessionFrame;
    public SpriteImage frame;
    public int waitCounter;
    /**
     * Set together with sessionFrame and cleared once onFrameBytes has applied it.
     */
    public boolean awaitingFrame;
    public BlinkIcon background;
    public CachedImage touchLayer;
    public OrbitEffect hud;
    public OverlayFade fader;

    public GameController(GameBean bean) {
        super(bean);
    }

    @Override
    public void update(long mills) {
        hud.update();
        fader.fade(mills);
    }

    @Override
    public void load() {
        socketServer = gameBean.socketServer;
        socketServer.handler = this;
        connection = gameBean.tcpServer;
        background = new BlinkIcon(gameBean);
        touchLayer = new CachedImage(gameBean);
        frame = new SpriteImage();
        // touchLayer draws from frame, so onPacket and onFrameBytes change what it shows by
        // updating frame.
        touchLayer.loader = frame;
        hud = new OrbitEffect(gameBean);
        hud.setOffset(LayoutResources.hintPos);
        fader = new OverlayFade(gameBean);
        fader.setLayer(3);
    }

    @Override
    public void release() {
        // The link device is put in slot 1 by hand, and findOrAddClient never assigns that slot.
        // start() must come before register because it creates the acceptor that register locks.
        if (kind == 0) {
            socketServer.handler = this;
            ClientInfo clientInfo = new ClientInfo();
            clientInfo.address = gameBean.linkAddress;
            clientInfo.slot = 1;
            socketServer.clients.put(1, clientInfo);
            socketServer.start();

            Packet packet = ByteCodec.createPacket(1);
            packet.sourceId = 1;
            socketServer.register(packet);
            // The TCP server reports to this scene as well and runs on its own thread until
            // shutdownServer clears running.
            connection.listener = this;
            connection.thread = new Thread(connection);
            connection.running = true;
            connection.thread.start();

            hud.setLayer(1);
            kind = 1;
        } else if (kind == 4) {
            // waitCounter is never reset here, so five more calls pass after the end command before the
            // fade starts.
            if (waitCounter < 5) {
                waitCounter++;
            } else {
                fader.setLayer(1);
                kind = 5;
            }
        } else if (kind == 5) {
            // The servers stop only after the fader has reached layer 2, so the fade has played
            // before the scene changes.
            if (fader.layer == 2) {
                shutdownServer();
                gameBean.nextScene = 2;
            }
        }
    }

    @Override
    public void onTouch(float x, float y, MotionEvent e) {
        // A touch starts the fade out only after the link has ended the session (kind 3).
        if (kind == 3) {
            fader.setLayer(1);
            kind = 5;
        }
    }

    @Override
    public void reset() {
        if (kind == 3) {
            fader.setLayer(1);
            kind = 5;
        } else if (kind != 4 && kind != 5) {
            // In the earlier states, reset posts message 6 instead of ending here; kinds 4 and 5
            // are already ending.
            gameBean.handler.sendEmptyMessage(6);
        }
    }

    @Override
    public void onCommand(int cmd) {
        // Command 6 is the only one handled: it queues a createPacket(3) request for slot 1 and
        // moves to kind 4, where release() counts before fading.
        if (cmd == 6) {
            hud.setLayer(2);
            Packet cmdReq = ByteCodec.createPacket(3);
            cmdReq.sourceId = 1;
            socketServer.register(cmdReq);
            kind = 4;
        }
    }

    @Override
    public void onPacket(Packet packet, int slotId) {
        // Called from the SocketServer accept thread, so kind and frame change off the drawing
        // thread. Only packets from slot 1, the link device, are acted on.
        boolean isLink = slotId == 1;
        switch (packet.id) {
            case 3: {
                if (isLink) {
                    hud.setLayer(3);
                    shutdownServer();
                    kind = 3;
                }
            } break;
            case 2: {
                if (isLink) {
                    SpriteImage spriteImage = packet.payload;
                    // A state-1 packet's matrix is applied to frame at once.
                    if (spriteImage.state == 1) {
                        frame.state = spriteImage.state;
                        frame.tempMatrix = spriteImage.tempMatrix;
                        frame.updateMatrix();
                    }
                    // On the first type-2 packet of a session, the values are read out of its
                    // matrix into a new AffineMatrix so onFrameBytes can apply them to the next
                    // frame.
                    if (kind == 1) {
                        awaitingFrame = true;
                        sessionFrame = new AffineMatrix();
                        spriteImage.tempMatrix.getValues(spriteImage.tempMatrix.values);
                        sessionFrame.setValues(spriteImage.tempMatrix.values);
                        hud.setLayer(0);

                        touchLayer.setLayer(1);
                        kind = 2;
                    }
                }
            } break;
        }
    }

    @Override
    public void onState(int status) {
    }

    public final void shutdownServer() {
        // socketServer.stop() also empties its client, session and pending tables, including slot
        // 1.
        socketServer.stop();
        if (connection.serverSocket != null) {
            try {
                connection.serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        connection.running = false;
    }

    @Override
    public void draw(final Canvas canvas) {
        background.drawFrame(canvas);
        touchLayer.drawCached(canvas);
        hud.drawOrbit(canvas);
        fader.drawOverlay(canvas);
    }

    public void onFrameBytes(byte[] content) {
        // If content is null, the bitmap stays as it was, but fitToScreen still runs and
        // frame.state picks the hud layer.
        int n = 3;
        boolean outOfMemory = false;
        if (content != null) {
            try {
                frame.bitmap = BitmapFactory.decodeByteArray(content, 0, content.length);
            } catch (OutOfMemoryError e) {
                outOfMemory = true;
            }
        }
        // 内存不足时跳过刷新，按状态3处理
        if (!outOfMemory) {
            frame.fitToScreen();
            n = frame.state;
        }
        // The stored session matrix is assigned to frame.tempMatrix only once, for the first frame
        // after it was received.
        if (awaitingFrame) {
            frame.tempMatrix = sessionFrame;
            awaitingFrame = false;
        }
        frame.updateMatrix();

        if (n == 3) {
            hud.setLayer(4);
        } else {
            hud.setLayer(0);
        }
    }
}
