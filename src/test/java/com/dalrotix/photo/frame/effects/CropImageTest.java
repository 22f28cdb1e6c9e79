package com.dalrotix.photo.frame.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CropImageTest {

	private static void touch(CropImageView view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void dragMovesAndResizesTheBoxThenZoomsToItInsideTheView() throws Exception {
		// A 100x100 picture fitted to a 400x400 view: scale 4, box (10,10)-(90,90) at (40,40)-(360,360).
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Intent intent = new Intent("com.android.camera.action.CROP", Uri.fromFile(png));
		CropImage activity = Robolectric.buildActivity(CropImage.class, intent).setup().get();
		CropImageView view = (CropImageView) activity.findViewById(R.id.cropImageView);
		view.layout(0, 0, 400, 400);
		CropBox box = view.cropBoxes.get(0);
		assertEquals(new Rect(40, 40, 360, 360), box.drawRect);

		// A drag inside moves the box by the drag over the scale.
		touch(view, MotionEvent.ACTION_DOWN, 200, 200);
		touch(view, MotionEvent.ACTION_MOVE, 180, 190);
		touch(view, MotionEvent.ACTION_UP, 180, 190);
		assertEquals(new RectF(5, 7.5f, 85, 87.5f), box.cropRect);

		// A drag on the top-left corner resizes it: only the left and top edges move.
		touch(view, MotionEvent.ACTION_DOWN, 22, 28);
		touch(view, MotionEvent.ACTION_MOVE, 142, 148);
		assertEquals(new RectF(35, 37.5f, 85, 87.5f), box.cropRect);

		// The release zooms to the box (200x200 on screen -> 1.2) and it stays inside the view.
		touch(view, MotionEvent.ACTION_UP, 142, 148);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(1.2f, view.getScale(), 0.01f);
		Rect r = box.drawRect;
		assertTrue(r.toString(), r.left >= 0 && r.top >= 0 && r.right <= 400 && r.bottom <= 400);
		assertEquals(240, r.width());
	}

	@Test
	public void hitCodesAndMotionStayInsideTheImage() {
		CropImageView view = new CropImageView(RuntimeEnvironment.getApplication(), null);
		// Identity matrix: screen = image coordinates; image 100x100, box (20,20)-(80,80).
		CropBox box = new CropBox(view, new RectF(0, 0, 100, 100), new RectF(20, 20, 80, 80));
		assertEquals(CropBox.MISS, box.getHit(50, 120));
		assertEquals(CropBox.MOVE, box.getHit(50, 50));
		assertEquals(CropBox.LEFT, box.getHit(22, 50));
		assertEquals(CropBox.RIGHT | CropBox.BOTTOM, box.getHit(79, 81));
		assertEquals(CropBox.TOP, box.getHit(50, 10));

		// A move stops at the image's edge, keeping the box's size.
		box.handleMotion(CropBox.MOVE, -50, 30);
		assertEquals(new RectF(0, 40, 60, 100), box.cropRect);
		// Growing stops at the image's edge, and shrinking leaves at least 20 px.
		box.handleMotion(CropBox.RIGHT | CropBox.TOP, 70, 200);
		assertEquals(new RectF(0, 80, 100, 100), box.cropRect);
		// A miss changes nothing.
		box.handleMotion(CropBox.MISS, 10, 10);
		assertEquals(new RectF(0, 80, 100, 100), box.cropRect);
		assertEquals(new Rect(0, 80, 100, 100), box.drawRect);
	}
}
