/*
 * Runs on its own thread to give a MulticastClient a Looper-backed Handler whose callback handles
 * its messages. It then queues MSG_NETWORK_UPDATE so the first hello, or the broadcast-address
 * lookup, happens on this thread.
 */
package app.net.server;

import android.os.Handler;
import android.os.Looper;

public class ClientLooperRunnable implements Runnable
{
    
    public final MulticastClient owner;
    public final Handler.Callback callback;

    public ClientLooperRunnable(MulticastClient host, Handler.Callback callback)
    {
        this.owner = host;
        this.callback = callback;
    }

    @Override
    public void run()
    {
        // need to prepare Looper if you want to use handler
        Looper.prepare();
        // setup handler on this thread
        owner.handler = new Handler(Looper.myLooper(), callback);
        // Queued before loop() starts, so it is handled as soon as the loop runs; owner.handler is
        // assigned first because stop() uses it.
        owner.handler.sendEmptyMessage(MulticastClient.MSG_NETWORK_UPDATE);
        // start the loop after initializing everything
        Looper.loop();
    }
    
}
