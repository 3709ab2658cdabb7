/*
 * Inflates a gzip byte array and decodes the result as UTF-8 text. It reads through an 8 KB buffer
 * and closes the stream in finally, even when reading fails.
 */
package lvz.library_cwistcp.gziputils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

//gzip字节与字符串(UTF-8)的转换
public class GzipString {
    /**
     * Throws IOException for empty or non-gzip input, so the caller can fall back to the raw
     * bytes.
     */
    public static String DecompressToString(byte[] data) throws IOException {
        // The constructor reads the gzip header at once, so empty or non-gzip data throws here,
        // before the try.
        GZIPInputStream gin = new GZIPInputStream(new ByteArrayInputStream(data));
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            byte[] buffer = new byte[8 * 1024];
            int n;
            while ((n = gin.read(buffer)) > 0)
                bout.write(buffer, 0, n);
            return new String(bout.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            gin.close();
        }
    }
}
