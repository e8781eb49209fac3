/*
 * Converts between strings and bytes in UTF-8, in both directions, for callback bodies.
 */
package unnamed;

import java.nio.charset.StandardCharsets;

public final class ByteUtils {

    public static byte[] toBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    public static String toText(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
