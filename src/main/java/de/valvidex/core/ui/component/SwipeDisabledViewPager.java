/*
 * ViewPager subclass whose two touch hooks always return false, so it neither intercepts nor
 * consumes touches. Its only constructor takes a Context and an AttributeSet, so it can be
 * inflated from layout XML but not built from a Context alone.
 */
package de.valvidex.core.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that ignores swipe gestures. Pages change only through setCurrentItem, so the owner
 * decides when the user moves between pages.
 */
public class SwipeDisabledViewPager extends ViewPager {

    public SwipeDisabledViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Touches go straight to the page's own views.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch unconsumed, so it passes back to the parent views.
        return false;
    }
}
