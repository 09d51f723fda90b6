package com.velvibex.baselib.utils;

import android.content.res.Resources;

/**
 * dp/px conversion with the device's display density.
 */
public final class PxDpU {

    private PxDpU() {
    }

    /**
     * @return dp converted to whole pixels (rounded)
     */
    public static int dip2px(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
