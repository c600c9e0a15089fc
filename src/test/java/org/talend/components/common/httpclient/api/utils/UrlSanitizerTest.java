package org.talend.components.common.httpclient.api.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;
import org.talend.components.common.httpclient.api.utils.UrlSanitizer.QueryMode;

class UrlSanitizerTest {

    @Test
    void infoLogKeepsSchemeHostPortAndPathOnly() {
        assertEquals("https://host:8443/p/a",
                UrlSanitizer.sanitizeForInfoLog("https://user:pw@host:8443/p/a?token=x&q=1#frag"));
        assertEquals("https://my_host:8443/p",
                UrlSanitizer.sanitizeForInfoLog("https://user:pw@my_host:8443/p?token=x#frag"));
    }

    @Test
    void debugLogMasksSensitiveValuesInAnyCase() {
        assertEquals("https://host/p?Access_Token=***&q=a%2Fb&debug=",
                UrlSanitizer.sanitizeForDebugLog("https://host/p?Access_Token=abc&q=a%2Fb&debug"));
    }

    @Test
    void keysOnlyMasksEveryValue() {
        assertEquals("https://host/p?a=***&b=***&c=***",
                UrlSanitizer.sanitize("https://host/p?a=1&b=&c", QueryMode.KEYS_ONLY));
    }

    @Test
    void keepAllKeepsQueryAsGivenButCutsUserInfoAndFragment() {
        assertEquals("https://host/p?b=%2F&a=1&debug",
                UrlSanitizer.sanitize("https://u:p@host/p?b=%2F&a=1&debug#f", QueryMode.KEEP_ALL));
    }

    @Test
    void fallbackForUrlThatUriRejects() {
        assertEquals("https://host/a b?token=***&q=1",
                UrlSanitizer.sanitize("https://user:pass@host/a b?token=x&q=1#frag?pwd=y",
                        QueryMode.MASK_SENSITIVE_VALUES));
        assertEquals("https://host/a b",
                UrlSanitizer.sanitize("https://user:pass@host/a b#frag?token=x", QueryMode.KEEP_ALL));
    }

    @Test
    void rulesTheJobsRestOn() {
        assertNull(UrlSanitizer.sanitize(null, QueryMode.KEEP_ALL));
        assertEquals("", UrlSanitizer.sanitize("", QueryMode.KEEP_ALL));
        assertEquals("https://host/p?%25zz=***", UrlSanitizer.sanitize("https://host/p?%zz=1", QueryMode.KEYS_ONLY));
        assertEquals("https://host/p?a%20b=1", UrlSanitizer.sanitizeForDebugLog("https://host/p?a+b=1"));
    }
}
