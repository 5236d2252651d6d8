/*
 * Sends every touch to a PhotoViewController, which draws the picture through the image matrix,
 * and asks the controller to fit the picture again whenever the drawable or the view size changes.
 * The scale setters write the controller's fields directly, with no ordering check.
 */
package com.melnovan.chumenla.cview.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/** An ImageView whose picture zooms by pinch and double tap, and pans when zoomed in. */
public class PhotoView extends ImageView {

    private PhotoViewController controller;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        controller = new PhotoViewController(this);
        controller.update();
    }

    public void setMaxScale(float scale) {
        controller.maxScale = scale;
    }

    public void setMidScale(float scale) {
        controller.midScale = scale;
    }

    public void setMinScale(float scale) {
        controller.minScale = scale;
    }

    /** Zooms to the scale, keeping the point (x, y) of the view in place. */
    public void setScale(float scale, float x, float y) {
        controller.setScale(scale, x, y);
    }

    public void setOnSingleTapConfirmed(PhotoViewController.OnPhotoExitListener listener) {
        controller.exitListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The ImageView super constructor can call setImageDrawable for an XML image source before
        // controller is assigned.
        if (controller != null) {
            controller.update();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first real fit usually happens here, because update does nothing while the view
        // width is still 0.
        controller.update();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Always returns true, so this view keeps every gesture that starts on it.
        return controller.onTouch(ev);
    }
}
