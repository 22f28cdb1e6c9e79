package com.dalrotix.photo.frame.effects;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the image given as the intent's data with one crop box over it.
 */
public class CropImage extends Activity {

	// Read by CropImageView: touches are ignored while busy; selectingBox lets a touch pick a box.
	boolean busy;
	boolean selectingBox;
	CropBox selectedBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image);
		CropImageView imageView = (CropImageView) findViewById(R.id.cropImageView);

		Bitmap bitmap = null;
		Uri uri = getIntent().getData();
		if (uri != null) {
			try {
				InputStream in = getContentResolver().openInputStream(uri);
				try {
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (IOException | SecurityException e) {
				bitmap = null;
			}
		}
		if (bitmap == null) {
			finish();
			return;
		}
		imageView.setImageBitmap(bitmap);

		// One box, centred, 80% of the image.
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		CropBox box = new CropBox(imageView, new RectF(0, 0, w, h),
				new RectF(w * .1f, h * .1f, w * .9f, h * .9f));
		box.setFocus(true);
		imageView.addCropBox(box);
	}
}
