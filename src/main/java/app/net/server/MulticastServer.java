/*
 * Advertises a game over UDP port 19913 and answers discovery. run loops on its own thread, reads
 * the header of each datagram and, for a client hello, posts MSG_TARGETED_HELLO with the sender's
 * address to the handler. handleMessage runs on the looper thread from ServerLooperRunnable and
 * sends a server hello with the player name and colour straight to that client. MSG_SERVER_HELLO
 * and MSG_NETWORK_UPDATE instead broadcast through sendPacket. ms must be assigned before run or
 * any message, and handler before a client hello arrives.
 */
package app.net.server;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import lib.util.bytes.ByteCodec;

import com.game.core.GameBean;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

public class MulticastServer implements Runnable, Handler.Callback
{
    
    public static final int MSG_SERVER_HELLO = 1;
	public static final int MSG_TARGETED_HELLO = 2;
	public static final int MSG_NETWORK_UPDATE = 3;
	
    public GameBean gameBean;

	/**
	 * volatile because stop() clears it from another thread while run polls it.
	 */
	public volatile boolean running;
    public MulticastSocket ms;
	public InetAddress addr;
    public Handler handler;

    public MulticastServer(GameBean gameBean)
    {
        this.gameBean = gameBean;
    }

	@Override
	public void run()
	{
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
				// Packet.toBytes writes a total length, then id, sourceId and type, each 4 bytes.
				// So the locals read here hold those fields in that order, and the switch below
				// dispatches on the packet's id field.
				int pos = 0;
				int len = ByteCodec.bytesToInt(buf, pos);
				pos += 4;
				int type = ByteCodec.bytesToInt(buf, pos);
				pos += 4;
				int sid = ByteCodec.bytesToInt(buf, pos);
				pos += 4;
				int dataType = ByteCodec.bytesToInt(buf, pos);
				pos += 4;
				if(dataType  == Packet.DATA_STR)
				{
					int l = ByteCodec.bytesToInt(buf, pos);
					pos += 4;
					// Rejects a string length that would run past the buffer while leaving 4 bytes
					// for the trailing int; e.g. with pos at 20 any length over 10000 - 20 - 4 =
					// 9976 is dropped.
					if (l < 0 || l > buf.length - pos - 4)
					{
						Log.v("TEST", "malformed packet length:" + l);
						continue;
					}
					String data = new String(buf, pos, l);
					pos += l;
					int port = ByteCodec.bytesToInt(buf, pos);
					pos += 4;
				}
				switch (type)
				{
					case Packet.PACK_CLIENT_HELLO:
					{
						// The reply is posted to the looper thread instead of being sent here, so
						// handleMessage does the sending while this thread keeps receiving.
						Message msg = new Message();
						msg.what = MSG_TARGETED_HELLO;
						msg.obj = client;
						handler.sendMessage(msg);
					}
				}
            }
            catch (IOException e)
			{
				Log.v("TEST", "error:" + e.toString());
                e.printStackTrace();
            }
		}
	}
	
	/**
	 * Broadcasts to addr on port 19913. Before a broadcast address is known, a call only does the
	 * lookup and the given packet is not sent.
	 */
	public void sendPacket(Packet packet)
	{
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
                Log.v("TEST", "sendPacket Socket:" + e.toString());
				e.printStackTrace();
            }
            catch (IOException e)
            {
                Log.v("TEST", "sendPacket IO:" + e.toString());
                e.printStackTrace();
            }
		}
		else
		{
			findBroadcastAddress();
		}
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		Packet packet;
		switch(msg.what)
		{
			case MSG_SERVER_HELLO:
			{
                packet = ByteCodec.createPacket(Packet.PACK_SERVER_HELLO);

                // Name and colour go into the body that toBytes writes only when the packet's type
                // is DATA_STR.
                packet.name = gameBean.playerName;
                packet.extra = gameBean.color;
                
                sendPacket(packet);
			}
			break;
			case MSG_TARGETED_HELLO:
			{
				// used as a response to a client - targets a specific client
				
				String client = (String) msg.obj;
				
				
                packet = ByteCodec.createPacket(Packet.PACK_SERVER_HELLO);
              
                packet.name = gameBean.playerName;
                packet.extra = gameBean.color;
				
                byte[] buf = packet.toBytes();
                try
                {
                    // Replies by unicast to the hello's source address, on the same port 19913
                    // that broadcasts use.
                    InetSocketAddress target = new InetSocketAddress(client, 19913);
                    DatagramPacket packet2 = new DatagramPacket(buf, buf.length, target);
                    ms.send(packet2);
                }
                catch (SocketException e)
                {
                    Log.v("TEST", "Server sendPacket Socket:" + e.toString());
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    Log.v("TEST", "Server sendPacket IO:" + e.toString());
                    e.printStackTrace();
                }
             
			}
			break;
			case MSG_NETWORK_UPDATE:
			{
				packet = ByteCodec.createPacket(Packet.PACK_NETWORK_UPDATE);
				sendPacket(packet);
			}
			break;
		}
		return true;
	}

	/**
	 * First non-null broadcast address wins. If no interface has one, addr stays null and every
	 * later sendPacket call repeats the lookup.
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
					else {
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
			// Closing the socket unblocks receive in run; the IOException is logged and the loop
			// exits on running being false.
			ms.close();
		}
		if (handler != null) {
			handler.getLooper().quit();
		}
		else
		{
			Log.v("TEST", "MulticastServer handler==null");
		}
	}
    
}
