package com.welvanex.example.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.ImageView;

import com.welvanex.example.photoview.gesture.GestureDetector2;
import com.welvanex.example.photoview.gesture.GestureDetectorFactory;
import com.welvanex.example.photoview.gesture.OnGestureListener;
import com.welvanex.example.photoview.logger.LoggerHolder;
import com.welvanex.example.photoview.scroller.ScrollerBase;

/**
 * ImageView that shows its picture fitted and centred, and lets it be zoomed (pinch), dragged and
 * flung. Touches go to a GestureDetector2 from GestureDetectorFactory; a fling runs on a
 * ScrollerBase. While the picture sits at a horizontal edge, a drag towards that edge is left to
 * the parent, so a ViewPager can still page.
 */
public class PhotoView extends ImageView implements OnGestureListener {

  private static final String LOG_TAG = "PhotoView";
  static final float MIN_SCALE = 1.0f;
  static final float MAX_SCALE = 3.0f;

  private static final int EDGE_NONE = -1;
  private static final int EDGE_LEFT = 0;
  private static final int EDGE_RIGHT = 1;
  private static final int EDGE_BOTH = 2;

  /** Fits the drawable into the view. */
  private final Matrix baseMatrix = new Matrix();
  /** The user's zoom and drag on top of baseMatrix. */
  private final Matrix suppMatrix = new Matrix();
  private final Matrix drawMatrix = new Matrix();
  private final RectF displayRect = new RectF();
  private final float[] matrixValues = new float[9];

  private GestureDetector2 gestureDetector;
  private FlingRunnable currentFling;
  private int scrollEdge = EDGE_BOTH;

  public PhotoView(Context context) {
    this(context, null);
  }

