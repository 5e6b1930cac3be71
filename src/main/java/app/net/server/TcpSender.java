/*
 * A thread that delivers one byte array to a host on TCP port 9912, retrying until a write
 * succeeds. Each attempt opens a fresh socket with Nagle disabled and a 2-second connect timeout,
 * writes the data and closes the socket; only a successful flush ends the loop.
 */
package app.net.server;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TcpSender extends Thread{
    
    public boolean running;
    public String host;
    public byte[] data;
    
    
    @Override
    public void run()
    {
        this.running = true;
        // Failed attempts are retried with no pause, as fast as each connect fails or times out.
        while(running)
        {
            Socket socket = null;
            DataOutputStream ous = null;
            try
            {
                socket = new Socket();
                socket.bind(null);
                socket.setTcpNoDelay(true);
                socket.connect(new InetSocketAddress(host, 9912), 2000);
                ous = new DataOutputStream(socket.getOutputStream());
                ous.write(data);
                ous.flush();
                // Cleared only after the flush succeeds, so any IOException leads to another full
                // attempt.
                running = false;
            }
            catch(IOException e)
            {
                e.printStackTrace();
                Log.v("TEST", "sendTcp error:" + e);
            }
            finally
            {
                try
                {
                    if(ous != null)ous.close();
                    // Closing the socket ends the stream, which is how TcpServer.readPacket on the
                    // other side knows the data is complete.
                    if(socket != null)socket.close();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    
    
    public TcpSender(String host, byte[] data)
    {
        this.host = host;
        this.data = data;
    }
    
}
