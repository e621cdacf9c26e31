/*
 * Stand-in for the vendor's account and update service client, which can't be had.
 * The update side: reads <base>/version/<productId>/<version>.json from the base URL in the system
 * property sdk.server; the download url is resolved against that base. Null when unset or unreadable;
 * a failed connection throws.
 */
package sdk.core.api;

import org.json.JSONObject;

public class ProductVersionApi {

    public static ProductVersion fetch(int productId, String version) throws Exception {
        JSONObject json = ProductApi.read("version/" + productId + "/" + version + ".json");
        if (json == null)
            return null;
        ProductVersion result = new ProductVersion();
        result.version = json.optString("version");
        result.reason = json.optString("reason");
        try {
            result.url = ProductApi.resolve(json.optString("url")).toString();
        } catch (Exception e) {
            return null;
        }
        return result;
    }
}
