package com.lorlatec.storage.cleaner.contactremover.Model;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;

@TargetApi(21)
class DrawableApi21 {
    /**
     * DrawableCompat reaches this only when SDK_INT is 21 or higher, the level Context.getDrawable
     * needs.
     */
    public static Drawable getDrawable(Context context, int resId) {
        return context.getDrawable(resId);
    }
}
