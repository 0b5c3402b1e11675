/*
 * Compresses a Bitmap to JPEG in memory and returns the bytes; quality follows Bitmap.compress and
 * runs from 0 to 100.
 */
package de.valvidex.core.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public final class BitmapEncoder {

    public static byte[] toJpegBytes(Bitmap bitmap, int quality) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        return stream.toByteArray();
    }
}
