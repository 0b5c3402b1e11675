package de.valvidex.core.util;

import android.graphics.ImageFormat;
import android.media.Image;

import de.valvidex.core.capture.FrameCapture;
import de.valvidex.render.RawResources;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Shared image/animation utilities.
 */
public class ImageUtils {

    /**
     * Map a document type name to its matching value from {@link RawResources}.
     */
    public static int getDocumentLayout(String layout) {
        // Case-insensitive match. Unknown names give defaultDocument, and a null name throws.
        if (layout.equalsIgnoreCase("driversLicense"))
            return RawResources.driversLicense;
        if (layout.equalsIgnoreCase("bankDocument"))
            return RawResources.bankDocument;
        return RawResources.defaultDocument;
    }

    /**
     * Convert a three-plane YUV {@link Image} to {@link FrameCapture.FrameBuffer}.
     */
    public static FrameCapture.FrameBuffer imageToYuvFrame(Image image) {
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer planeY = planes[0].getBuffer();
        ByteBuffer planeU = planes[1].getBuffer();
        ByteBuffer planeV = planes[2].getBuffer();

        int width = image.getWidth();
        int height = image.getHeight();
        int bpp = ImageFormat.getBitsPerPixel(image.getFormat());
        int rowStride = planes[0].getRowStride();
        int pixelStride = planes[1].getPixelStride();

        FrameCapture.FrameBuffer frame = new FrameCapture.FrameBuffer();
        // For YUV_420_888 (12 bits per pixel), 640x480 gives 460800 bytes.
        frame.bytes = new byte[width * height * bpp / 8];
        frame.length = width * height;
        frame.height = height;
        frame.width = width;

        int offset = 0;
        // For example, rowStride 704 with width 640 leaves 64 padding bytes per row.
        int yRowPadding = rowStride - width;

        if (width == rowStride) {
            planeY.get(frame.bytes, 0, width * height);
            offset = width * height;
        } else {
            for (int i = 0; i < height; i++) {
                planeY.get(frame.bytes, offset, width);
                offset += width;
                // Stop when the remaining data holds no further row padding
                if (planeY.limit() <= planeY.position() + yRowPadding)
                    break;
                ((Buffer) planeY).position(planeY.position() + yRowPadding);
            }
        }

        int halfHeight = height / 2;
        // With pixel stride 2 the V buffer already alternates V and U, so one row is width bytes
        // long.
        int vOffset = (pixelStride == 1) ? width / 2 : width;
        // With pixel stride 1 the U and V planes hold width / 2 samples per row plus their own
        // padding, and every chroma row is copied in the loop.
        int uvRowPadding = planes[1].getRowStride() - vOffset;

        for (int i = 0; i < ((pixelStride == 1) ? halfHeight : halfHeight - 1); i++) {
            if (pixelStride == 1) {
                for (int j = 0; j < vOffset; j++) {
                    frame.bytes[offset++] = planeV.get();
                    frame.bytes[offset++] = planeU.get();
                }
                if (i < halfHeight - 1) {
                    ((Buffer) planeU).position(planeU.position() + uvRowPadding);
                    ((Buffer) planeV).position(planeV.position() + uvRowPadding);
                }
            } else {
                planeV.get(frame.bytes, offset, vOffset);
                ((Buffer) planeV).position(planeV.position() + yRowPadding);
                offset += vOffset;
            }
        }

        if (pixelStride != 1) {
            // The last chroma row is copied one byte short, because with pixel stride 2 the V
            // buffer ends on its final V sample.
            planeV.get(frame.bytes, offset, vOffset - pixelStride + 1);
        }

        return frame;
    }

    /**
     * Resolve the animation JSON filename for the given key.
     */
    public static String getAnimationFileName(String key) {
        return "animation_" + key + ".json";
    }
}
