package com.dalrotix.photo.frame.effects;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * One crop rectangle over the image: cropRect in image coordinates, drawRect on screen.
 */
public class CropBox {

	public enum Mode { None, Move, Grow }

	// Hit codes, as bit flags.
	public static final int MISS = 1;
	public static final int LEFT = 2;
	public static final int RIGHT = 4;
	public static final int TOP = 8;
	public static final int BOTTOM = 16;
	public static final int MOVE = 32;

	// How near an edge (screen px) a touch counts as on it; also the smallest side of a box.
	private static final float EDGE = 20f;

	private final ImageView view;
	private final RectF imageRect;
	final RectF cropRect;
	final Rect drawRect = new Rect();
	final Matrix matrix;
	boolean focused;
	private boolean hidden;
	private Mode mode = Mode.None;
	private final Paint paint = new Paint();

	public CropBox(ImageView view, RectF imageRect, RectF cropRect) {
		this.view = view;
		this.imageRect = new RectF(imageRect);
		this.cropRect = new RectF(cropRect);
		this.matrix = new Matrix(view.getImageMatrix());
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3f);
		invalidate();
	}

	public void setFocus(boolean focus) {
		focused = focus;
	}

	public boolean hasFocus() {
		return focused;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setMode(Mode mode) {
		if (mode != this.mode) {
			this.mode = mode;
			view.invalidate();
		}
	}

	/** Maps cropRect through matrix into drawRect and redraws. */
	public void invalidate() {
		RectF r = new RectF(cropRect);
		matrix.mapRect(r);
		drawRect.set(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
		view.invalidate();
	}

	public void draw(Canvas canvas) {
		if (hidden) {
			return;
		}
		// Yellow while touched, white when focused, grey otherwise.
		paint.setColor(mode != Mode.None ? Color.YELLOW : focused ? Color.WHITE : Color.GRAY);
		canvas.drawRect(drawRect, paint);
	}

	/** MISS, MOVE inside the box, or the LEFT/RIGHT/TOP/BOTTOM edges touched. */
	public int getHit(float x, float y) {
		Rect r = drawRect;
		boolean withinY = y >= r.top - EDGE && y < r.bottom + EDGE;
		boolean withinX = x >= r.left - EDGE && x < r.right + EDGE;
		int hit = 0;
		if (withinY && Math.abs(x - r.left) < EDGE) {
			hit |= LEFT;
		}
		if (withinY && Math.abs(x - r.right) < EDGE) {
			hit |= RIGHT;
		}
		if (withinX && Math.abs(y - r.top) < EDGE) {
			hit |= TOP;
		}
		if (withinX && Math.abs(y - r.bottom) < EDGE) {
			hit |= BOTTOM;
		}
		if (hit == 0) {
			hit = r.contains((int) x, (int) y) ? MOVE : MISS;
		}
		return hit;
	}

	/** Moves (MOVE) or grows (edge flags) the box by a screen delta, kept inside the image. */
	public void handleMotion(int edge, float dx, float dy) {
		if (edge == MISS) {
			return;
		}
		float[] v = new float[9];
		matrix.getValues(v);
		float scale = v[Matrix.MSCALE_X];
		dx /= scale;
		dy /= scale;
		if (edge == MOVE) {
			cropRect.offset(dx, dy);
			cropRect.offset(Math.max(0, imageRect.left - cropRect.left), Math.max(0, imageRect.top - cropRect.top));
			cropRect.offset(Math.min(0, imageRect.right - cropRect.right), Math.min(0, imageRect.bottom - cropRect.bottom));
		} else {
			float min = Math.min(EDGE / scale, Math.min(imageRect.width(), imageRect.height()));
			if ((edge & LEFT) != 0) {
				cropRect.left = clamp(cropRect.left + dx, imageRect.left, cropRect.right - min);
			}
			if ((edge & RIGHT) != 0) {
				cropRect.right = clamp(cropRect.right + dx, cropRect.left + min, imageRect.right);
			}
			if ((edge & TOP) != 0) {
				cropRect.top = clamp(cropRect.top + dy, imageRect.top, cropRect.bottom - min);
			}
			if ((edge & BOTTOM) != 0) {
				cropRect.bottom = clamp(cropRect.bottom + dy, cropRect.top + min, imageRect.bottom);
			}
		}
		invalidate();
	}

	private static float clamp(float value, float low, float high) {
		return Math.max(low, Math.min(high, value));
	}
}
