package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class PathEncoder {

    /**
     * Percent-encodes one path segment, so that "AB C/1" becomes "AB%20C%2F1".
     */
    public static String encode(String segment) {
        try {
            return URLEncoder.encode(segment, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
