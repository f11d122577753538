// Stand-in for Chromium's org.chromium.net.GURLUtils (native there): a is the origin of a URL, b its scheme.
package org.chromium.net;

import java.net.URI;

public final class GURLUtils {
    private GURLUtils() {
    }

    /** The origin, scheme://host[:port]/, or "" when the URL has none. */
    public static String a(String url) {
        try {
            URI uri = new URI(url);
            if (uri.getScheme() == null || uri.getHost() == null) {
                return "";
            }
            String port = uri.getPort() == -1 ? "" : ":" + uri.getPort();
            return uri.getScheme().toLowerCase() + "://" + uri.getHost().toLowerCase() + port + "/";
        } catch (Exception e) {
            return "";
        }
    }

    /** The scheme, or "" when the URL has none. */
    public static String b(String url) {
        try {
            String scheme = new URI(url).getScheme();
            return scheme == null ? "" : scheme.toLowerCase();
        } catch (Exception e) {
            return "";
        }
    }
}
