package de.valvidex.core.data.easyrs;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

public final class YuvConverter
{
    /**
     * The method toBitmap converts YUV frame bytes
     * to Bitmap object. This method is using native
     * performance of accellerated RenderScript.
     *
     * @param rs The RenderScript object.
     * @param yuv The YUV frame.
     *
     * @return A Bitmap object.
     */
    private static Bitmap toBitmap(RenderScript rs, YuvFrame yuv) {
        // The input is a flat byte allocation sized to the array length. The intrinsic reads the
        // YUV layout from it, so the length must match what width and height imply.
        Type.Builder elemTypeBuilder = new Type.Builder(rs, Element.U8(rs));
        elemTypeBuilder.setX(yuv.data.length);
        Allocation in = Allocation.createTyped(rs, elemTypeBuilder.create(),
                Allocation.USAGE_SCRIPT);
        in.copyFrom(yuv.data);

        // The output is RGBA_8888 at width by height, the same size and layout as the ARGB_8888
        // bitmap that copyTo fills below.
        Type.Builder rgbType = new Type.Builder(rs, Element.RGBA_8888(rs));
        rgbType.setX(yuv.width);
        rgbType.setY(yuv.height);
        Allocation out = Allocation.createTyped(rs, rgbType.create());

        ScriptIntrinsicYuvToRGB yuvToRgbIntrinsic = ScriptIntrinsicYuvToRGB.create(
                rs, Element.RGBA_8888(rs));
        yuvToRgbIntrinsic.setInput(in);

        // The intrinsic converts the whole output allocation in one pass.
        yuvToRgbIntrinsic.forEach(out);

        Bitmap bmpout = Bitmap.createBitmap(yuv.width,
                yuv.height, Bitmap.Config.ARGB_8888);
        out.copyTo(bmpout);
        in.destroy();
        out.destroy();
        yuvToRgbIntrinsic.destroy();

        return bmpout;
    }

    /**
     * This method converts array of YUV Frames
     * (YVU bytes) to a Bitmap object. This
     * method uses native performance of
     * accelerated RenderScript.
     *
     * @param rs A RenderScript starting point.
     * @param yuvBytes An array of YUV frame bytes.
     * @param width Width of the Frame
     * @param height Height of the Frame
     * @return A Bitmap object.
     */
    public static Bitmap fromYuvBytes(RenderScript rs, byte[] yuvBytes, int width, int height) {
        // The byte array is wrapped in a YuvFrame without being copied.
        YuvFrame frame = new YuvFrame(yuvBytes, width, height);
        return toBitmap(rs, frame);
    }
}
