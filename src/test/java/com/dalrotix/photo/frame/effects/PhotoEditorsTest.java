/*
 * Covers the photo-effects editor (PaperEffectsActivity) and the PipFrames screen, using the
 * unturned 60x30 photo written in setUp. The menu must pass the picked photo's path to
 * PaperEffectsActivity, or the path of a byte-for-byte copy to PipFrames. Papers must blend into
 * the preview, and saves must land as new Image-N.jpg files with failed writes reported. A missing
 * photo must start nothing and write nothing.
 */
package com.dalrotix.photo.frame.effects;

import static com.dalrotix.photo.frame.effects.AppTestSupport.answerPick;
import static com.dalrotix.photo.frame.effects.AppTestSupport.appFolder;
import static com.dalrotix.photo.frame.effects.AppTestSupport.assertFailedWritesReported;
import static com.dalrotix.photo.frame.effects.AppTestSupport.assertSavedAs;
import static com.dalrotix.photo.frame.effects.AppTestSupport.idle;
import static com.dalrotix.photo.frame.effects.AppTestSupport.open;
import static com.dalrotix.photo.frame.effects.AppTestSupport.pressMenuButton;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalrotix.photo.frame.effects.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorsTest {

    /**
     * The file written in setUp; intent paths and copies are checked against it.
     */
    private File photo;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUpHost();
        photo = AppTestSupport.writePhoto("photo.jpg", 60, 30, ExifInterface.ORIENTATION_NORMAL);
    }

    @Test
    public void photoEffectsOpensWithThePickedPhotosPathLaysPapersAndSaves() {
        MainActivity menu = pressMenuButton(R.id.love_quotes);
        answerPick(menu);
        Intent opened = shadowOf(menu).getNextStartedActivity();
        assertEquals(PaperEffectsActivity.class.getName(), opened.getComponent().getClassName());
        // The love_quotes button must start PaperEffectsActivity with the picked file's path in
        // "path".
        assertEquals(photo.getPath(), opened.getStringExtra("path"));

        PaperEffectsActivity editor = open(PaperEffectsActivity.class, opened);
        ImageView preview = editor.findViewById(R.id.copyImage);
        int before = shown(preview).getPixel(10, 10);
        ((LinearLayout) editor.findViewById(R.id.bgs)).getChildAt(5).performClick();
        // The expected pixel is paper over photo by the paper's alpha. For example, a paper red of
        // 200 at alpha 128 over a red of 0 expects about 100, within 3; green is not checked.
        int paper = BitmapFactory.decodeResource(editor.getResources(), R.drawable.paper6).getPixel(0, 0);
        float alpha = Color.alpha(paper) / 255f;
        int after = shown(preview).getPixel(10, 10);
        assertEquals(Color.red(paper) * alpha + Color.red(before) * (1 - alpha), Color.red(after), 3);
        assertEquals(Color.blue(paper) * alpha + Color.blue(before) * (1 - alpha), Color.blue(after), 3);

        ((ListView) editor.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        idle();
        File[] saved = appFolder().listFiles((dir, name) -> name.matches("Image-\\d+\\.jpg"));
        assertEquals(1, saved.length);
        // One new picture must be written, with the screen's height.
        assertEquals(editor.getResources().getDisplayMetrics().heightPixels,
                BitmapFactory.decodeFile(saved[0].getPath()).getHeight());
    }

    @Test
    public void photoEffectsSaveKeepsEarlierPicturesAndReportsFailedWrites() throws Exception {
        // With the folder pre-filled, the save must be named Image-10000.jpg and leave Image-0.jpg
        // empty.
        AppTestSupport.fillAppFolder();
        // This editor is opened directly with a path and isfrom 1, not through the menu.
        PaperEffectsActivity editor = open(PaperEffectsActivity.class,
                new Intent().putExtra("path", photo.getPath()).putExtra("isfrom", 1));
        assertSavedAs(editor, "Image-10000.jpg");
        assertEquals(0, new File(appFolder(), "Image-0.jpg").length());

        AppTestSupport.blockAppFolder();
        assertFailedWritesReported(editor);
    }

    @Test
    public void photoEffectsWithoutAPhotoOpensNothingOrLaysNoPaper() {
        // With no photo, the pick must start nothing and leave no dialog showing.
        AppTestSupport.Media.photo = null;
        MainActivity menu = pressMenuButton(R.id.love_quotes);
        answerPick(menu);
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A path that decodes to nothing: papers and saving leave the empty preview alone.
        PaperEffectsActivity editor = open(PaperEffectsActivity.class,
                new Intent().putExtra("path", new File(appFolder(), "gone.jpg").getPath()).putExtra("isfrom", 1));
        ((LinearLayout) editor.findViewById(R.id.bgs)).getChildAt(5).performClick();
        ((ListView) editor.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        idle();
        // The preview's bitmap must still be null and the app folder must not exist, so neither
        // the paper click nor the save wrote anything.
        assertNull(shown(editor.findViewById(R.id.copyImage)));
        assertFalse(appFolder().exists());
    }

    @Test
    public void pipFramesGetsACopyOfThePickedPhotoAndShowsIt() throws Exception {
        MainActivity menu = pressMenuButton(R.id.frames);
        answerPick(menu);
        Intent opened = shadowOf(menu).getNextStartedActivity();
        assertEquals(PipFrames.class.getName(), opened.getComponent().getClassName());
        // PipFrames must receive the path of temp_photo.jpg, and its bytes must equal the picked
        // photo's.
        File copy = new File(opened.getStringExtra("path"));
        assertEquals("temp_photo.jpg", copy.getName());
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(copy.toPath()));

        PipFrames pip = open(PipFrames.class, opened);
        Bitmap bitmap = shown(pip.findViewById(R.id.pip_image));
        // The photo was written with normal orientation, so it must be shown unturned at 60x30.
        assertEquals(60, bitmap.getWidth());
        assertEquals(30, bitmap.getHeight());
        assertTrue(pip.getSupportActionBar().isShowing());
    }

    /**
     * Expects the view to hold a BitmapDrawable; any other drawable fails the cast.
     */
    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }
}
