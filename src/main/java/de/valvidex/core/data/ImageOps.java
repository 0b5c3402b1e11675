/*
 * Operations on BitmapFrame images: building one from raw bytes, cropping, resizing and encoding
 * to bytes.
 */
package de.valvidex.core.data;

public interface ImageOps
{
    BitmapFrame createFrame(byte[] image, int width, int height);

    BitmapFrame cropFrame(BitmapFrame sourceFrame, int left, int top, int width, int height);

    byte[] toBytes(BitmapFrame sourceFrame, int quality);

    BitmapFrame resizeFrame(BitmapFrame sourceFrame, int width, int height);
}
