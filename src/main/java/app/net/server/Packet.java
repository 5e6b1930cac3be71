/*
 * Turns a message into a flat byte array and back. toBytes writes a 4-byte total length, then id,
 * sourceId and type, then a body chosen by type. For DATA_STR the body is a length-prefixed name
 * plus extra; for type 2 it is the sprite state and its matrix values. fromBytes reads the same
 * header and only the DATA_STR body. All ints go through ByteCodec, so both ends depend on its
 * byte order.
 */
package app.net.server;

import lib.util.bytes.ByteCodec;
import app.game.scene.AffineMatrix;
import app.game.scene.SpriteImage;

import java.util.Vector;

public class Packet
{
    
    public static final int DATA_STR = 1;
    public static final int PACK_CLIENT_HELLO = 4;
    public static final int PACK_SERVER_HELLO = 5;
    public static final int PACK_NETWORK_UPDATE = 7;
    
    public int id;
    public int sourceId;
    public int type;
    
    public int extra;
    public String name;
    public SpriteImage payload;

    
    public byte[] toBytes()
    {
        Vector<byte[]> vector = new Vector<>();
        vector.add(ByteCodec.intToBytes(id));
        vector.add(ByteCodec.intToBytes(sourceId));
        vector.add(ByteCodec.intToBytes(type));
        
        // len counts bytes after the leading length field, starting at 12 for id, sourceId and
        // type.
        int len = 0;
        len += 4;
        len += 4;
        len += 4;
        
        if(type == DATA_STR)
        {
            // Encoded with the platform default charset, as is the decode in fromBytes; name must
            // be non-null for DATA_STR.
            byte[] b = name.getBytes();
            int size = b.length;
            vector.add(ByteCodec.intToBytes(size));
            len += 4;
            vector.add(b);
            vector.add(ByteCodec.intToBytes(extra));
            len += size;
            len += 4;
           
        }
        else if(type == 2)
        {
            vector.add(ByteCodec.intToBytes(payload.state));
            len += 4;
            AffineMatrix affineMatrix = payload.tempMatrix;
            // Refreshes values from the matrix before reading them; payload and its tempMatrix
            // must be non-null for type 2.
            affineMatrix.getValues(affineMatrix.values);
            float[] values = affineMatrix.values;
            
            vector.add(ByteCodec.intToBytes(values.length));
            len += 4;
            
            for(int i = 0 ; i < values.length; i++)
            {
                // Each float's IEEE bits are laid out most significant byte first, then the four
                // bytes are reversed, so each float ends up least significant byte first.
                int bits = Float.floatToIntBits(values[i]);
                byte[] buf = new byte[4];
                for (int j = 0; j < 4; j++)
                {
                    int offset = 8 * (4 - j - 1);
                    byte value = (byte) (bits >> offset);
                    buf[j] = value;
                }
                byte[] buf2 = new byte[4];
                System.arraycopy(buf, 0, buf2, 0, 4);
                for (int j = 0; j < buf2.length/2; j++)
                {
                    byte tmp = buf2[j];
                    buf2[j] = buf2[buf2.length - j -1];
                    buf2[buf2.length - j -1] = tmp;
                }
                vector.add(buf2);
                len += 4;
            }
 
        }
        
        // total excludes the 4-byte length field itself; e.g. DATA_STR with a 3-byte name gives
        // total 12 + 4 + 3 + 4 = 23 and a 27-byte array.
        int total = len;
        len += 4;
        byte[] bytes = new byte[len];
        
        byte[] count = ByteCodec.intToBytes(total);
        int pos = 0;
        for(int i = 0, t = count.length; i < t; i++)
        {
            bytes[pos] = count[i];
            pos++;
        }
        
        for(int i = 0, t = vector.size(); i < t; i++)
        {
            byte[] b = vector.get(i);
            for(int j = 0, s = b.length; j < s; j++)
            {
                bytes[pos] = b[j];
                pos++;
            }
        }
        
        return bytes;
    }
    
    public void fromBytes(byte[] bytes)
    {
        int len = 0;
        
        // The leading total length is skipped over and is not compared with bytes.length.
        int count = ByteCodec.bytesToInt(bytes, len);
        len += 4;
        
        int id = ByteCodec.bytesToInt(bytes, len);
        len += 4;
        this.id = id;
        
        int sourceId = ByteCodec.bytesToInt(bytes, len);
        len += 4;
        this.sourceId = sourceId;
        
        int type = ByteCodec.bytesToInt(bytes, len);
        len += 4;
        this.type = type;
        
        if(type == DATA_STR)
        {
            int size = ByteCodec.bytesToInt(bytes, len);
            len += 4;
            // Keeps the name and the trailing 4-byte extra inside the array; a bad size throws
            // IllegalArgumentException, which MulticastClient.run catches.
            if (size < 0 || size > bytes.length - len - 4)
            {
                throw new IllegalArgumentException("invalid name length: " + size);
            }
            String name = (new String(bytes, len, size));
            this.name = name;
            len += size;
            
            int extra = ByteCodec.bytesToInt(bytes, len);
            len += 4;
            this.extra = extra;
        }
        
		
    }
    
    /**
     * Sets only id and type; name, extra and payload keep their defaults.
     */
    public Packet(int id, int type)
    {
        this.id = id;
        this.type = type;
    }
    
    public Packet()
    {}
    
}
