/*
 * Draws crop boxes over a zoomable image and moves each box's matrix in step with the image's
 * matrix on layout, zoom and pan. Touches go one of two ways, chosen by the hosting CropImage:
 * while selectingBox is set, a press or drag focuses the box under the finger and release keeps
 * that box and hides the rest. Otherwise a press on a box starts a move or resize that follows
 * each drag step, and release zooms to that box. While the host is busy, touches are refused.
 */
package com.dalrotix.photo.frame.effects;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;

public class CropImageView extends TouchImageBase {

	/**
	 * Boxes are drawn in list order, and in selection mode the first box in list order that is hit
	 * wins focus.
	 */
	ArrayList<CropBox> cropBoxes = new ArrayList<CropBox>();
	CropBox activeBox = null;	
	/**
	 * Holds the hit code from ACTION_DOWN, passed back to handleMotion on each move so it knows
	 * which part is being dragged.
	 */
	int touchMode;
	float startX;
	float startY;
	private Context context;
  
	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	 
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Before an image is set there is no matrix to copy, so boxes are left as they are.
		if (imageHolder.getImage() != null) {			
			for (CropBox cb : cropBoxes) {
				cb.matrix.set(getImageMatrix());
				cb.invalidate();
				if (cb.focused) {
					zoomToBox(cb);
				}
			}
		}
	}

	@Override
	protected void zoomTo(float scale, float centerX, float centerY) {
		super.zoomTo(scale, centerX, centerY);
		for (CropBox cb : cropBoxes) {
			cb.matrix.set(getImageMatrix());
			cb.invalidate();
		}
	}
	 

	@Override
	protected void postTranslate(float dx, float dy) {
		super.postTranslate(dx, dy);

		for (int i = 0; i < cropBoxes.size(); i++) {
			CropBox cb = cropBoxes.get(i);
			// The same shift is appended rather than copying the image matrix, keeping each box
			// aligned with the panned image.
			cb.matrix.postTranslate(dx, dy);
			cb.invalidate();

		}
	}


	private void updateSelection(MotionEvent event) {
		// Clearing every box first ensures that at most one box is focused when the second loop
		// ends.
		for (int i = 0; i < cropBoxes.size(); i++) {
			CropBox cb = cropBoxes.get(i);
			cb.setFocus(false);
			cb.invalidate();

		}
		for (int i = 0; i < cropBoxes.size(); i++) {
			CropBox cb = cropBoxes.get(i);
			int hit = cb.getHit(event.getX(),
					event.getY());

			if (hit != CropBox.MISS) {
				if (cb.hasFocus() == false) {
					cb.setFocus(true);
					cb.invalidate();
				}
				break;
			}
		}

		invalidate();
	}

	

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The view must sit inside a CropImage activity, or this cast throws ClassCastException on
		// the first touch.
		CropImage cropImage = (CropImage)context;
		if (cropImage.busy) {
			return false;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (cropImage.selectingBox) {
				updateSelection(event);
				break;
			}
			for (int i = 0; i < cropBoxes.size(); i++) {
				CropBox cb = cropBoxes.get(i);
				int touched = cb.getHit(event.getX(), event.getY());
				// MISS is no hit; MOVE moves the box, and any other hit code resizes it.
				if (touched != CropBox.MISS) {
					touchMode = touched;
					activeBox = cb;
					startX = event.getX();
					startY = event.getY();
					if (touched == CropBox.MOVE) {
						activeBox.setMode(CropBox.Mode.Move);
					} else {
						activeBox.setMode(CropBox.Mode.Grow);
					}
					break;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (cropImage.selectingBox) {
				// When no box is focused, nothing is selected and the code falls through to the
				// recentring below. A focused box returns early instead, which skips that step.
				for (int i = 0; i < cropBoxes.size(); i++) {
					CropBox cb = cropBoxes.get(i);
					if (cb.hasFocus()) {
						cropImage.selectedBox = cb;
						for (int j = 0; j < cropBoxes.size(); j++) {
							if (j != i) {
								cropBoxes.get(j).setHidden(true);
							}
						}
						zoomToBox(cb);
						cropImage.selectingBox = false;
						return true;
					}
				}
			} else {
				if (activeBox != null) {
					zoomToBox(activeBox);
					activeBox.setMode(CropBox.Mode.None);
				}
			}

			activeBox = null;
			break;
		case MotionEvent.ACTION_MOVE:
			if (cropImage.selectingBox) {
				updateSelection(event);
				break;
			}
			if (activeBox != null) {
				float x = event.getX(), y = event.getY();
				// Deltas are measured from the previous event, not from the press. For example, a
				// press at x=100 followed by moves to 110 and 115 gives steps of 10 and then 5.
				activeBox.handleMotion(touchMode, x - startX,
						y - startY);
				startX = x;
				startY = y;
				adjustToBounds(activeBox);
			}
			break;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			center(true, true);
			break;
		case MotionEvent.ACTION_MOVE:
			// when not zoomed, keep the image centered
			if (getScale() == 1) {
				center(true, true);
			}
			break;
		}
		return true;
	}

	private void adjustToBounds(CropBox activeCropBox) {
		Rect r = activeCropBox.drawRect;
		// Left and top overshoot take priority over right and bottom. For example, with leftBound
		// 0 and r.left -20, deltaX is 20 and the view pans right by 20.
		int deltaX = Math.max(0, leftBound - r.left), deltaY = Math.max(0, topBound
				- r.top);

		deltaX = deltaX != 0 ? deltaX : Math.min(0, rightBound - r.right);
		deltaY = deltaY != 0 ? deltaY : Math.min(0, bottomBound - r.bottom);

		if (deltaX != 0 || deltaY != 0) {
			panBy(deltaX, deltaY);
		}
	}

	private void zoomToBox(CropBox box) {
		Rect r = box.drawRect;
		float width = r.width();
		float height = r.height();
		// For example, with a 1000x800 view and a 200x100 box, the scale is min(5*.6, 8*.6)=3
		// times the current scale, clamped to at least 1. From a scale of 1 the change is
		// (3-1)/3≈0.67, which is above .1, so the zoom animates over 300.
		float scale = Math.min((getWidth() / width) * .6f, (getHeight() / height) * .6f);
		scale = getScale() * scale;
		scale = Math.max(1, scale);
		if (Math.abs(scale - getScale()) / scale > .1) {
			// cropRect is in image coordinates, so its centre is mapped through the image matrix
			// into view coordinates for the zoom pivot.
			float[] mid = { box.cropRect.centerX(), box.cropRect.centerY(), };
			getImageMatrix().mapPoints(mid);
			animateZoomTo(scale, mid[0], mid[1], 300f);
		}

		// This runs as soon as the animation starts, not after it ends.
		adjustToBounds(box);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		for (int i = 0; i < cropBoxes.size(); i++) {
			// Boxes are drawn after super.onDraw so they sit on top of the image.
			cropBoxes.get(i).draw(canvas);
		}
	}

	public void addCropBox(CropBox box) {
		cropBoxes.add(box);
		invalidate();
	}
}
