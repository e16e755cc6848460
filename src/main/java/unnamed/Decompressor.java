/*
 * Inflates an in-memory zlib stream with JZlib, reading it fully through ImageScaler.readAll,
 * which closes the stream.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import com.jcraft.jzlib.InflaterInputStream;

/**
 * Inflates a zlib stream.
 */
public final class Decompressor {

    public static byte[] decompress(byte[] data) throws IOException {
        return ImageScaler.readAll(new InflaterInputStream(new ByteArrayInputStream(data)));
    }
}
