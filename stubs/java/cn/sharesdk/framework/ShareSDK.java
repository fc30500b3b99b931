/*
 * Stand-in for the share SDK's start and stop; the share sheet is OnekeyShare.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

public class ShareSDK {
    public static void initSDK(Context context) {
        Log.i("ShareSDK", "init");
    }

    public static void stopSDK(Context context) {
        Log.i("ShareSDK", "stop");
    }
}
