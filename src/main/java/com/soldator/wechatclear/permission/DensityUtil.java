/*
 * Converts dp to whole pixels using the display density, through one shared instance.
 */
package com.soldator.wechatclear.permission;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp和px转换
 */
public final class DensityUtil {

    public static final DensityUtil instance = new DensityUtil();

    private DensityUtil() {
    }

    public final int dpToPx(Context context, float dp) {
        Resources resources = context.getResources();
        // Adding 0.5 before truncation rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px.
        return (int) ((dp * resources.getDisplayMetrics().density) + 0.5f);
    }


}
