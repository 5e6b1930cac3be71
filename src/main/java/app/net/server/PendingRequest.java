/*
 * Holds one queued TCP delivery: the target peer, the packet to send, and a status that
 * PendingSender moves between pending, failed and sent.
 */
package app.net.server;

public class PendingRequest
{
    public int status; // 0 - pending | 1 - failed, try again | 2 - successfully sent (destined to be removed)
    public ClientInfo peer;
    public Packet packet;

    public PendingRequest(ClientInfo peer, Packet packet)
    {
        this.peer = peer;
        this.packet = packet;
    }
}
