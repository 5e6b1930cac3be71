/*
 * Retries delivery of queued packets over TCP. run wakes every 200 ms and calls sendPending while
 * holding lock. sendPending tries each entry once, connecting to the peer's address on port 9913.
 * It then removes entries that were sent and resets failed ones to pending so the next pass
 * retries them. pending is the same map object as SocketServer.sessions, so entries added there
 * are picked up on the next pass.
 */
package app.net.server;

import android.util.SparseArray;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

public class PendingSender implements Runnable
{
	public volatile boolean running = false;
	public SocketServer host;
	public ReentrantLock lock;
	public SparseArray<PendingRequest> pending;
	public Vector<Integer> removals;
	
	
	public PendingSender(SocketServer host)
	{
		this.host = host;
		this.pending = host.sessions;
		this.lock = new ReentrantLock();
		this.removals = new Vector<>();
	}
	
	
	public void sendPending()
	{
		// try to send pending packets
		removals.clear();
		for (int i = 0; i < pending.size(); i ++)
		{
			PendingRequest req = pending.valueAt(i);
			// The packet from setupPacket is what gets sent, with sourceId overwritten by the
			// peer's slot.
			Packet p = host.setupPacket(req.packet);
			p.sourceId = req.peer.slot;
			String host = req.peer.address;
			
			Socket socket = null;
            DataOutputStream ous = null;
            BufferedInputStream bis = null;
            
			try
            {
                socket = new Socket();
                socket.bind(null);
                // A 200 ms connect timeout bounds how long one unreachable peer can hold up the
                // pass.
                socket.connect(new InetSocketAddress(host, 9913), 200);
                bis = new BufferedInputStream(socket.getInputStream());
                ous = new DataOutputStream(socket.getOutputStream());
                ous.write(p.toBytes());
                ous.flush();
                req.status = 2;
            }
            catch(ConnectException e)
            {
            	// connect fail, set status as 1 (failed, try again)
            	req.status = 1;
            }
            catch(IOException e)
            {
                req.status = 1;
            }
            finally
            {
                try
                {
                	if(bis != null)
                    {
                        bis.close();
                    }
                    if(ous != null)
                    {
                        ous.close();
                    }
                    if(socket != null)
                    {
                        socket.close();
                    }
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
			
			// Every visited request's slot is queued whatever happened; its status decides below
			// whether it is removed or retried.
			removals.add(req.peer.slot);
		}
		
		// removal
		for (int i = 0; i < removals.size(); i ++)
		{
			int id = removals.get(i);
			// Looked up again by the peer's slot, so it finds the request only if it is stored
			// under that key; a missing key is skipped.
			PendingRequest req = pending.get(id);
			if (req == null) continue;
			
			if (req.status == 2) 
			{
				// successfully sent, remove from pending
				pending.remove(id);
			}
			else if (req.status == 1)
			{
				// failed, try again
				req.status = 0;
			}
		}
	}

	@Override
	public void run()
	{
		running = true;
		while(running)
		{
			lock.lock();
			try {
				sendPending();
			} finally {
				lock.unlock();
			}
			try {
				// Sleeps after releasing the lock so other threads can change pending between
				// passes.
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
    
}
