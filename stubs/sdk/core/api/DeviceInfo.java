/*
 * Stand-in for the vendor's account and update service client, which can't be had.
 */
package sdk.core.api;

import android.os.Build;

public class DeviceInfo {
    public String brand;
    public String model;
    public String release;

    public static DeviceInfo collect() {
        DeviceInfo info = new DeviceInfo();
        info.brand = Build.BRAND;
        info.model = Build.MODEL;
        info.release = Build.VERSION.RELEASE;
        return info;
    }
}
