/*
 * Stand-in for the vendor's account and update service client, which can't be had.
 * The update side reads its data from the base URL in the system property sdk.server (http or file):
 * <base>/product/<productId>.json; null when the property is unset or the data is missing or unreadable,
 * and a failed connection throws, as a network client does.
 */
package sdk.core.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;

public class ProductApi {

    public static ProductInfo fetch(int productId) throws Exception {
        JSONObject json = read("product/" + productId + ".json");
        if (json == null)
            return null;
        ProductInfo info = new ProductInfo();
        info.version = json.optString("version");
        info.contact = json.optString("contact");
        info.fetchTime = new Date();
        return info;
    }

    static URL resolve(String path) throws Exception {
        return new URL(new URL(System.getProperty("sdk.server") + "/"), path);
    }

    static JSONObject read(String path) throws Exception {
        if (System.getProperty("sdk.server") == null)
            return null;
        try (InputStream in = resolve(path).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
            return new JSONObject(out.toString("UTF-8"));
        } catch (FileNotFoundException | JSONException e) {
            return null;
        }
    }
}
