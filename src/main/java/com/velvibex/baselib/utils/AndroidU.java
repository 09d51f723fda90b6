package com.velvibex.baselib.utils;

import android.content.Context;

/**
 * Android resource helpers for code that does not know the app's R class.
 */
public final class AndroidU {

    private AndroidU() {
    }

    /**
     * @return the id of the string resource with that name in the app's package, 0 if there is none
     */
    public static int getResStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
