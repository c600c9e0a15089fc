import org.talend.components.common.httpclient.api.utils.UrlSanitizer;
import org.talend.components.common.httpclient.api.utils.UrlSanitizer.QueryMode;

/** Prints each URL given as an argument in the forms UrlSanitizer makes of it. */
public class SanitizeUrl {

    public static void main(String[] args) {
        for (String url : args) {
            System.out.println("url:        " + url);
            System.out.println("info log:   " + UrlSanitizer.sanitizeForInfoLog(url));
            System.out.println("debug log:  " + UrlSanitizer.sanitizeForDebugLog(url));
            for (QueryMode mode : QueryMode.values()) {
                System.out.println(mode + ": " + UrlSanitizer.sanitize(url, mode));
            }
        }
    }
}
