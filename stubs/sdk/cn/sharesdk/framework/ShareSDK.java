// Stand-in for ShareSDK's ShareSDK: sharing goes through Android's own share sheet
// (OnekeyShare), which needs no set-up, so initSDK only records that it ran.
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

public class ShareSDK {
    public static void initSDK(Context context) {
        Log.d("ShareSDK", "ready for " + context.getPackageName());
    }
}
