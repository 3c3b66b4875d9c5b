package com.welvanex.example.photoview;

import android.view.MotionEvent;

/**
 * Small helpers for reading MotionEvent actions.
 */
public final class GestureUtil {

  private GestureUtil() {
  }

  /**
   * Index of the pointer an ACTION_POINTER_DOWN/UP action refers to, taken from the action's
   * pointer-index bits. For example, a second finger lifting gives 1.
   */
  public static int getPointerIndex(int action) {
    return (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
  }
}
