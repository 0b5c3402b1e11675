/*
 * Implements ImageOps with one RenderScript context that is created in the constructor and shared
 * by every call. createFrame converts YUV bytes into an RGBA bitmap through YuvConverter.
 * cropFrame and resizeFrame return null when the frame or its bitmap is missing. toBytes encodes a
 * JPEG through BitmapEncoder. Each resize creates its own allocations and script and destroys them
 * before it returns.
 */
package de.valvidex.core.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicResize;
import android.renderscript.Type;

import de.valvidex.core.data.easyrs.YuvConverter;
import de.valvidex.core.data.easyrs.tools.base.RenderScriptBundle;
import de.valvidex.core.util.BitmapEncoder;

public final class RenderScriptImageOps
        implements ImageOps
{
    private RenderScript renderScript;

    public RenderScriptImageOps(final Context context)
    {
        this.renderScript = RenderScript.create(context);
    }

    @Override
    public final BitmapFrame createFrame(byte[] image, int width, int height)
    {
        // The bytes are handed on as a YUV frame of the given size without any check of their
        // length.
        return new BitmapFrame(YuvConverter.fromYuvBytes(renderScript, image, width, height));
    }

    @Override
    public final BitmapFrame cropFrame(BitmapFrame sourceFrame, int left, int top, int width, int height)
    {
        if (!isValid(sourceFrame))
        {
            return null;
        }
        // Negative offsets are clamped to zero but the size is kept. For example, left -5 with
        // width 100 on a 100-wide bitmap becomes left 0, and 0+100 does not exceed 100, so the
        // crop passes.
        left = (left < 0) ? 0 : left;
        top = (top < 0) ? 0 : top;
        // A crop past the right or bottom edge is not trimmed and returns null. For example, left
        // 60 with width 50 on a 100-wide bitmap gives 110, which is over 100.
        if ((left + width) > sourceFrame.bitmap.getWidth() || (top + height) > sourceFrame.bitmap.getHeight())
        {
            return null;
        }
        else
        {
            return new BitmapFrame(Bitmap.createBitmap(sourceFrame.bitmap, left, top, width, height));
        }
    }

    @Override
    public final byte[] toBytes(BitmapFrame sourceFrame, int quality)
    {
        if (!isValid(sourceFrame))
        {
            // A missing frame yields a two-byte zero array, not null.
            return new byte[]{0, 0};
        }
        return BitmapEncoder.toJpegBytes(sourceFrame.bitmap, quality);
    }

    @Override
    public final BitmapFrame resizeFrame(BitmapFrame sourceFrame, int width, int height)
    {
        if (!isValid(sourceFrame))
        {
            return null;
        }
        final Allocation input = Allocation.createFromBitmap(renderScript, sourceFrame.bitmap);
        final Element element = input.getElement();
        final RenderScriptBundle renderScriptBundle = new RenderScriptBundle(renderScript, input, element);
        final Bitmap bitmap = Bitmap.createBitmap(width, height, sourceFrame.bitmap.getConfig());
        // The output uses the input's element, so its pixel layout matches the bitmap created with
        // the source config.
        final Type outputAllocationType = Type.createXY(renderScriptBundle.renderScript, renderScriptBundle.input.getElement(), width, height);
        final Allocation output = Allocation.createTyped(renderScriptBundle.renderScript, outputAllocationType);
        final ScriptIntrinsicResize scriptIntrinsicResize = ScriptIntrinsicResize.create(renderScriptBundle.renderScript);
        scriptIntrinsicResize.setInput(renderScriptBundle.input);
        scriptIntrinsicResize.forEach_bicubic(output);
        output.copyTo(bitmap);
        // The RenderScript context is kept for later calls.
        input.destroy();
        output.destroy();
        scriptIntrinsicResize.destroy();

        return new BitmapFrame(bitmap);
    }

    private static boolean isValid(BitmapFrame sourceFrame)
    {
        return sourceFrame != null && sourceFrame.bitmap != null;
    }
}
