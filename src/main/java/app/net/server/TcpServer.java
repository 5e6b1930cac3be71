/*
 * Receives frames on TCP port 9912, one connection per frame. run accepts each connection, and
 * readPacket reads a 4-byte size and then everything up to end of stream into packet_data. The
 * bytes then go to the GameController through onFrameBytes. run never sets running, so the caller
 * must set it true first; if the port cannot be bound, onState(0) is reported and run returns.
 */
package app.net.server;

import android.util.Log;

import app.game.scene.GameController;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import lib.util.bytes.ByteCodec;

public class TcpServer implements Runnable{
    
    public Thread thread;
    public volatile boolean running = false;
    public ServerSocket serverSocket;
    /**
     * b and b2 are shared buffers, so only one readPacket call may be in progress at a time.
     */
    public byte[] b = new byte[4];
    public byte[] b2 = new byte[2048];
    public byte[] packet_data;

    public GameController listener;
    
    public void readPacket(BufferedInputStream bis) throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        new DataInputStream(bis).readFully(b);
        int size = ByteCodec.bytesToInt(b, 0);
        int tmp = 0;
        // Reads until the sender closes its side; size does not stop the read and is only compared
        // afterwards, logging a mismatch.
        tmp = bis.read(b2);
        while (tmp != -1) {
            baos.write(b2, 0, tmp);
            tmp = bis.read(b2);
        }
        packet_data = baos.toByteArray();
        if (size != packet_data.length) Log.v("TEST", "size:" + size + " length:" + packet_data.length);
    }
    
    @Override
    public void run() {
        serverSocket = null;
        try {
            serverSocket = new ServerSocket(9912);
        }
        catch (IOException e) {
            listener.onState(0);
            e.printStackTrace();
        }
        while (running) {
            // A failed bind leaves serverSocket null, so the loop exits at once.
            if (serverSocket == null)break;
            Socket mSocket = null;
            BufferedInputStream bis = null;
            try {
                mSocket = serverSocket.accept();
                bis = new BufferedInputStream(mSocket.getInputStream());
                readPacket(bis);
                // The array just built by readPacket; the next frame puts a new array in the
                // field.
                listener.onFrameBytes(packet_data);
            }
            catch (IOException e) {
                Log.v("TEST", "E:" + e.toString());
            }
            finally {
                try {
                    if (bis != null) bis.close();
                    if (mSocket != null) mSocket.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
