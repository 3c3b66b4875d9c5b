package com.welvanex.example.photoview.scroller;

import android.content.Context;
import android.os.Build;

/**
 * Common face of the scrollers that drive a fling: ScrollerWrapper (no overscroll),
 * OverScrollerWrapper and OverScrollerCompat.
 */
public abstract class ScrollerBase {

  /**
   * Chosen by API level like GestureDetectorFactory: Scroller before Gingerbread, OverScroller
   * with its extra first step before Ice Cream Sandwich, OverScrollerCompat from then on.
   */
  public static ScrollerBase getScroller(Context context) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
      return new ScrollerWrapper(context);
    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      return new OverScrollerWrapper(context);
    } else {
      return new OverScrollerCompat(context);
    }
  }

  /** Advances the scroll; true while it is still moving. */
  public abstract boolean computeScrollOffset();

  public abstract void fling(int startX, int startY, int velocityX, int velocityY, int minX,
      int maxX, int minY, int maxY, int overX, int overY);

  public abstract void forceFinished(boolean finished);

  public abstract boolean isFinished();

  public abstract int getCurrX();

  public abstract int getCurrY();
}
