/*
 * Runs on its own thread to give a MulticastServer a Looper-backed Handler whose callback handles
 * its messages. It then queues MSG_SERVER_HELLO so the first broadcast, or the broadcast-address
 * lookup, happens on this thread.
 */
package app.net.server;

import android.os.Handler;
import android.os.Looper;

public class ServerLooperRunnable implements Runnable
{
    
    public final MulticastServer owner;
    public final Handler.Callback callback;

    public ServerLooperRunnable(MulticastServer host, Handler.Callback callback)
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
        // Queued before loop() starts, so it is handled as soon as the loop runs; owner.handler
        // must be assigned first because run's replies and stop() use it.
        owner.handler.sendEmptyMessage(MulticastServer.MSG_SERVER_HELLO);
        // start the loop after initializing everything
        Looper.loop();
    }
    
}
