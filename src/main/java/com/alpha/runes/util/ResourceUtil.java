/*
 * Every getter passes one resource type to a single lookup against the context's package name, so
 * ids come from the host app's resources.
 */
package com.alpha.runes.util;

import android.content.Context;

/** Resource ids by bare name, looked up at run time in the app's package. */
public class ResourceUtil {

    private static int get(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists; callers get 0
        // rather than an exception, and the failure surfaces later, where the id is used.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return get(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return get(context, name, "layout");
    }

    public static int getDrawableId(Context context, String name) {
        return get(context, name, "drawable");
    }

    public static int getStyleId(Context context, String name) {
        return get(context, name, "style");
    }

    public static int getAnim(Context context, String name) {
        return get(context, name, "anim");
    }
}
