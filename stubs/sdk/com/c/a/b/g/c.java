// Stand-in for the WeChat pay SDK's API factory, under the name the app uses (com.c.a.b.g.c).
package com.c.a.b.g;

import android.content.Context;

public class c {
    /** Makes the API object; an app id is registered later through a_2.a(String). */
    public static a_2 a(Context context, String appId) {
        return new a_2();
    }
}
