/*
 * Runs a one-packet-per-connection TCP server on port 9913: start() launches the accept loop on
 * one thread and a PendingSender on another. Each accepted socket is matched to a ClientInfo by
 * remote address and given a slot. At most one length-prefixed packet is read from it and handed
 * to handler.onPacket with that slot, and then the socket is closed. register() stores outgoing
 * requests per target slot in sessions, under the acceptor's lock. stop() ends the loop by closing
 * the listening socket and empties all three tables.
 */
package app.net.server;

import android.util.Log;
import android.util.SparseArray;

import app.game.scene.AffineMatrix;
import app.game.scene.MenuItem;
import app.game.scene.SpriteImage;
import lib.util.bytes.ByteCodec;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.locks.ReentrantLock;

/**
 * TCP Socket服务器
 */
public class SocketServer implements Runnable {
    public ServerSocket serverSocket;

    public GameListener handler;
    public volatile boolean running;
    public Thread thread;
    public PendingSender acceptor;

    /**
     * Keyed by slot; findOrAddClient fills slots from 2 up.
     */
    public SparseArray<ClientInfo> clients = new SparseArray<>();
    /**
     * Keyed by target slot, one pending request each.
     */
    public SparseArray<PendingRequest> sessions = new SparseArray<>();
    /**
     * Entries whose x field gives a target slot for broadcast.
     */
    public SparseArray<MenuItem> pendingPackets = new SparseArray<>();

