package com.welvanex.example.photoview.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Single-pointer detector: turns moves past the touch slop into onDrag deltas and a fast lift into
 * onFling. It never scales. Subclasses choose which pointer is read through getActiveX/getActiveY.
 */
public class GestureDetectorBase implements GestureDetector2 {

  protected OnGestureListener listener;
  /** Position of the previous event the drag was measured from. */
  float lastTouchX;
  float lastTouchY;

  final float touchSlop;
  final float minimumVelocity;

  private VelocityTracker velocityTracker;
  private boolean dragging;

  public GestureDetectorBase(Context context) {
    final ViewConfiguration configuration = ViewConfiguration.get(context);
    minimumVelocity = configuration.getScaledMinimumFlingVelocity();
    touchSlop = configuration.getScaledTouchSlop();
  }

  @Override
  public void setOnGestureListener(OnGestureListener listener) {
    this.listener = listener;
  }

  float getActiveX(MotionEvent ev) {
    return ev.getX();
  }

  float getActiveY(MotionEvent ev) {
    return ev.getY();
  }

  @Override
  public boolean isScaling() {
    return false;
  }

  @Override
  public boolean isDragging() {
    return dragging;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    switch (ev.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN: {
        velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);
        lastTouchX = getActiveX(ev);
        lastTouchY = getActiveY(ev);
        dragging = false;
        break;
      }
      case MotionEvent.ACTION_MOVE: {
        final float x = getActiveX(ev);
        final float y = getActiveY(ev);
        final float dx = x - lastTouchX;
        final float dy = y - lastTouchY;
        // A drag starts once the finger has moved at least the touch slop from where it went down.
        if (!dragging) {
          dragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
        }
        if (dragging) {
          if (listener != null) {
            listener.onDrag(dx, dy);
          }
          lastTouchX = x;
          lastTouchY = y;
          if (velocityTracker != null) {
            velocityTracker.addMovement(ev);
          }
        }
        break;
      }
      case MotionEvent.ACTION_CANCEL: {
        recycleVelocityTracker();
        break;
      }
      case MotionEvent.ACTION_UP: {
        if (dragging && velocityTracker != null) {
          lastTouchX = getActiveX(ev);
          lastTouchY = getActiveY(ev);
          velocityTracker.addMovement(ev);
          velocityTracker.computeCurrentVelocity(1000);
          final float vX = velocityTracker.getXVelocity();
          final float vY = velocityTracker.getYVelocity();
          // The content moves against the finger's scroll offset, so the velocity is negated.
          if (Math.max(Math.abs(vX), Math.abs(vY)) >= minimumVelocity && listener != null) {
            listener.onFling(lastTouchX, lastTouchY, -vX, -vY);
          }
        }
        recycleVelocityTracker();
        break;
      }
    }
    return true;
  }

  private void recycleVelocityTracker() {
    if (velocityTracker != null) {
      velocityTracker.recycle();
      velocityTracker = null;
    }
  }
}
