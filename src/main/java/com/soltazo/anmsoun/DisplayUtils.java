/*
 * Reads grid sizing from the resources of the given context.
 */
package com.soltazo.anmsoun;

import android.content.Context;

public class DisplayUtils {

    // the screen width, in pixels, for which a grid's span count is given
    public static int getReferenceWidth(Context context) {
        // getDimensionPixelSize rounds the dimension to whole pixels.
        return context.getResources().getDimensionPixelSize(R.dimen.grid_reference_width);
    }

    // columns are added only on screens wider than the reference
    public static boolean shouldAdjustColumns(Context context) {
        // A screen exactly as wide as the reference counts as not wider.
        return context.getResources().getDisplayMetrics().widthPixels > getReferenceWidth(context);
    }
}