  public PhotoView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PhotoView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    super.setScaleType(ScaleType.MATRIX);
    gestureDetector = GestureDetectorFactory.newInstance(context, this);
    updateBaseMatrix();
  }

  @Override
  public void setImageDrawable(Drawable drawable) {
    super.setImageDrawable(drawable);
    updateBaseMatrix();
  }

  @Override
  public void setImageResource(int resId) {
    super.setImageResource(resId);
    updateBaseMatrix();
  }

  @Override
  public void setImageURI(Uri uri) {
    super.setImageURI(uri);
    updateBaseMatrix();
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    if (changed) {
      updateBaseMatrix();
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    if (getDrawable() == null || gestureDetector == null) {
      return super.onTouchEvent(ev);
    }
    ViewParent parent = getParent();
    switch (ev.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
        // The parent may not steal the gesture until a drag reaches an edge (see onDrag).
        if (parent != null) {
          parent.requestDisallowInterceptTouchEvent(true);
        }
        cancelFling();
        break;
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        // Zoomed out below the fitted size: back to it.
        if (getScale() < MIN_SCALE) {
          suppMatrix.reset();
          checkAndDisplayMatrix();
        }
        break;
    }
    gestureDetector.onTouchEvent(ev);
    return true;
  }

  @Override
  public void onDrag(float dx, float dy) {
    if (gestureDetector.isScaling()) {
      return;
    }
    suppMatrix.postTranslate(dx, dy);
    checkAndDisplayMatrix();

    ViewParent parent = getParent();
    if (parent != null && !gestureDetector.isScaling()) {
      if (scrollEdge == EDGE_BOTH || (scrollEdge == EDGE_LEFT && dx >= 1f)
          || (scrollEdge == EDGE_RIGHT && dx <= -1f)) {
        parent.requestDisallowInterceptTouchEvent(false);
      }
    }
  }

  @Override
  public void onFling(float startX, float startY, float velocityX, float velocityY) {
    LoggerHolder.getLogger().d(LOG_TAG, "onFling vx=" + velocityX + " vy=" + velocityY);
    currentFling = new FlingRunnable(getContext());
    currentFling.fling(getImageViewWidth(), getImageViewHeight(), (int) velocityX,
        (int) velocityY);
    post(currentFling);
  }

  @Override
  public void onScale(float scaleFactor, float focusX, float focusY) {
    float scale = getScale();
    if ((scale < MAX_SCALE || scaleFactor < 1f) && (scale > MIN_SCALE / 2 || scaleFactor > 1f)) {
      suppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
      checkAndDisplayMatrix();
    }
  }

  private void cancelFling() {
    if (currentFling != null) {
      currentFling.cancelFling();
      currentFling = null;
    }
  }

  /** Current zoom of the user's matrix: 1 is the fitted picture. */
  private float getScale() {
    suppMatrix.getValues(matrixValues);
    return (float) Math.sqrt(matrixValues[Matrix.MSCALE_X] * matrixValues[Matrix.MSCALE_X]
        + matrixValues[Matrix.MSKEW_Y] * matrixValues[Matrix.MSKEW_Y]);
  }

  private Matrix getDrawMatrix() {
    drawMatrix.set(baseMatrix);
    drawMatrix.postConcat(suppMatrix);
    return drawMatrix;
  }

  /** Where the picture lies in the view, or null without a drawable. */
  private RectF getDisplayRect(Matrix matrix) {
    Drawable d = getDrawable();
    if (d == null) {
      return null;
    }
    displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
    matrix.mapRect(displayRect);
    return displayRect;
  }

  private int getImageViewWidth() {
    return getWidth() - getPaddingLeft() - getPaddingRight();
  }

  private int getImageViewHeight() {
    return getHeight() - getPaddingTop() - getPaddingBottom();
  }

  /** Fits the drawable centred into the view and drops any zoom or drag. */
  private void updateBaseMatrix() {
    if (gestureDetector == null) {
      return; // still inside the super constructor
    }
    baseMatrix.reset();
    suppMatrix.reset();
    Drawable d = getDrawable();
    int viewWidth = getImageViewWidth();
    int viewHeight = getImageViewHeight();
    if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && viewWidth > 0
        && viewHeight > 0) {
      RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
      RectF dst = new RectF(0, 0, viewWidth, viewHeight);
      baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
    }
    checkAndDisplayMatrix();
  }

  private void checkAndDisplayMatrix() {
    checkMatrixBounds();
    setImageMatrix(getDrawMatrix());
  }

  /**
   * Keeps the picture on screen: smaller than the view it is centred, larger it may not leave a
   * gap at an edge. Records which horizontal edge the picture touches.
   */
  private void checkMatrixBounds() {
    RectF rect = getDisplayRect(getDrawMatrix());
    if (rect == null) {
      return;
    }
    final float height = rect.height(), width = rect.width();
    float deltaX = 0, deltaY = 0;

    final int viewHeight = getImageViewHeight();
    if (height <= viewHeight) {
      deltaY = (viewHeight - height) / 2 - rect.top;
    } else if (rect.top > 0) {
      deltaY = -rect.top;
    } else if (rect.bottom < viewHeight) {
      deltaY = viewHeight - rect.bottom;
    }

    final int viewWidth = getImageViewWidth();
    if (width <= viewWidth) {
      deltaX = (viewWidth - width) / 2 - rect.left;
      scrollEdge = EDGE_BOTH;
    } else if (rect.left >= 0) {
      scrollEdge = EDGE_LEFT;
      deltaX = -rect.left;
    } else if (rect.right <= viewWidth) {
      deltaX = viewWidth - rect.right;
      scrollEdge = EDGE_RIGHT;
    } else {
      scrollEdge = EDGE_NONE;
    }
    suppMatrix.postTranslate(deltaX, deltaY);
  }

  /** Moves the picture frame by frame along the scroller's fling path. */
  private class FlingRunnable implements Runnable {

    private final ScrollerBase scroller;
    private int currentX, currentY;

    FlingRunnable(Context context) {
      scroller = ScrollerBase.getScroller(context);
    }

    void cancelFling() {
      scroller.forceFinished(true);
    }

    void fling(int viewWidth, int viewHeight, int velocityX, int velocityY) {
      final RectF rect = getDisplayRect(getDrawMatrix());
      if (rect == null) {
        return;
      }
      final int startX = Math.round(-rect.left);
      final int startY = Math.round(-rect.top);
      final int minX, maxX, minY, maxY;
      if (viewWidth < rect.width()) {
        minX = 0;
        maxX = Math.round(rect.width() - viewWidth);
      } else {
        minX = maxX = startX;
      }
      if (viewHeight < rect.height()) {
        minY = 0;
        maxY = Math.round(rect.height() - viewHeight);
      } else {
        minY = maxY = startY;
      }
      currentX = startX;
      currentY = startY;
      // Nothing to move when the picture fits in both directions.
      if (startX != maxX || startY != maxY) {
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
      }
    }

    @Override
    public void run() {
      if (scroller.isFinished()) {
        return;
      }
      if (scroller.computeScrollOffset()) {
        final int newX = scroller.getCurrX();
        final int newY = scroller.getCurrY();
        suppMatrix.postTranslate(currentX - newX, currentY - newY);
        checkAndDisplayMatrix();
        currentX = newX;
        currentY = newY;
        postOnAnimation(this);
      }
    }
  }
}
