/*
 * PackData: build tool run by exec-maven-plugin in process-resources.
 * Usage: java build/PackData.java <input dir> <output dir>
 * Turns each <name>.xml (UTF-8) of the input dir into <name>.data in the output dir, in the form
 * MenuLoader reads: the text encoded as ISO-8859-1, deflated (zlib), then the first five bytes
 * shifted the opposite way to MenuLoader.shiftBytes (-1 at indexes 0, 2, 4; +1 at 1, 3; wrapping).
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.Deflater;

public class PackData {
    public static void main(String[] args) throws Exception {
        // Both arguments are required; a missing one stops the build with an exception.
        File in = new File(args[0]), out = new File(args[1]);
        out.mkdirs();
        File[] files = in.listFiles((d, n) -> n.endsWith(".xml"));
        // listFiles returns null when the input is not a readable directory; an empty directory
        // packs nothing.
        if (files == null) throw new IllegalArgumentException("no input dir: " + in);
        for (File f : files) {
            String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            Deflater deflater = new Deflater();
            // Characters outside ISO-8859-1 are written as '?', since getBytes replaces unmappable
            // characters.
            deflater.setInput(text.getBytes(StandardCharsets.ISO_8859_1));
            deflater.finish();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!deflater.finished()) bytes.write(buf, 0, deflater.deflate(buf));
            deflater.end();
            byte[] data = bytes.toByteArray();
            // Data shorter than five bytes is shifted only as far as it goes.
            for (int i = 0; i < 5 && i < data.length; i++) {
                data[i] += (i % 2 == 0) ? -1 : 1;  // byte arithmetic wraps -128 <-> 127
            }
            String name = f.getName();
            // Drops the four-character ".xml" suffix: "menu.xml" becomes "menu.data".
            Files.write(new File(out, name.substring(0, name.length() - 4) + ".data").toPath(), data);
        }
        System.out.println("PackData: " + files.length + " file(s) into " + out);
    }
}
