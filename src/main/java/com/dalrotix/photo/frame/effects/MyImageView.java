/*
 * Lets the user place a photo inside the frame's opening by touch. Until hasImage is set, touches
 * get the plain ImageView handling. After that, each gesture starts from a copy of the current
 * image matrix in savedMatrix, and every move rebuilds matrix from that copy plus the drag offset
 * or pinch ratio, so changes do not pile up from event to event. The first change switches the
 * scale type to MATRIX, and resetState puts back the scale type the view was built with.
 */
package com.dalrotix.photo.frame.effects;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * The photo in the frame's opening. Once a photo is set (hasImage), one finger drags it and two
 * fingers pinch it through the image matrix; a long press asks the editor to delete it.
 */
public class MyImageView extends ImageView {

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    public boolean hasImage;
    /** Whether the image matrix has been changed by touch since the photo was set. */
    public boolean imageModified;

    private final ScaleType initialScaleType;
    private final Matrix matrix = new Matrix();
    private final Matrix savedMatrix = new Matrix();
    private final PointF start = new PointF();
    private final PointF mid = new PointF();
    private float startDistance;
    private int mode = NONE;
    private final GestureDetector longPressDetector;

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialScaleType = getScaleType();
        longPressDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                // A long press during a pinch is ignored; the dialog shown belongs to whichever of
                // the two frame editors hosts this view.
                if (mode != ZOOM) {
                    (getContext() instanceof FramesActivity1 ? FramesActivity1.deleteDialogBuilder
                            : FramesActivity.deleteDialogBuilder).show();
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The placeholder keeps the plain click that opens the picker.
        if (!hasImage) {
            return super.onTouchEvent(event);
        }
        // The detector sees every event so it can time the long press, and its result does not
        // stop the drag or pinch handling below.
        longPressDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(getImageMatrix());
                start.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = spacing(event);
                // Fingers closer than 10 px would give too small a base distance to divide by, so
                // the pinch does not start and the mode stays as it was.
                if (startDistance > 10f) {
                    savedMatrix.set(getImageMatrix());
                    mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.set(savedMatrix);
                    matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                    applyMatrix();
                } else if (mode == ZOOM && event.getPointerCount() > 1) {
                    // The scale is relative to the finger spacing when the pinch began: fingers
                    // going from 100 px to 150 px apart give 1.5, applied around their starting
                    // midpoint.
                    float scale = spacing(event) / startDistance;
                    matrix.set(savedMatrix);
                    matrix.postScale(scale, scale, mid.x, mid.y);
                    applyMatrix();
                }
                break;
            case MotionEvent.ACTION_UP:
            // Lifting any finger ends the gesture; dragging only starts again with a new first
            // touch.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        return true;
    }

    private void applyMatrix() {
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
        imageModified = true;
    }

    private static float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /** Clears what the touch handling keeps, so the next photo is fitted afresh. */
    public void resetState() {
        mode = NONE;
        matrix.reset();
        savedMatrix.reset();
        setScaleType(initialScaleType);
    }
}
