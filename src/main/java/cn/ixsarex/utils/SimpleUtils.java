package cn.ixsarex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Drawing views that are not on screen into bitmaps, and saving them (share images).
 */
public class SimpleUtils {

    /**
     * Measures and lays out a view that is not attached to a window at exactly width x height.
     */
    public static void layoutView(View view, int width, int height) {
        view.layout(0, 0, width, height);
        int measuredWidth = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int measuredHeight = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        view.measure(measuredWidth, measuredHeight);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /**
     * Draws a laid-out view into a new bitmap of its size, on white.
     */
    public static Bitmap loadBitmapFromView(View view) {
        int width = Math.max(view.getWidth(), 1);
        int height = Math.max(view.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.layout(0, 0, width, height);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Saves the bitmap as JPEG under the name in the share folder, [external storage]/tsa/cache,
     * replacing a file of that name. Returns whether it was written.
     */
    public static boolean saveBitmap(Context context, Bitmap bitmap, String fileName) {
        if (bitmap == null || fileName == null) {
            return false;
        }
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "tsa" + File.separator + "cache");
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        return save(bitmap, new File(dir, fileName), Bitmap.CompressFormat.JPEG, false);
    }

    /**
     * Saves the bitmap as saveBitmap does, or, where toAlbum, as a JPEG of that name in the gallery's pictures
     * (MediaStore). Returns whether it was written.
     */
    public static boolean saveBitmap(Context context, Bitmap bitmap, String fileName, boolean toAlbum) {
        if (!toAlbum || bitmap == null) {
            return saveBitmap(context, bitmap, fileName);
        }
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(android.provider.MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(android.provider.MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        android.net.Uri uri = context.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (java.io.OutputStream out = uri == null ? null : context.getContentResolver().openOutputStream(uri)) {
            return out != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Saves the bitmap as [external storage]/1000ttt/NAME.jpg, the file the web screenshot reads back.
     */
    public static boolean saveBitmapToSdCard(Context context, Bitmap bitmap, String name) {
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "1000ttt");
        if (bitmap == null || (!dir.exists() && !dir.mkdirs())) {
            return false;
        }
        return save(bitmap, new File(dir, name + ".jpg"), Bitmap.CompressFormat.JPEG, false);
    }

    /**
     * Stacks the two bitmaps, top above bottom, on white; the result is as wide as the wider one.
     */
    public static Bitmap newBitmap(Bitmap top, Bitmap bottom) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(top.getWidth(), bottom.getWidth()),
                top.getHeight() + bottom.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(top, 0, 0, null);
        canvas.drawBitmap(bottom, 0, top.getHeight(), null);
        return bitmap;
    }

    /**
     * Writes the bitmap to the file in the given format; with recycle the bitmap is freed afterwards.
     */
    public static boolean save(Bitmap bitmap, File file, Bitmap.CompressFormat format, boolean recycle) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            boolean written = bitmap.compress(format, 100, out);
            out.flush();
            return written;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
            if (recycle && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * How far the picture at path is turned (0, 90, 180 or 270 degrees), from its Exif orientation; 0 when it has
     * none or cannot be read.
     */
    public static int readPictureDegree(String path) {
        try {
            switch (new android.media.ExifInterface(path).getAttributeInt(android.media.ExifInterface.TAG_ORIENTATION,
                    android.media.ExifInterface.ORIENTATION_NORMAL)) {
                case android.media.ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case android.media.ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case android.media.ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (java.io.IOException e) {
            return 0;
        }
    }
}
