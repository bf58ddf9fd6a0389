/*
 * A ViewPager whose swipe paging can be switched off. While it is disabled, both touch handling
 * and touch interception return false, so the pager neither moves under a swipe nor takes events
 * away from its child views.
 */
package com.lorlatec.storage.cleaner.dupfilesremover.customviews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FixedViewPager extends ViewPager {
    /**
     * Starts true, so the pager behaves like a normal ViewPager until setPagingEnabled(false) is
     * called. Only the two touch overrides read this flag.
     */
    private boolean enabled = true;

    public FixedViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setPagingEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns false while paging is turned off, else what the pager itself returns.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (this.enabled) {
            return super.onTouchEvent(motionEvent);
        }
        return false;
    }

    /**
     * Returning false while disabled means the pager never claims a gesture, so touch events keep
     * reaching the child views.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        if (this.enabled) {
            return super.onInterceptTouchEvent(motionEvent);
        }
        return false;
    }
}