    /**
     * Needs acceptor, which start() creates, so start() must run first. Keeps one request per
     * sourceId: a later packet for the same id replaces the earlier one. Packets for an unknown id
     * are dropped.
     */
    public void register(Packet packet) {
        ReentrantLock lock = acceptor.lock;
        lock.lock();
        try {
            int targetId = packet.sourceId;
            ClientInfo clientInfo = clients.get(targetId);
            if (clientInfo != null) {
                PendingRequest request = new PendingRequest(clientInfo, packet);
                sessions.put(targetId, request);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * 数据广播
     */
    public void broadcast(Packet packet) {
        // sourceId is set on the same packet before each register call, so after the loop it holds
        // the last entry's x. Ids with no client are dropped by register.
        for (int i=0, size=pendingPackets.size(); i<size; i++) {
            packet.sourceId = pendingPackets.valueAt(i).x;
            register(packet);
        }
    }

    /**
     * broadcast() registers one Packet for every peer, and PendingSender sets sourceId per peer,
     * so each send works on a copy.
     */
    public Packet setupPacket(Packet packet) {
        Packet copy = new Packet(packet.id, packet.type);
        copy.sourceId = packet.sourceId;
        copy.name = packet.name;
        copy.extra = packet.extra;
        copy.payload = packet.payload;
        return copy;
    }

    /**
     * Reuses an existing entry when the remote address matches, including the slot-1 device.
     * Otherwise it takes the lowest free slot from 2 up: with slots 1, 2 and 3 taken, the new
     * client gets 4. The i2 >= 0 test stops the scan if the counter overflows.
     */
    public final ClientInfo findOrAddClient(Socket socket) {
        ClientInfo clientInfo;
        String hostAddress = socket.getInetAddress().getHostAddress();
        for (int i=0, size=clients.size(); i<size; i++) {
            clientInfo = clients.valueAt(i);
            if (clientInfo.address.equals(hostAddress)) return clientInfo;
        }
        clientInfo = new ClientInfo();
        clientInfo.address = hostAddress;
        SparseArray<ClientInfo> sparseArray = clients;
        int i2 = 2;
        while (i2 >= 0 && sparseArray.get(i2) != null) ++i2;
        clientInfo.slot = i2;
        clients.put(i2, clientInfo);
        return clientInfo;
    }

    /**
     * Wire format: a 4-byte size, then a body of that many bytes holding id, sourceId and type as
     * ints read by ByteCodec. A DATA_STR packet adds a name length, the name bytes in the platform
     * default charset and an extra int. A type-2 packet adds a state int, a float count and that
     * many little-endian floats. A size of zero or less yields a packet with id 0 and nothing more
     * is read.
     */
    public final Packet readPacket(BufferedInputStream inputStream) throws IOException {
        Packet p = new Packet();
        byte[] buf = readBody(inputStream, 4);
        int size = ByteCodec.bytesToInt(buf, 0);
        if (size > 0) {
            buf = readBody(inputStream, size);

            int index = 0;
            requireBytes(buf, index, 12);
            p.id = ByteCodec.bytesToInt(buf, index);
            index += 4;
            p.sourceId = ByteCodec.bytesToInt(buf, index);
            index += 4;
            p.type = ByteCodec.bytesToInt(buf, index);
            index += 4;

            if (p.type == Packet.DATA_STR) {
                requireBytes(buf, index, 4);
                int n = ByteCodec.bytesToInt(buf, index);
                index += 4;
                requireBytes(buf, index, n);
                p.name = new String(buf, index, n);
                index += n;
                requireBytes(buf, index, 4);
                p.extra = ByteCodec.bytesToInt(buf, index);
            } else if (p.type == 2) {
                p.payload = new SpriteImage();
                // Checks room for both the state and the count before reading either.
                requireBytes(buf, index, 8);
                p.payload.state = ByteCodec.bytesToInt(buf, index);
                index += 4;

                p.payload.tempMatrix = new AffineMatrix();
                int n = ByteCodec.bytesToInt(buf, index);
                index += 4;
                // The count must fit in what remains of the body: with 36 bytes left, at most 9
                // floats are accepted. A negative count is rejected the same way.
                if (n < 0 || n > (buf.length - index) / 4) {
                    throw new IOException("invalid packet length");
                }
                float[] f = new float[n];
                for (int i=0; i<n; i++) {
                    // 按小端序拼出 float 的位
                    int bits = (buf[index] & 0xff) | (buf[index + 1] & 0xff) << 8
                            | (buf[index + 2] & 0xff) << 16 | buf[index + 3] << 24;
                    f[i] = Float.intBitsToFloat(bits);
                    index += 4;
                }
                p.payload.tempMatrix.setValues(f);
            }
        } else {
            p.id = 0;
        }
        return p;
    }

    private static byte[] readBody(BufferedInputStream in, int size) throws IOException {
        // Capacity is capped, so a large declared size allocates nothing up front and memory grows
        // only as bytes arrive.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(size, 8192));
        byte[] chunk = new byte[8192];
        int remaining = size;
        while (remaining > 0) {
            int r = in.read(chunk, 0, Math.min(chunk.length, remaining));
            // A stream that closes early ends the read with EOFException. A read blocked past the
            // 5 s socket timeout throws SocketTimeoutException, which is also an IOException.
            if (r < 0) throw new EOFException();
            out.write(chunk, 0, r);
            remaining -= r;
        }
        return out.toByteArray();
    }

    private static void requireBytes(byte[] buf, int index, int len) throws IOException {
        // Written as index > length - len so that a large len or index cannot overflow an index +
        // len sum.
        if (len < 0 || index < 0 || index > buf.length - len) {
            throw new IOException("invalid packet length");
        }
    }

    public void stop() {
        if (running) {
            running = false;
            try {
                // Closing the listening socket makes a blocked accept() throw, which lets the run
                // loop see running as false and exit.
                if (serverSocket != null) serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
                Log.v("TEST", "stop e:" + e);
            }
        }
        // Runs even when the server was not running, and the tables are cleared either way.
        if (acceptor != null) acceptor.running = false;
        clients.clear();
        pendingPackets.clear();
        sessions.clear();
    }

    public final void start() {
        running = true;
        thread = new Thread(this);
        thread.start();

        acceptor = new PendingSender(this);
        new Thread(acceptor).start();
    }
    @Override
    public void run() {
        serverSocket = null;
        try {
            // If binding fails, handler.onState(0) is the only notice, the loop below is skipped
            // and the thread ends.
            serverSocket = new ServerSocket(9913);
        } catch (IOException e) {
            Log.v("TEST", "serverSocket e:" + e.toString());
            handler.onState(0);
        }

        while (running && serverSocket != null) {
            Socket socket = null;
            BufferedInputStream inputStream = null;
            DataOutputStream dos = null;
            try {
                socket = serverSocket.accept();
                // A client that stalls is dropped instead of holding up the others.
                socket.setSoTimeout(5000);

                inputStream = new BufferedInputStream(socket.getInputStream());
                dos = new DataOutputStream(socket.getOutputStream());

                ClientInfo clientInfo = findOrAddClient(socket);

                Packet p = readPacket(inputStream);
                // The handler runs on this thread, so the next connection waits until it returns.
                handler.onPacket(p, clientInfo.slot);

            } catch (IOException e) {
                e.printStackTrace();
                Log.v("TEST", "run e:" + e.toString());
            } finally {
                try {
                    if (inputStream != null) inputStream.close();
                    if (dos != null) dos.close();
                    if (socket != null) socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
