/*
 * Backs the creations grid: the count and items come straight from the shared
 * CreationDisplay.creationFiles array. Each cell is a full-width ImageView of fixed height whose
 * picture is decoded from its file at a reduced sample size.
 */
package com.dalrotix.photo.frame.effects;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * The creations grid's adapter: one small picture per file in CreationDisplay.creationFiles.
 */
public class GalleryAdapter extends BaseAdapter {

	private static final int CELL_DP = 120;

	private final Context context;
	private final int cellSize;

	public GalleryAdapter(Context context) {
		this.context = context;
		// Turns the 120 dp cell height into pixels; at a density of 2 this gives 240 px.
		cellSize = (int) (CELL_DP * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public int getCount() {
		// A null array counts as an empty grid, so no cell is asked for.
		return CreationDisplay.creationFiles == null ? 0 : CreationDisplay.creationFiles.length;
	}

	@Override
	public Object getItem(int position) {
		return CreationDisplay.creationFiles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			imageView = (ImageView) convertView;
		}

		String path = CreationDisplay.creationFiles[position].getAbsolutePath();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this call only fills outWidth and outHeight, so the sample
		// size is chosen before any pixels are loaded.
		BitmapFactory.decodeFile(path, options);
		// Halves the picture while both sides stay at least one cell wide.
		int sampleSize = 1;
		// With a 240 px cell, a 2000 x 1000 picture passes at 2 and at 4 but stops before 8, where
		// its height would be 125, so it is decoded at 4 as about 500 x 250.
		while (options.outWidth / (sampleSize * 2) >= cellSize
				&& options.outHeight / (sampleSize * 2) >= cellSize) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		imageView.setImageBitmap(BitmapFactory.decodeFile(path, options));
		return imageView;
	}
}
