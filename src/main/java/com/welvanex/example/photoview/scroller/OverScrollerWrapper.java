/*
 * Adapts OverScroller to the ScrollerBase calls, passing each one through, including the
 * overscroll distances of fling.
 */
package com.welvanex.example.photoview.scroller;

import android.content.Context;
import android.widget.OverScroller;

public class OverScrollerWrapper extends ScrollerBase {

  /**
   * Protected so subclasses can call the OverScroller directly.
   */
  protected final OverScroller scroller;

  private boolean flushPending = false;

  public OverScrollerWrapper(Context context) {
    scroller = new OverScroller(context);
  }

  /**
   * While flushPending is set, one call advances the scroller an extra step and discards that
   * result before the step that is returned, then clears the flag.
   */
  public boolean computeScrollOffset() {
    if (flushPending) {
      scroller.computeScrollOffset();
      flushPending = false;
    }
    return scroller.computeScrollOffset();
  }

  public void fling(int startX, int startY, int velocityX, int velocityY,
          int minX, int maxX, int minY, int maxY, int overX, int overY) {
    scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY);
  }

  public void forceFinished(boolean finished) {
    scroller.forceFinished(finished);
  }

  public boolean isFinished() {
    return scroller.isFinished();
  }

  public int getCurrX() {
    return scroller.getCurrX();
  }

  public int getCurrY() {
    return scroller.getCurrY();
  }

}
