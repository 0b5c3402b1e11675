/*
 * Mutable holder: bitmap is a public field, so code can swap the image in place without making a
 * new frame.
 */
package de.valvidex.core.data;

import android.graphics.Bitmap;

/**
 * An ARGB image as ImageOps creates, crops, resizes and encodes it.
 */
public final class BitmapFrame
{
    public Bitmap bitmap;

    public BitmapFrame(Bitmap bitmap)
    {
        this.bitmap = bitmap;
    }
}
