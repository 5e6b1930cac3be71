/*
 * Finds servers over UDP on port 19913. handleMessage runs on the looper thread from
 * ClientLooperRunnable and broadcasts a client hello to the first broadcast address found.
 * Meanwhile run loops on another thread, decoding each received datagram as a Packet and passing
 * it with the sender's address to the RoomScreen listener. ms must be assigned before either path
 * runs, and listener before run. stop ends the receive loop by closing the socket and quits the
 * handler's looper.
 */
package app.net.server;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import lib.util.bytes.ByteCodec;
import app.game.scene.RoomScreen;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

public class MulticastClient implements Runnable, Handler.Callback
{
    
	public RoomScreen listener;
	public static final int MSG_NETWORK_UPDATE = 1;
    
    /**
     * volatile because stop() clears it from another thread while run polls it.
     */
    public volatile boolean running;
    public MulticastSocket ms;
    public InetAddress addr;
    public Handler handler;
    
	@Override
	public boolean handleMessage(Message msg)
	{
		switch(msg.what)
		{
			case MSG_NETWORK_UPDATE:
			Packet packet = ByteCodec.createPacket(Packet.PACK_CLIENT_HELLO);
			// With no broadcast address yet, this message only does the lookup and sends nothing;
			// a later MSG_NETWORK_UPDATE is needed to send the hello.
			if (addr != null) 
			{
				byte[] buf = packet.toBytes();
				try
				{
					DatagramPacket packet2 = new DatagramPacket(buf, buf.length, addr, 19913);
					ms.send(packet2);
				}
				catch (SocketException e) 
				{
					Log.v("TEST", "Client sendPacket Socket:" + e.toString());
					e.printStackTrace();
				}
				catch (IOException e)
				{
					Log.v("TEST", "Client sendPacket IO:" + e.toString());
					e.printStackTrace();
				}
			}
			else
			{
				findBroadcastAddress();
			}
			break;
		}
		return true;
	} 
	
	/**
	 * Takes the first non-null broadcast address across all interfaces. IPv6 addresses report
	 * none, so they are skipped, and addr stays null if nothing matches.
	 */
	public final void findBroadcastAddress()
	{
		try
		{
			Enumeration<NetworkInterface> faces = NetworkInterface.getNetworkInterfaces();
			search: while(faces.hasMoreElements())
			{
				NetworkInterface iface = faces.nextElement();
				List<InterfaceAddress> interfaceAddresses = iface.getInterfaceAddresses();
				for(int i = 0; i < interfaceAddresses.size(); i ++)
                {
                    InterfaceAddress ia = interfaceAddresses.get(i);
                    InetAddress a = ia.getBroadcast();
                    if(a == null)
                    {
                        // just ignore
                    }
                    else 
					{
						addr = a;
						break search;
					}
                }
			}
		}
		catch (SocketException e) 
		{
			Log.v("TEST", "initBroadcast e:" + e.toString());
		}
	}
    
	public void stop()
	{
		if(running)
		{
			running = false;
			// Closing the socket makes the blocked receive in run throw; the IOException is logged
			// and the loop then exits because running is false.
			ms.close();
		}
		if (handler != null)
		{
			handler.getLooper().quit();
		}
		else
		{
			Log.v("TEST", "MulticastClient handler==null");
		}
	}
	
    @Override
    public void run()
    {
        // Datagrams longer than 10000 bytes are truncated by receive.
        byte[] buf = new byte[10000];
        DatagramPacket packet = new DatagramPacket(buf, buf.length);
  
        running = true;
        while (running)
        {
            try
            {
                // receive() shrinks the packet length to the last datagram, so restore it
                packet.setLength(buf.length);
                ms.receive(packet); 
  
                String client = packet.getAddress().getHostAddress();
                
                Packet p = new Packet();
                p.fromBytes(buf);

               	listener.onPacket(p, client);

            }
            catch (IllegalArgumentException e)
            {
                Log.v("TEST", "Client malformed packet:" + e.toString());
            }
            catch (IOException e)
            {
                Log.v("TEST", "Client error:" + e.toString());
                e.printStackTrace();
            }
        }
    }

}
