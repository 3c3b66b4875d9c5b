/*
 * Extends the base detector to follow one active pointer through multi-touch events, so
 * coordinates come from that finger rather than whichever is first. onTouchEvent updates the
 * active pointer id, resolves it to an index, and only then hands the event to the base class, so
 * any getActiveX or getActiveY calls made while the base handles it use the current index.
 */
package com.welvanex.example.photoview.gesture;

import android.content.Context;
import android.view.MotionEvent;

import com.welvanex.example.photoview.GestureUtil;

public class MultiPointerGestureDetector extends GestureDetectorBase {
  /**
   * Pointer id being followed; INVALID_POINTER_ID between gestures.
   */
  private int activePointerId = MotionEvent.INVALID_POINTER_ID;
  private int activePointerIndex = 0;

  /**
   * Instantiates a {@link MultiPointerGestureDetector} with the specified {@link Context}.
   *
   * @param context the application's context.
   */
  public MultiPointerGestureDetector(Context context) {
    super(context);
  }

  /**
   * If reading by activePointerIndex throws, for example when findPointerIndex found no match and
   * gave -1, the event's first-pointer X is used instead.
   */
  @Override
  float getActiveX(MotionEvent ev) {
    try {
      return ev.getX(activePointerIndex);
    } catch (Exception e) {
      return ev.getX();
    }
  }

  @Override
  float getActiveY(MotionEvent ev) {
    try {
      return ev.getY(activePointerIndex);
    } catch (Exception e) {
      return ev.getY();
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    switch (ev.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
        activePointerId = ev.getPointerId(0);
        break;
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        activePointerId = MotionEvent.INVALID_POINTER_ID;
        break;
      case MotionEvent.ACTION_POINTER_UP: {
        int pointerIndex = GestureUtil.getPointerIndex(ev.getAction());
        int pointerId = ev.getPointerId(pointerIndex);
        // When the followed finger lifts, switch to the other of the first two pointers and take
        // its position as the last touch, so the next drag delta does not jump; lifting index 0
        // moves to index 1.
        if (pointerId == activePointerId) {
          final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
          activePointerId = ev.getPointerId(newPointerIndex);
          lastTouchX = ev.getX(newPointerIndex);
          lastTouchY = ev.getY(newPointerIndex);
        }
        break;
      }
    }
    // With no active pointer, id 0 is looked up instead.
    int pointerId = (activePointerId != MotionEvent.INVALID_POINTER_ID) ? activePointerId : 0;
    activePointerIndex = ev.findPointerIndex(pointerId);
    return super.onTouchEvent(ev);
  }
}
