/*
 * Strips credentials, fragments and some or all query content from URLs before they are logged.
 * sanitize parses the string as a URI, rebuilds the base from scheme, host, port and path, and
 * passes the raw query to sanitizeQuery, which splits it on '&' and rewrites each pair through
 * sanitizePair according to a QueryMode. Strings the URI parser rejects go to fallbackSanitize,
 * which cuts the fragment and query by hand and reuses the same query logic. Calls share only the
 * fixed set of sensitive keys, so they can happen in any order.
 */
package org.talend.components.common.httpclient.api.utils;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

public final class UrlSanitizer {

    /**
     * REMOVE_ALL drops the query, KEYS_ONLY keeps every key but writes "***" as its value,
     * MASK_SENSITIVE_VALUES masks only keys in SENSITIVE_KEYS, and KEEP_ALL returns each pair as
     * written.
     */
    public enum QueryMode {
        REMOVE_ALL,
        KEYS_ONLY,
        MASK_SENSITIVE_VALUES,
        KEEP_ALL
    }

    /**
     * Matched against the decoded, lowercased key, so "Access_Token" and "access%5Ftoken" both
     * count as sensitive.
     */
    private static final Set<String> SENSITIVE_KEYS = new HashSet<>(
            Arrays.asList(
                    "token",
                    "access_token",
                    "refresh_token",
                    "password",
                    "passwd",
                    "pwd",
                    "secret",
                    "client_secret",
                    "apikey",
                    "api_key",
                    "signature",
                    "sig",
                    "jwt",
                    "code",
                    "skiptoken",
                    "$skiptoken"));

    private UrlSanitizer() {}

    /** Safe default for INFO logs: no query params. */
    public static String sanitizeForInfoLog(String rawUrl) {
        return sanitize(rawUrl, QueryMode.REMOVE_ALL);
    }

    /** For DEBUG logs: query keys preserved but sensitive values masked. */
    public static String sanitizeForDebugLog(String rawUrl) {
        return sanitize(rawUrl, QueryMode.MASK_SENSITIVE_VALUES);
    }

    /** Full control mode. */
    public static String sanitize(String rawUrl, QueryMode queryMode) {
        // Null and empty input come back unchanged.
        if (rawUrl == null || rawUrl.isEmpty()) {
            return rawUrl;
        }

        try {
            URI uri = new URI(rawUrl);

            // The raw query keeps its percent-escapes, so an encoded "%26" inside a value is not
            // taken as a pair separator by the split on '&'.
            String sanitizedQuery = sanitizeQuery(uri.getRawQuery(), queryMode);

            // Rebuilding from scheme, host, port and path alone drops user-info and fragment, so
            // credentials such as "user:pass@" never reach the log. A host the parser can't read (an
            // underscore, say) leaves no host, so the authority is kept without its user-info.
            URI sanitizedBase = uri.getHost() == null && uri.getAuthority() != null
                    ? new URI(uri.getScheme(), uri.getAuthority().replaceFirst("^.*@", ""), uri.getPath(), null, null)
                    : new URI(uri.getScheme(), null, uri.getHost(), uri.getPort(), uri.getPath(), null, null);

            String sanitizedUrl = sanitizedBase.toASCIIString();

            // With no query, or with REMOVE_ALL, sanitizeQuery gives null and no '?' is appended.
            return sanitizedQuery == null ? sanitizedUrl : sanitizedUrl + "?" + sanitizedQuery;
        } catch (URISyntaxException e) {
            return fallbackSanitize(rawUrl, queryMode);
        }
    }

    private static String sanitizeQuery(String rawQuery, QueryMode mode) {
        if (rawQuery == null || rawQuery.isEmpty()) {
            return null;
        }

        if (mode == QueryMode.REMOVE_ALL) {
            return null;
        }

        // With MASK_SENSITIVE_VALUES, "user=bob&token=abc" becomes "user=bob&token=***".
        return Arrays.stream(rawQuery.split("&"))
                .map(pair -> sanitizePair(pair, mode))
                .collect(Collectors.joining("&"));
    }

    private static String sanitizePair(String pair, QueryMode mode) {
        int idx = pair.indexOf('=');
        String rawKey = idx >= 0 ? pair.substring(0, idx) : pair;
        String rawValue = idx >= 0 ? pair.substring(idx + 1) : null;

        // Only the key is decoded; values are never decoded, whether kept or masked.
        String key = decode(rawKey);

        if (mode == QueryMode.KEEP_ALL) {
            return pair;
        }

        // The key is re-encoded, so "a+b=1" comes back as "a%20b=1", and a key without '=' gains
        // an empty value.
        if (mode == QueryMode.MASK_SENSITIVE_VALUES && !isSensitiveKey(key)) {
            return encode(key) + "=" + (rawValue == null ? "" : rawValue);
        }

        return encode(key) + "=***";
    }

    private static boolean isSensitiveKey(String key) {
        if (key == null) {
            return false;
        }
        return SENSITIVE_KEYS.contains(key.toLowerCase());
    }

    private static String decode(String s) {
        try {
            // Malformed escapes such as "%zz" make URLDecoder throw, so the key is kept as
            // written.
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static String encode(String s) {
        // URLEncoder writes spaces as '+', which this turns into "%20".
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** Only fallback for malformed URI strings. */
    private static String fallbackSanitize(String rawUrl, QueryMode mode) {
        // The fragment is cut first, so a '?' inside it is never taken as the start of the query.
        String noFragment = rawUrl.split("#", 2)[0];
        int qIdx = noFragment.indexOf('?');

        String base = qIdx >= 0 ? noFragment.substring(0, qIdx) : noFragment;
        String query = qIdx >= 0 ? noFragment.substring(qIdx + 1) : null;

        base = base.replaceFirst("^(https?://)([^/@]+@)", "$1");

        String sanitizedQuery = sanitizeQuery(query, mode);
        // An empty result, as from a query of only "&", is treated as no query.
        return sanitizedQuery == null || sanitizedQuery.isEmpty() ? base : base + "?" + sanitizedQuery;
    }
}
