/*
 * Drives the two frame editors with a picked photo: FramesActivity from the love button and
 * FramesActivity1 from the creations button. Before each test, setUp writes a 60x30 photo whose
 * EXIF asks for a quarter turn. editorWithPhoto opens an editor from the menu and answers the pick
 * for img1. The tests then check that the photo is shown turned, that frames can be swapped, and
 * that the photo can be dragged, pinched and deleted with a long press. They also check saving,
 * live wallpaper, sharing, and the back and home keys. The static helpers at the end build touch
 * events, compare colours loosely and fake a drawing surface, and idle() is called after clicks
 * before results are read.
 */
package com.dalrotix.photo.frame.effects;

import static com.dalrotix.photo.frame.effects.AppTestSupport.answerPick;
import static com.dalrotix.photo.frame.effects.AppTestSupport.appFolder;
import static com.dalrotix.photo.frame.effects.AppTestSupport.assertFailedWritesReported;
import static com.dalrotix.photo.frame.effects.AppTestSupport.assertSavedAs;
import static com.dalrotix.photo.frame.effects.AppTestSupport.idle;
import static com.dalrotix.photo.frame.effects.AppTestSupport.installShareTarget;
import static com.dalrotix.photo.frame.effects.AppTestSupport.open;
import static com.dalrotix.photo.frame.effects.AppTestSupport.pressMenuButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FramesEditorTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUpHost();
        // 60 x 30, left half red, taken turned: EXIF asks for a quarter turn clockwise.
        AppTestSupport.writePhoto("photo.jpg", 60, 30, ExifInterface.ORIENTATION_ROTATE_90);
    }

    private <T extends Activity> T editorWithPhoto(int menuButton, Class<T> editorClass) {
        // The menu button's started intent is handed to open; tapping img1 and answering the pick
        // loads the photo into the editor before it is returned.
        T editor = open(editorClass, shadowOf(pressMenuButton(menuButton)).getNextStartedActivity());
        editor.findViewById(R.id.img1).performClick();
        answerPick(editor);
        return editor;
    }

    @Test
    public void lovePhotoFramesShowsTurnedPhotoSwapsFramesMovesAndDeletesIt() {
        FramesActivity editor = editorWithPhoto(R.id.love, FramesActivity.class);
        MyImageView photo = editor.findViewById(R.id.img1);
        assertTurnedPhotoShown(photo);

        // In the love editor, frame button 4 must load frame6 and set the photo opening's left
        // margin to the screen width divided by 5.1.
        assertFrameSwap(editor, 4, R.mipmap.frame6, 5.1);

        float[] start = values(photo.getImageMatrix());
        // A drag from (10,10) to (30,25) must shift the matrix translation by exactly (20,15).
        touch(photo, MotionEvent.ACTION_DOWN, 10, 10);
        touch(photo, MotionEvent.ACTION_MOVE, 30, 25);
        touch(photo, MotionEvent.ACTION_UP, 30, 25);
        float[] dragged = values(photo.getImageMatrix());
        assertEquals(start[Matrix.MTRANS_X] + 20, dragged[Matrix.MTRANS_X], 0.01f);
        assertEquals(start[Matrix.MTRANS_Y] + 15, dragged[Matrix.MTRANS_Y], 0.01f);
        assertTrue(photo.imageModified);

        // The finger spread goes from 50 px to 100 px, which must double the scale of the dragged
        // matrix.
        pinch(photo, 50, 100);
        assertEquals(2 * dragged[Matrix.MSCALE_X], values(photo.getImageMatrix())[Matrix.MSCALE_X], 0.01f);

        assertLongPressDeleteClears(photo);
    }

    @Test
    public void photoFramesShowsTurnedPhotoSwapsItsOwnFramesAndDeletesIt() {
        FramesActivity1 editor = editorWithPhoto(R.id.creations, FramesActivity1.class);
        MyImageView photo = editor.findViewById(R.id.img1);
        assertTurnedPhotoShown(photo);
        // FramesActivity1 has its own frame set: button 6 must load photoframe8, with a left
        // margin of the screen width divided by 7.9.
        assertFrameSwap(editor, 6, R.mipmap.photoframe8, 7.9);
        assertLongPressDeleteClears(photo);
    }

    @Test
    public void saveWritesTheFramedPictureScaledToTheScreen() {
        FramesActivity editor = editorWithPhoto(R.id.love, FramesActivity.class);
        // The done item shows the options list, and item 0 of that list saves.
        shadowOf(editor).clickMenuItem(R.id.done);
        View options = editor.findViewById(R.id.options_layout);
        assertEquals(View.VISIBLE, options.getVisibility());

        ((ListView) editor.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        idle();
        // Only names of the form Image-<digits>.jpg are counted, so a count of 1 means exactly one
        // picture was written.
        File[] saved = appFolder().listFiles((dir, name) -> name.matches("Image-\\d+\\.jpg"));
        assertEquals(1, saved.length);
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        DisplayMetrics screen = editor.getResources().getDisplayMetrics();
        // The saved picture must match the screen height exactly and be at least as wide as the
        // screen.
        assertEquals(screen.heightPixels, picture.getHeight());
        assertTrue(picture.getWidth() >= screen.widthPixels);
        assertEquals("Saved To Gallery", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, options.getVisibility());
    }

    @Test
    public void savesKeepEveryEarlierPictureAndFailedWritesAreReported() throws Exception {
        // With the folder pre-filled, each save must take the next free number and leave the
        // earlier entries alone. That is why the listing grows to 10002 entries and Image-9999.jpg
        // stays at length 0.
        AppTestSupport.fillAppFolder();
        FramesActivity love = editorWithPhoto(R.id.love, FramesActivity.class);
        FramesActivity1 frames = editorWithPhoto(R.id.creations, FramesActivity1.class);
        assertSavedAs(love, "Image-10000.jpg");
        assertSavedAs(frames, "Image-10001.jpg");
        assertEquals(10002, appFolder().list().length);
        assertEquals(0, new File(appFolder(), "Image-9999.jpg").length());

        // Once the folder is blocked, both editors must report their failed writes.
        AppTestSupport.blockAppFolder();
        assertFailedWritesReported(love);
        assertFailedWritesReported(frames);
    }

    @Test
    public void aPickWithoutAFilePathLeavesThePlaceholder() {
        // With Media.photo cleared, the pick gives no file. Both editors keep their placeholder
        // (hasImage false), and no dialog may be left showing.
        AppTestSupport.Media.photo = null;
        MyImageView love = editorWithPhoto(R.id.love, FramesActivity.class).findViewById(R.id.img1);
        MyImageView frames = editorWithPhoto(R.id.creations, FramesActivity1.class).findViewById(R.id.img1);
        assertFalse(love.hasImage);
        assertFalse(frames.hasImage);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void setWallpaperStoresThePictureAndTheLiveWallpaperDrawsIt() {
        FramesActivity editor = editorWithPhoto(R.id.love, FramesActivity.class);
        ((ListView) editor.findViewById(R.id.listView)).performItemClick(null, 1, 1);
        idle();
        // The picture path is kept in the default shared preferences under "imagePath" and must
        // point to wallpaper.jpg in the app folder.
        String path = PreferenceManager.getDefaultSharedPreferences(editor).getString("imagePath", null);
        assertEquals(new File(appFolder(), "wallpaper.jpg").getAbsolutePath(), path);
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(new ComponentName(editor, SunsetClock.class),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        // The engine draws into this 40x80 bitmap through the fake holder when the surface
        // changes.
        Bitmap surface = Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888);
        WallpaperService.Engine engine = Robolectric.setupService(SunsetClock.class).onCreateEngine();
        engine.onSurfaceChanged(surfaceHolder(surface), PixelFormat.RGBA_8888, 40, 80);
        Bitmap picture = BitmapFactory.decodeFile(path);
        // Samples are taken at the same fractions of both images, so the stored picture must fill
        // the surface. For example, 0.1 maps to surface pixel (4,8).
        for (float[] at : new float[][] {{0.5f, 0.5f}, {0.1f, 0.1f}, {0.9f, 0.9f}}) {
            assertClose(picture.getPixel((int) (at[0] * picture.getWidth()), (int) (at[1] * picture.getHeight())),
                    surface.getPixel((int) (at[0] * 40), (int) (at[1] * 80)));
        }
    }

    @Test
    public void shareOffersOnlyListedAppsAndSendsThePictureThroughTheMediaStore() throws Exception {
        // Two share targets are installed, but only the first is a listed package. The three list
        // entries are save, wallpaper and that one package, and clicking position 2 must send to
        // it.
        installShareTarget("com.whatsapp");
        installShareTarget("com.example.unlisted");
        FramesActivity editor = editorWithPhoto(R.id.love, FramesActivity.class);
        ListView options = editor.findViewById(R.id.listView);
        assertEquals(3, options.getAdapter().getCount());

        options.performItemClick(null, 2, 2);
        idle();
        Intent sent = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getComponent().getPackageName());
        // An EXTRA_STREAM authority of "media" means the picture went through the media store, and
        // the file recorded in Media.inserted must decode.
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("media", stream.getAuthority());
        assertTrue(BitmapFactory.decodeFile(AppTestSupport.Media.inserted.getPath()) != null);
    }

    @Test
    public void shareAppOpensTextChooserAndBackClosesTheOptionsFirst() {
        // This editor is opened without picking a photo.
        FramesActivity editor = open(FramesActivity.class, shadowOf(pressMenuButton(R.id.love)).getNextStartedActivity());
        shadowOf(editor).clickMenuItem(R.id.share_app);
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", text.getType());
        // The shared text is share_text_prefix followed by app_url.
        assertEquals(editor.getString(R.string.share_text_prefix) + editor.getString(R.string.app_url),
                text.getStringExtra(Intent.EXTRA_TEXT));

        // With the options shown, back must only hide them and leave the activity running; only
        // the home item finishes it.
        shadowOf(editor).clickMenuItem(R.id.done);
        editor.onBackPressed();
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.options_layout).getVisibility());
        assertFalse(editor.isFinishing());
        shadowOf(editor).clickMenuItem(android.R.id.home);
        assertTrue(editor.isFinishing());
    }

    private static void assertTurnedPhotoShown(MyImageView photo) {
        assertTrue(photo.hasImage);
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // A quarter turn of a 60x30 photo gives 30x60, and the left half ends up on top. So
        // (15,10) must be red and (15,50) blue.
        assertEquals(30, shown.getWidth());
        assertEquals(60, shown.getHeight());
        // The red left half is now on top.
        assertClose(Color.RED, shown.getPixel(15, 10));
        assertClose(Color.BLUE, shown.getPixel(15, 50));
    }

    private static void assertFrameSwap(Activity editor, int button, int frameId, double leftDivisor) {
        LinearLayout buttons = editor.findViewById(R.id.bgs);
        // Both editors have 14 frame buttons.
        assertEquals(14, buttons.getChildCount());
        buttons.getChildAt(button).performClick();
        idle();
        Bitmap frame = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.frame)).getDrawable()).getBitmap();
        // Only the top-left pixel is compared with the decoded frame resource.
        assertEquals(BitmapFactory.decodeResource(editor.getResources(), frameId).getPixel(0, 0), frame.getPixel(0, 0));
        RelativeLayout.LayoutParams opening =
                (RelativeLayout.LayoutParams) editor.findViewById(R.id.img1_lay).getLayoutParams();
        // The margin is truncated to an int; for example, a 320 px screen with divisor 5.1 gives
        // 62.7, so 62 is expected.
        assertEquals((int) (editor.getResources().getDisplayMetrics().widthPixels / leftDivisor), opening.leftMargin);
    }

    private static void assertLongPressDeleteClears(MyImageView photo) {
        // A down with no up followed by idling lets the long press fire, which must show the
        // dialog. Its negative button must then clear the photo.
        touch(photo, MotionEvent.ACTION_DOWN, 10, 10);
        idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(photo.hasImage);
        // The placeholder is recognised by matching the width of the plus mipmap.
        assertEquals(BitmapFactory.decodeResource(photo.getResources(), R.mipmap.plus).getWidth(),
                ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both 0, with no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Second finger from `from` to `to` pixels right of the first, which stays at 0,0. */
    private static void pinch(View view, float from, float to) {
        touch(view, MotionEvent.ACTION_DOWN, 0, 0);
        // Pointer index 1 is shifted into the action bits, so the second finger is the one that
        // goes down and later up.
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), from));
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, to));
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), to));
        touch(view, MotionEvent.ACTION_UP, 0, 0);
    }

    private static MotionEvent twoFingers(int action, float secondX) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
        }
        coords[1].x = secondX;
        // Builds a two-pointer event with the first finger at (0,0), the second at secondX on the
        // same row, and precision 1.
        return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static float[] values(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    /**
     * Each RGB channel may differ by less than 40 and alpha is ignored, so JPEG loss and scaling
     * do not fail the checks.
     */
    private static void assertClose(int expected, int actual) {
        assertTrue(Integer.toHexString(actual) + " is not near " + Integer.toHexString(expected),
                Math.abs(Color.red(expected) - Color.red(actual)) < 40
                        && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
    }

    /**
     * A dynamic proxy that handles only lockCanvas, which draws onto the given bitmap, and
     * getSurfaceFrame, which gives the bitmap's size. Every other call returns null, so the engine
     * may only use other methods with void or object results.
     */
    private static SurfaceHolder surfaceHolder(Bitmap surface) {
        return (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "lockCanvas":
                            return new Canvas(surface);
                        case "getSurfaceFrame":
                            return new Rect(0, 0, surface.getWidth(), surface.getHeight());
                        default:
                            return null;
                    }
                });
    }
}
