package com.lorlatec.storage.cleaner.contactremover.Model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;

public class DrawableCompat {
    private static final Object lock = new Object();
    private static TypedValue typedValueCache;

    /**
     * API 21 and up uses Context.getDrawable. API 16 to 20 uses Resources.getDrawable, and
     * anything older goes through the block below.
     */
    public static final Drawable getDrawable2(Context context, int resId) {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 21) {
            return DrawableApi21.getDrawable(context, resId);
        }
        if (sdkInt >= 16) {
            return context.getResources().getDrawable(resId);
        }
        // Older platforms: resolve the final resource id through a shared TypedValue
        int resourceId;
        // The TypedValue is shared, so the lock stops another thread from overwriting it between
        // getValue and reading resourceId.
        synchronized (lock) {
            if (typedValueCache == null) {
                typedValueCache = new TypedValue();
            }
            context.getResources().getValue(resId, typedValueCache, true);
            resourceId = typedValueCache.resourceId;
        }
        return context.getResources().getDrawable(resourceId);
    }
}
