/*
 * Static helpers for the wire format: four-byte ints, and Packet instances whose payload type
 * follows from their id.
 */
package lib.util.bytes;

import app.net.server.Packet;

/**
 * Ints go little-endian, the byte order of Packet's floats.
 */
public class ByteCodec
{
    public static byte[] intToBytes(int value)
    {
        // 0x11223344 becomes 44 33 22 11, lowest byte first.
        return new byte[] {(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    public static int bytesToInt(byte[] bytes, int pos)
    {
        // The lower three bytes are masked so they do not sign-extend, while the top byte keeps
        // its sign: FE FF FF FF gives -2.
        return (bytes[pos] & 0xff) | (bytes[pos + 1] & 0xff) << 8 | (bytes[pos + 2] & 0xff) << 16 | bytes[pos + 3] << 24;
    }

    // The server hello carries a name and a colour (type 1), packet 2 a matrix (type 2).
    public static Packet createPacket(int id)
    {
        // Any other id, such as 3, gets type 0.
        int type = id == Packet.PACK_SERVER_HELLO ? Packet.DATA_STR : id == 2 ? 2 : 0;
        return new Packet(id, type);
    }
}
