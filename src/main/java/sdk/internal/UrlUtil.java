/*
 * Extracts the funcName query parameter from a URL string, taking the first pair whose key is
 * exactly funcName and which holds exactly one "=". It returns an empty string when no such pair
 * exists or when parsing fails, which is logged.
 */
package sdk.internal;

import java.net.URI;

import core.SolarEngineSdk;
import util.ValueChecks;

public final class UrlUtil {
    public static String getFuncNameFromUrl(String url) {
        try {
            // getQuery returns the decoded query, so percent-escapes in the value are already
            // resolved.
            URI uri = new URI(url);
            String query = uri.getQuery();
            if (ValueChecks.isNotNull(query)) {
                String[] queries = query.split("&");
                for (String queryItem : queries) {
                    String[] item = queryItem.split("=");
                    if (item.length == 2 && item[0].equals("funcName")) {
                        return item[1];
                    }
                }
            }
        } catch (Exception e) {
            SolarEngineSdk.getComponent().getLogger().logException(e);
        }

        return "";
    }
}
