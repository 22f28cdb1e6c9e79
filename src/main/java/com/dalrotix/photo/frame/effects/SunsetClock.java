/*
 * Draws one still picture as a live wallpaper. The engine rereads the "imagePath" preference and
 * decodes that file whenever its surface changes or becomes visible. It then stretches the bitmap
 * over the whole surface frame, so a new path shows at the next redraw.
 */
package com.dalrotix.photo.frame.effects;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/** The live wallpaper: draws the picture stored under "imagePath", scaled to the surface. */
public class SunsetClock extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new PictureEngine();
    }

    class PictureEngine extends Engine {

        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            drawPicture(holder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                drawPicture(getSurfaceHolder());
            }
        }

        private void drawPicture(SurfaceHolder holder) {
            String path = PreferenceManager.getDefaultSharedPreferences(SunsetClock.this)
                    .getString("imagePath", null);
            Bitmap picture = path == null ? null : BitmapFactory.decodeFile(path);
            // With no path set, or a file that fails to decode, the surface is left as it was.
            if (picture == null) {
                return;
            }
            Canvas canvas = holder.lockCanvas();
            if (canvas != null) {
                try {
                    canvas.drawBitmap(picture, null, holder.getSurfaceFrame(), paint);
                } finally {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }
}
