/*
 * Lists the .jpg, .jpeg and .png files in the app's folder on external storage, shows them in a
 * grid, and opens ExtraActivity with the tapped position. The file array is kept in a static
 * field, so it outlives this call and is replaced on each onCreate. A missing folder and an empty
 * folder both end in the same toast, with no grid set up. The up button and back both close the
 * screen with a slide animation.
 */
package com.dalrotix.photo.frame.effects;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.dalrotix.photo.frame.effects.activity.MainActivity;

import java.io.File;
import java.io.FilenameFilter;

public class CreationDisplay extends AppCompatActivity{

	/**
	 * Null when the folder is missing or cannot be listed, since File.listFiles returns null in
	 * those cases rather than an empty array.
	 */
	static File[] creationFiles;
	public static ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.creation_display);

		actionBar = this.getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		setTitle("CREATIONS");

		File folder = new File(Environment.getExternalStorageDirectory()
				.toString() + "/" +  AppConfig.folderName + "/");
		creationFiles = folder.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				// The match is case sensitive, so "photo.JPG" or "photo.PNG" is left out of the
				// list.
				return filename.endsWith(".jpg") || filename.endsWith(".jpeg")
						|| filename.endsWith(".png");
			}
		});
		
		if(creationFiles == null){
			Toast.makeText(getApplicationContext(), "You have not saved any Images to show",
					Toast.LENGTH_SHORT).show();
		}

		if (creationFiles != null) {

			if (creationFiles.length == 0)
				Toast.makeText(getApplicationContext(),
						"You have not saved any Images to show",
						Toast.LENGTH_SHORT).show();
			else {
				

				// The interstitial is offered only when canShowAd is false with adCloseCount 0, or
				// canShowAd is true with adCloseCount above 0, and only if it has finished loading.
				if((MainActivity.canShowAd == false
						&& MainActivity.adCloseCount == 0) || (MainActivity.canShowAd == true
								&& MainActivity.adCloseCount > 0)) {
					
					// Showing is skipped when the ad has not finished loading, so the grid appears
					// with no ad.
					if(MainActivity.interstitialAd.isLoaded()){
						MainActivity.interstitialAd.show();
					}
				}

				GridView gridview = (GridView) findViewById(R.id.gridview);
				gridview.setAdapter(new GalleryAdapter(this));

				gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						Intent intent = new Intent(getApplicationContext(),
								ExtraActivity.class);
						// The extra is the grid position, counted from 0, so the first cell sends
						// 0.
						intent.putExtra("id", position);
						startActivity(intent);
					}
				});

			}
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// The home id is the action bar's up arrow enabled above, and it is handled the same way
		// as the back key.
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super.onBackPressed so the left-in and right-out slide replaces the default
		// exit transition.
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
		finish();
	}
}
