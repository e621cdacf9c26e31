/*
 * Stand-in for the vendor's account and update service client, which can't be had.
 * The account side always refuses: start() gives no startup result.
 */
package sdk.core.api;

import android.content.Context;
import android.os.Handler;

public class StartupService {

    public static StartupResult start(Context context, Handler handler) {
        return null;
    }

    //本地没有保存启动信息，无需重置
    public static void reset() {
    }
}
