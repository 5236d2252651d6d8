/*
 * Draws the picture through two matrices. baseMatrix fits the drawable centred in the view and is
 * rebuilt by update. suppMatrix holds the user's zoom and pan. apply multiplies the two, clamps
 * the position and installs the result, then leaves the picture's on-screen bounds in rect for the
 * edge test in onScroll. Touches arrive through onTouch: the scale detector sees all of them, and
 * the gesture detector sees them only while no pinch is in progress.
 */
package com.melnovan.chumenla.cview.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/** Zooms an ImageView's picture by its image Matrix: pinch, double tap and drag; a single tap asks to leave. */
public class PhotoViewController {

    public interface OnPhotoExitListener {
        void onPhotoExit();
    }

    /**
     * These bounds apply to suppMatrix's scale, which is relative to the fitted size; 1 means
     * fitted.
     */
    float minScale = 1f;
    float midScale = 1.75f;
    float maxScale = 3f;
    OnPhotoExitListener exitListener;

    private final ImageView view;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * Bounds of the drawn picture in view coordinates after the last apply.
     */
    private final RectF rect = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    PhotoViewController(ImageView imageView) {
        view = imageView;
        view.setScaleType(ImageView.ScaleType.MATRIX);
        Context context = view.getContext();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the pinch result; for example, at scale 2.8 with factor 1.2 the product
                // 3.36 is cut to 3 when maxScale is 3.
                float scale = Math.max(minScale, Math.min(maxScale, getScale() * detector.getScaleFactor()));
                setScale(scale, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX and distanceY are the old position minus the new one, so they are
                // negated to move the picture with the finger.
                suppMatrix.postTranslate(-distanceX, -distanceY);
                apply();
                // At the picture's left or right edge a pager around it may take the swipe.
                ViewParent parent = view.getParent();
                // A negative distanceX means the finger moved right, so the left edge is checked;
                // at rect.left >= 0 the left edge is already in view.
                if (parent != null && !scaleDetector.isInProgress()
                        && (distanceX < 0 ? rect.left >= 0 : rect.right <= view.getWidth())) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // Steps through the levels around the tap point; with the defaults, 1 goes to
                // 1.75, then to 3, then back to 1.
                setScale(scale < midScale ? midScale : scale < maxScale ? maxScale : minScale, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (exitListener != null) {
                    exitListener.onPhotoExit();
                }
                return true;
            }
        });
    }

    /**
     * Reads only the X scale, which is enough because every scale here is uniform and translations
     * do not change it.
     */
    float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    void setScale(float scale, float x, float y) {
        // The factor is relative to the current scale; going from 1.75 to 3 posts a scale of about
        // 1.714.
        float factor = scale / getScale();
        suppMatrix.postScale(factor, factor, x, y);
        apply();
    }

    boolean onTouch(MotionEvent ev) {
        // On touch down the parent is told not to intercept, so a surrounding pager cannot take
        // the drag; onScroll hands it back at a picture edge.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && view.getParent() != null) {
            view.getParent().requestDisallowInterceptTouchEvent(true);
        }
        scaleDetector.onTouchEvent(ev);
        // While a pinch runs, the gesture detector gets no events, so no scroll or tap fires in
        // the middle of a pinch.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(ev);
        }
        return true;
    }

    /** Fits the picture into the view again, after a new picture or a new view size. */
    void update() {
        Drawable drawable = view.getDrawable();
        // Waits until the view is laid out and the drawable has a real size; drawables with no
        // intrinsic size report a value of 0 or less.
        if (drawable == null || view.getWidth() == 0 || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        // CENTER scales uniformly so the picture fits inside the view, then centres it; for
        // example, a 1000×500 picture in a 500×500 view becomes 500×250 with its top at 125.
        baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, view.getWidth(), view.getHeight()), Matrix.ScaleToFit.CENTER);
        // suppMatrix is not reset, so the current zoom and pan carry over to the new fit.
        apply();
    }

    private void apply() {
        Drawable drawable = view.getDrawable();
        if (drawable == null || view.getWidth() == 0) {
            return;
        }
        drawMatrix.set(baseMatrix);
        // postConcat applies suppMatrix after baseMatrix, so zoom and pan work in view
        // coordinates, which match the gesture focus points.
        drawMatrix.postConcat(suppMatrix);
        rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        float dx = offset(rect.left, rect.right, view.getWidth());
        float dy = offset(rect.top, rect.bottom, view.getHeight());
        // The correction also goes into suppMatrix, so the clamped position holds and the next
        // gesture starts from it.
        suppMatrix.postTranslate(dx, dy);
        drawMatrix.postTranslate(dx, dy);
        // Keeps rect equal to what is actually drawn, for the edge test in onScroll.
        rect.offset(dx, dy);
        view.setImageMatrix(drawMatrix);
    }

    /** The shift that centres a smaller picture, or keeps a larger one covering the view. */
    private static float offset(float start, float end, int size) {
        // A picture that fits is centred; in a 500 view, a span of 50..350 gives (500-300)/2-50 =
        // 50 and moves to 100..400.
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        // A larger picture that leaves a gap at the end is moved so its end meets the view edge;
        // the span -600..400 in 500 moves by 100.
        return end < size ? size - end : 0;
    }
}
