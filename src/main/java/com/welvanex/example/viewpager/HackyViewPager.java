/*
 * Lets paging be switched off at runtime: while locked, both touch callbacks return false without
 * reaching ViewPager, so swipes neither start nor continue a page change. The lock starts off in
 * both constructors and is changed by toggleLock or setLocked.
 */
package com.welvanex.example.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose paging can be locked and which ignores
 * IllegalArgumentException thrown while intercepting touch events.
 */
public class HackyViewPager extends ViewPager {
    private boolean locked;

    public HackyViewPager(Context context) {
        super(context);
        locked = false;
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        locked = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!locked) {
            try {
                return super.onInterceptTouchEvent(event);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!locked) {
            return super.onTouchEvent(ev);
        }
        return false;
    }

    public void toggleLock() {
        locked = !locked;
    }

    public void setLocked(boolean isLocked) {
        locked = isLocked;
    }

    public boolean isLocked() {
        return locked;
    }


}
