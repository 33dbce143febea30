/*
 * Reads an image file, subsamples and scales it to fit the given bounds in its upright
 * orientation, rotates it, and returns the result as quality-80 JPEG bytes.
 */
package com.quavafen.res;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.quavafen.util.image.ImagePathUtils;

import java.io.ByteArrayOutputStream;

/**
 * 图片压缩
 */
public class ImageCompressUtils {

    private static final int JPEG_QUALITY = 80;

    /**
     * 把图片缩到maxWidth x maxHeight以内（按拍摄方向转正），压成JPEG
     *
     * @return JPEG数据，图片无法读取时为空数组
     */
    public static byte[] compressToBytes(String imagePath, int maxWidth, int maxHeight) {
        if (imagePath == null) {
            return new byte[0];
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Decodes bounds only; an unreadable file leaves non-positive sizes and yields an empty
        // array.
        BitmapFactory.decodeFile(imagePath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return new byte[0];
        }
        int degree = ImagePathUtils.readPictureDegree(imagePath);
        int width = options.outWidth;
        int height = options.outHeight;
        // For 90 or 270 degrees the sides are swapped so the limits apply to the upright image.
        if (degree == 90 || degree == 270) {
            width = options.outHeight;
            height = options.outWidth;
        }
        int sampleSize = 1;
        // Doubles the sample while half the current size still reaches either limit. Example:
        // 4000x3000 into 800x800 gives sampleSize 4, about 1000x750 decoded, then scale 0.8 brings
        // it to 800x600.
        while (width / (sampleSize * 2) >= maxWidth || height / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null) {
            return new byte[0];
        }

        Matrix matrix = new Matrix();
        if (degree != 0) {
            matrix.postRotate(degree);
        }
        int sampledWidth = width / sampleSize;
        int sampledHeight = height / sampleSize;
        float scale = Math.min(1f, Math.min((float) maxWidth / sampledWidth, (float) maxHeight / sampledHeight));
        if (scale < 1f) {
            matrix.postScale(scale, scale);
        }
        // With no rotation and no scaling the decoded bitmap is compressed as is.
        if (!matrix.isIdentity()) {
            Bitmap transformed = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    matrix, true);
            // createBitmap can return the same object; it is recycled only when a new bitmap
            // replaced it.
            if (transformed != bitmap) {
                bitmap.recycle();
                bitmap = transformed;
            }
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        bitmap.recycle();
        return out.toByteArray();
    }
}
