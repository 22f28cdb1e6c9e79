/*
 * Shows a bitmap through two matrices: baseMatrix fits the whole bitmap inside the view and
 * centres it, and suppMatrix adds the zoom and pan that subclasses make. Every image matrix set
 * here is base followed by supp, rebuilt in displayMatrix. A new bitmap clears suppMatrix, and
 * each layout refits the base without touching it, so getScale stays relative to the fitted size.
 */
package com.dalrotix.photo.frame.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose bitmap is fitted to the view (scale 1) and can then be zoomed and panned.
 */
public class TouchImageBase extends ImageView {

	/** Holds the bitmap shown. */
	public static class ImageHolder {
		Bitmap image;

		public Bitmap getImage() {
			return image;
		}
	}

	protected final ImageHolder imageHolder = new ImageHolder();
	// The view's own bounds, in its coordinates, set in onLayout.
	protected int leftBound, topBound, rightBound, bottomBound;

	// Fits the bitmap to the view.
	private final Matrix baseMatrix = new Matrix();
	// Zoom and pan on top of the fit.
	private final Matrix suppMatrix = new Matrix();
	private final Matrix displayMatrix = new Matrix();
	private final float[] values = new float[9];
	private final Handler handler = new Handler(Looper.getMainLooper());

	public TouchImageBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		imageHolder.image = bm;
		suppMatrix.reset();
		fitBaseMatrix();
		setImageMatrix(getImageViewMatrix());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		leftBound = 0;
		topBound = 0;
		rightBound = right - left;
		bottomBound = bottom - top;
		if (imageHolder.getImage() != null) {
			fitBaseMatrix();
			setImageMatrix(getImageViewMatrix());
		}
	}

	private void fitBaseMatrix() {
		Bitmap bm = imageHolder.getImage();
		baseMatrix.reset();
		// Before the first layout the view has no size, so the base stays identity until onLayout
		// fits it.
		if (bm == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float w = bm.getWidth(), h = bm.getHeight();
		// Takes the smaller ratio so the whole bitmap fits: a 400 x 200 bitmap in a 200 x 200 view
		// gets 0.5, becomes 200 x 100, and moves down by 50 to be centred.
		float scale = Math.min(getWidth() / w, getHeight() / h);
		baseMatrix.postScale(scale, scale);
		baseMatrix.postTranslate((getWidth() - w * scale) / 2, (getHeight() - h * scale) / 2);
	}

	private Matrix getImageViewMatrix() {
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(suppMatrix);
		return displayMatrix;
	}

	/** The zoom over the fitted image: 1 when the image just fits the view. */
	protected float getScale() {
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	protected void zoomTo(float scale, float centerX, float centerY) {
		// suppMatrix is scaled by the ratio of the target to the current zoom, so going from 2 to
		// 3 applies 1.5 around the given point.
		float delta = scale / getScale();
		suppMatrix.postScale(delta, delta, centerX, centerY);
		setImageMatrix(getImageViewMatrix());
		center(true, true);
	}

	protected void animateZoomTo(final float scale, final float centerX, final float centerY,
			final float durationMs) {
		final float oldScale = getScale();
		final long start = SystemClock.uptimeMillis();
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Each frame steps linearly from the starting zoom by elapsed time and reposts
				// about every 16 ms; elapsed is clamped, so the last frame lands exactly on the
				// target.
				float elapsed = Math.min(durationMs, SystemClock.uptimeMillis() - start);
				zoomTo(oldScale + (scale - oldScale) * elapsed / durationMs, centerX, centerY);
				if (elapsed < durationMs) {
					handler.postDelayed(this, 16);
				}
			}
		});
	}

	protected void postTranslate(float dx, float dy) {
		suppMatrix.postTranslate(dx, dy);
		setImageMatrix(getImageViewMatrix());
	}

	protected void panBy(float dx, float dy) {
		postTranslate(dx, dy);
	}

	/** Centres an image smaller than the view, else closes gaps at its edges. */
	protected void center(boolean horizontal, boolean vertical) {
		Bitmap bm = imageHolder.getImage();
		if (bm == null) {
			return;
		}
		RectF rect = new RectF(0, 0, bm.getWidth(), bm.getHeight());
		getImageViewMatrix().mapRect(rect);
		float dx = horizontal ? centerDelta(rect.left, rect.right, getWidth()) : 0;
		float dy = vertical ? centerDelta(rect.top, rect.bottom, getHeight()) : 0;
		if (dx != 0 || dy != 0) {
			postTranslate(dx, dy);
		}
	}

	private static float centerDelta(float start, float end, int size) {
		// In a 200 px view, an image spanning 30 to 130 moves by 50 - 30 = 20 to be centred; one
		// spanning 20 to 420 moves by -20 to close the gap.
		if (end - start < size) {
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}
}
