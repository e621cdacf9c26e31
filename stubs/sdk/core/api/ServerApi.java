/*
 * Stand-in for the vendor's account and update service client, which can't be had.
 * The account and licence side always refuses: no registration, no query answers.
 */
package sdk.core.api;

public class ServerApi {

    public static ServerResult register(String deviceId, String linkedId, boolean distributor, int appType) {
        return null;
    }

    public static ServerResult query(String code) {
        return null;
    }
}
