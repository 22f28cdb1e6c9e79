package com.dalrotix.photo.frame.effects;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ImageView;

/**
 * The pip editor: shows the photo whose file path comes in "path".
 */
public class PipFrames extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pip_frames);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		String path = getIntent().getStringExtra("path");
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inJustDecodeBounds = false;
		// The same limit as the paper editor: above 3320 px the longer side is sampled down to
		// about 1000 px.
		int longer = Math.max(options.outWidth, options.outHeight);
		options.inSampleSize = 1;
		if (longer > 3320) {
			options.inSampleSize = longer / 1000;
			if (longer / options.inSampleSize > 1000)
				options.inSampleSize += 1;
		}
		ImageView photo = (ImageView) findViewById(R.id.pip_image);
		try {
			photo.setImageBitmap(BitmapFactory.decodeFile(path, options));
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
