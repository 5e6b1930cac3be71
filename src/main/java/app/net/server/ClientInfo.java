/*
 * Record of one connected peer: its address and the slot SocketServer gave it.
 */
package app.net.server;

public class ClientInfo
{
    public String address;
    public int slot;
}
