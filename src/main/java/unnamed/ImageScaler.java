package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Reads resources and images, scales images, and reads the saved language.
 */
public final class ImageScaler {

    public static byte[] readResource(String path) throws IOException {
        // The path is relative to this class's package unless it starts with '/'.
        InputStream in = ImageScaler.class.getResourceAsStream(path);
        if (in == null) {
            throw new IOException("Resource not found: " + path);
        }
        return readAll(in);
    }

    /**
     * Reads the stream to its end and closes it.
     */
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * The image, or null when it cannot be loaded.
     */
    public static Image loadImage(String path) {
        try {
            // Any failure, a missing file or bad data, gives null, so callers must check.
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The image stretched to width x height, nearest pixel.
     */
    public static Image scale(String path, int width, int height) throws IOException {
        Image source = Image.createImage(path);
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getRGB(pixels, 0, w, 0, 0, w, h);
        int[] scaled = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Nearest pixel by proportion: scaling a width of 100 to 50, target x 10 reads
                // source x 20. Integer division keeps every index inside the source.
                scaled[y * width + x] = pixels[(y * h / height) * w + x * w / width];
            }
        }
        // true keeps the alpha channel of the source pixels.
        return Image.createRGBImage(scaled, width, height, true);
    }

    /**
     * The language saved as an int in record 1 of the guide's record store; 0 when there is none.
     */
    public static int getLanguageIndex() {
        RecordStore rs = null;
        try {
            // false means a missing store is not created, and the read ends in the 0 default.
            rs = RecordStore.openRecordStore("gazx0.pro", false);
            // Reads the record as a big-endian int, the way DataOutputStream writes one.
            return new DataInputStream(new ByteArrayInputStream(rs.getRecord(1))).readInt();
        } catch (Exception e) {
            return 0;
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception e) { }
            }
        }
    }
}
