/*
 * Looks up resources by name and type in the context's own package, so code can reach them without
 * the R class.
 */
package com.fentenix.cardpay.ui.res;

import android.content.Context;

/**
 * 按名称查找资源
 */
public class ResourceUtil {

    private static int getIdentifier(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource matches.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static String getString(Context context, String name) {
        // A missing string name yields id 0, which getString rejects with
        // Resources.NotFoundException.
        return context.getString(getIdentifier(context, name, "string"));
    }
}
