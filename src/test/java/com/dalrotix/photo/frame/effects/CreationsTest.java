/*
 * Checks the saved-pictures screen end to end. Two pictures of different sizes and a text file are
 * written into the app folder. The menu then opens CreationDisplay, and its grid must hold exactly
 * the two pictures. Tapping grid position 1 must start ExtraActivity with that position as "id",
 * and the full-size view must show the file at index 1 at its own pixel size. A second test checks
 * that a missing folder and an empty folder each produce the same toast.
 */
package com.dalrotix.photo.frame.effects;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CreationsTest {

	/**
	 * The one toast text expected for both the missing-folder case and the empty-folder case.
	 */
	private static final String NONE = "You have not saved any Images to show";

	/**
	 * Writes a blank ARGB bitmap of the given size in the given format at quality 100. The stream
	 * is closed before the test goes on, so the file is complete before any activity reads it.
	 */
	private static void save(File file, int width, int height, Bitmap.CompressFormat format) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(format, 100, out);
		out.close();
	}

	@Test
	public void gridListsSavedPicturesAndOpensTheTappedOne() throws Exception {
		File folder = AppTestSupport.appFolder();
		folder.mkdirs();
		save(new File(folder, "Image-1.jpg"), 30, 20, Bitmap.CompressFormat.JPEG);
		save(new File(folder, "Image-2.png"), 40, 10, Bitmap.CompressFormat.PNG);
		// The text file shows that non-image files are left out: the folder holds three files but
		// the grid must count two.
		new File(folder, "notes.txt").createNewFile();
		AppTestSupport.setUpHost();
		Intent opened = shadowOf(AppTestSupport.pressMenuButton(R.id.creations1)).getNextStartedActivity();
		CreationDisplay creations = Robolectric.buildActivity(CreationDisplay.class, opened).setup().get();
		GridView grid = (GridView) creations.findViewById(R.id.gridview);
		assertEquals(2, grid.getAdapter().getCount());

		grid.performItemClick(null, 1, 1);
		Intent started = shadowOf(creations).getNextStartedActivity();
		assertEquals(ExtraActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(1, started.getIntExtra("id", -1));

		ExtraActivity extra = Robolectric.buildActivity(ExtraActivity.class, started).setup().get();
		Bitmap shown = ((BitmapDrawable) ((ImageView) extra.findViewById(R.id.full_image))
				.getDrawable()).getBitmap();
		// The test does not fix the order of creationFiles, so the expected size follows from
		// whichever file sits at index 1: a PNG must be 40x10, otherwise the JPEG must be 30x20.
		boolean png = CreationDisplay.creationFiles[1].getName().endsWith(".png");
		assertEquals(png ? 40 : 30, shown.getWidth());
		assertEquals(png ? 10 : 20, shown.getHeight());
	}

	@Test
	public void missingOrEmptyFolderShowsToast() {
		// This first build runs before any mkdirs, so the folder is missing.
		Robolectric.buildActivity(CreationDisplay.class).setup();
		assertEquals(NONE, ShadowToast.getTextOfLatestToast());

		AppTestSupport.appFolder().mkdirs();
		// Clearing the toast log means the second check cannot pass on the toast left by the first
		// build.
		ShadowToast.reset();
		Robolectric.buildActivity(CreationDisplay.class).setup();
		assertEquals(NONE, ShadowToast.getTextOfLatestToast());
	}
}
