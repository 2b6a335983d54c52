// Stand-in for the Umeng update SDK's UpdateConfig: holds the debug switch that makes the
// update agent stand-in log its checks.
package com.umeng.update;

public class UpdateConfig {
    static boolean debug;

    public static void setDebug(boolean on) {
        debug = on;
    }
}
