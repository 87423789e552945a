package com.zalvidor.wave512.thinclient.sdk.network.uri;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * URI reference without Android dependencies, parsed the way android.net.Uri parses:
 * {@code scheme:[//authority]path[?query][#fragment]}. A scheme is everything before the first ':'
 * that comes before any '/', '?' or '#'. An authority exists only after "//", so "host:4502"
 * has the scheme "host" and no authority, and "example.com" has neither scheme nor authority,
 * only a path. Parts are kept encoded, as given.
 */
public final class Uri {

    private final String scheme;
    private final String authority;
    private final String path;
    private final String query;
    private final String fragment;

    private Uri(String scheme, String authority, String path, String query, String fragment) {
        this.scheme = scheme;
        this.authority = authority;
        this.path = path == null ? "" : path;
        this.query = query;
        this.fragment = fragment;
    }

    public static Uri parse(String uriString) {
        String rest = uriString;

        String fragment = null;
        int hash = rest.indexOf('#');
        if (hash != -1) {
            fragment = rest.substring(hash + 1);
            rest = rest.substring(0, hash);
        }

        String scheme = null;
        int colon = rest.indexOf(':');
        if (colon > 0) {
            int firstSeparator = indexOfAny(rest, "/?");
            if (firstSeparator == -1 || colon < firstSeparator) {
                scheme = rest.substring(0, colon);
                rest = rest.substring(colon + 1);
            }
        }

        String query = null;
        int question = rest.indexOf('?');
        if (question != -1) {
            query = rest.substring(question + 1);
            rest = rest.substring(0, question);
        }

        String authority = null;
        if (rest.startsWith("//")) {
            int pathStart = rest.indexOf('/', 2);
            if (pathStart == -1) {
                authority = rest.substring(2);
                rest = "";
            } else {
                authority = rest.substring(2, pathStart);
                rest = rest.substring(pathStart);
            }
        }

        return new Uri(scheme, authority, rest, query, fragment);
    }

    private static int indexOfAny(String s, String characters) {
        for (int i = 0; i < s.length(); i++) {
            if (characters.indexOf(s.charAt(i)) != -1) {
                return i;
            }
        }
        return -1;
    }

    public String getScheme() {
        return scheme;
    }

    public String getAuthority() {
        return authority;
    }

    /**
     * The authority without user info and port; an IPv6 literal keeps its brackets. Null without
     * an authority.
     */
    public String getHost() {
        if (authority == null) {
            return null;
        }
        String host = authority.substring(authority.lastIndexOf('@') + 1);
        int portSeparator = portSeparator(host);
        if (portSeparator != -1) {
            host = host.substring(0, portSeparator);
        }
        return decode(host);
    }

    /**
     * @return the port, or -1 if the authority names none or it is not a number
     */
    public int getPort() {
        if (authority == null) {
            return -1;
        }
        String host = authority.substring(authority.lastIndexOf('@') + 1);
        int portSeparator = portSeparator(host);
        if (portSeparator == -1) {
            return -1;
        }
        try {
            return Integer.parseInt(host.substring(portSeparator + 1));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static int portSeparator(String hostAndPort) {
        int colon = hostAndPort.lastIndexOf(':');
        // A colon inside an IPv6 literal ("[::1]") is not a port separator
        if (colon == -1 || colon < hostAndPort.lastIndexOf(']')) {
            return -1;
        }
        return colon;
    }

    /**
     * The decoded value of the first parameter with this name ('+' reads as a space), "" for a
     * parameter without '=', null if there is none.
     */
    public String getQueryParameter(String key) {
        if (query == null) {
            return null;
        }
        for (String parameter : query.split("&", -1)) {
            int equals = parameter.indexOf('=');
            String name = equals == -1 ? parameter : parameter.substring(0, equals);
            if (decode(name.replace('+', ' ')).equals(key)) {
                return equals == -1 ? "" : decode(parameter.substring(equals + 1).replace('+', ' '));
            }
        }
        return null;
    }

    public Builder buildUpon() {
        return new Builder(scheme, authority, path, query, fragment);
    }

    @Override
    public String toString() {
        StringBuilder uri = new StringBuilder();
        if (scheme != null) {
            uri.append(scheme).append(':');
        }
        if (authority != null) {
            uri.append("//").append(authority);
        }
        uri.append(path);
        if (query != null) {
            uri.append('?').append(query);
        }
        if (fragment != null) {
            uri.append('#').append(fragment);
        }
        return uri.toString();
    }

    /**
     * Percent-encodes every UTF-8 byte except letters, digits and "_-!.~'()*".
     */
    private static String encode(String s) {
        StringBuilder encoded = new StringBuilder();
        for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
            char c = (char) (b & 0xFF);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || "_-!.~'()*".indexOf(c) != -1) {
                encoded.append(c);
            } else {
                encoded.append('%').append(String.format("%02X", b & 0xFF));
            }
        }
        return encoded.toString();
    }

    /**
     * Decodes %XX escapes as UTF-8; a malformed escape is kept as it is.
     */
    private static String decode(String s) {
        if (s == null || s.indexOf('%') == -1) {
            return s;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
                bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                byte[] encoded = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                bytes.write(encoded, 0, encoded.length);
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) != -1;
    }

    public static final class Builder {
        private String scheme;
        private String authority;
        private String path;
        private String query;
        private String fragment;

        private Builder(String scheme, String authority, String path, String query, String fragment) {
            this.scheme = scheme;
            this.authority = authority;
            this.path = path;
            this.query = query;
            this.fragment = fragment;
        }

        public Builder scheme(String scheme) {
            this.scheme = scheme;
            return this;
        }

        /**
         * Appends a path segment that is already encoded, with one '/' between it and the path so
         * far: "/a" and "b/c" give "/a/b/c", an empty path gives "/b/c".
         */
        public Builder appendEncodedPath(String segment) {
            if (path.isEmpty()) {
                path = segment.startsWith("/") ? segment : "/" + segment;
            } else if (path.endsWith("/") || segment.startsWith("/")) {
                path = path.endsWith("/") && segment.startsWith("/") ? path + segment.substring(1) : path + segment;
            } else {
                path = path + "/" + segment;
            }
            return this;
        }

        /**
         * Encodes both and appends "key=value" to the query.
         */
        public Builder appendQueryParameter(String key, String value) {
            String parameter = encode(key) + "=" + encode(value);
            query = query == null || query.isEmpty() ? parameter : query + "&" + parameter;
            return this;
        }

        public Uri build() {
            return new Uri(scheme, authority, path, query, fragment);
        }
    }
}
