package app.net.server;

/**
 * What SocketServer reports: each packet with the slot of its sender, and state 0 when the server
 * could not bind its port.
 */
public interface GameListener
{
    void onPacket(Packet packet, int slot);

    void onState(int state);
}
