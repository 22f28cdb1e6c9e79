/*
 * Shows one saved picture full screen, decoding the file at the grid position given in the
 * intent's "id" extra, and closes when the action bar's up arrow is pressed.
 */
package com.dalrotix.photo.frame.effects;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ImageView;

/**
 * Shows one saved picture, CreationDisplay.creationFiles at the grid position passed as "id".
 */
public class ExtraActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.extra_activity);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Defaults to 0, the first file, when no "id" extra was sent.
		int id = getIntent().getIntExtra("id", 0);
		ImageView imageView = (ImageView) findViewById(R.id.full_image);
		imageView.setImageBitmap(BitmapFactory.decodeFile(
				CreationDisplay.creationFiles[id].getAbsolutePath()));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow only finishes this activity.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
