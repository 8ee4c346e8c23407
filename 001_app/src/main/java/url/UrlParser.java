package url;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Reads the parts of a URL that the settings check. host is null when the text is no absolute
 * URL with a host (for example "example.com" without a scheme, or "http://:8080/").
 */
public class UrlParser {

    public final String host;

    private UrlParser(String host) {
        this.host = host;
    }

    public static UrlParser parse(String url) {
        try {
            return new UrlParser(new URI(url).getHost());
        } catch (URISyntaxException e) {
            return new UrlParser(null);
        }
    }
}
