/*
 * Stand-in for the vendor's account and update service client, which can't be had.
 * Reads the key=value lines of a server code.
 */
package sdk.core.api;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

public class ResultParser {

    public static Properties parse(String code) {
        Properties properties = new Properties();
        try {
            properties.load(new StringReader(code));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return properties;
    }
}
