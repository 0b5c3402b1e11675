package de.valvidex.core.capture;

import android.graphics.Bitmap;
import android.media.Image;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;

import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.data.BitmapFrame;
import de.valvidex.core.data.Frame;
import de.valvidex.core.data.ImageOps;
import de.valvidex.core.util.DefaultTimerFactory;
import de.valvidex.core.util.ImageUtils;
import de.valvidex.core.util.Timer;
import de.valvidex.core.util.TimerFactory;

/**
 * Turns CameraX images, or bitmaps on request, into a pair of NV21 and grayscale frames for one
 * FrameListener.
 */
public final class FrameCapture {
    public static final class FrameBuffer {
        /**
         * processImage treats length as the luma plane size and copies that many leading bytes as
         * the grayscale image.
         */
        public byte[] bytes;
        public int length;
        public int width;
        public int height;
    }

    final class ProxyAnalyzer implements ImageAnalysis.Analyzer {
        /**
         * Analyze captured image
         *
         * @param proxy the proxy of image
         */
        @Override
        public final void analyze(ImageProxy proxy) {
            // Frames are dropped while the listener is inactive or busy, so work never queues
            // behind a slow listener.
            if (callback.isActive() && !callback.isBusy()) {
                try {
                    // processImage closes the proxy itself on success, so returning here skips the
                    // close below.
                    processImage(proxy);
                    return;
                } catch (Exception err) {
                    // ignored, the proxy is closed below
                }
            }
            // Reached when a frame is skipped or processing threw; CameraX delivers no further
            // analysis frames until the proxy is closed.
            proxy.close();
        }
    }

    /**
     * Callback providing proxied frame
     */
    public interface FrameListener {
        void onFrames(Frame color, Frame greyscale);

        boolean isActive();

        boolean isBusy();

        void onFailure();
    }

    final class ImageCallback extends ImageCapture.OnImageCapturedCallback {
        /**
         * Process the captured image and pass the frames to the listener
         *
         * @param proxy the proxy of image
         */
        @Override
        public final void onCaptureSuccess(ImageProxy proxy) {
            super.onCaptureSuccess(proxy);
            // Any processing error is reported only through onFailure; the listener does not
            // receive the exception.
            try {
                processImage(proxy);
            } catch (Exception err) {
                callback.onFailure();
            } finally {
                proxy.close();
            }
        }

        @Override
        public final void onError(ImageCaptureException e) {
            super.onError(e);
            callback.onFailure();
        }
    }

    /**
     * Callback providing converted bitmap to allow manual conversion to YUV
     */
    public interface BitmapListener {
        void onBitmap(Bitmap bitmap);
    }

    /**
     * A class to convert Bitmaps to a YUV frame
     */
    final class YuvConverter implements BitmapListener {
        final DefaultTimerFactory timerFactory = new DefaultTimerFactory();
        private final int timeoutMs = 30000, maxFps = 20;
        /**
         * A callback to receive a bitmap request
         */
        final BitmapRequester requester;
        /**
         * The data pre-processor
         */
        private final ImageOps processor;
        /**
         * The frame sender
         */
        Timer worker;

        /**
         * Create instance of YuvConverter
         *
         * @param requester a callback that will receive a bitmap conversion request
         */
        public YuvConverter(BitmapRequester requester) {
            this.requester = requester;
            // The pre-processor is taken from the orchestrator once, at construction.
            processor = IDnowOrchestrator.getInstance().imageOps;
            // Requests a bitmap every 1000 / maxFps ms for timeoutMs.
            worker = timerFactory.createTimer(timeoutMs, 1000 / maxFps, new TimestampCallback()).start();
        }

        /**
         * Process a bitmap and convert it to a YUV frame
         *
         * @param bitmap the bitmap to convert
         */
        @Override
        public final void onBitmap(Bitmap bitmap) {
            // Bitmaps are ignored until processImage has recorded real capture dimensions; -1
            // means unknown.
            if (bitmap != null && dimensions.width != -1 && dimensions.height != -1) {
                int width = dimensions.width;
                int height = dimensions.height;
                // resize as needed
                BitmapFrame scaledFrame = processor.resizeFrame(new BitmapFrame(bitmap), height, width);
                // proceed if valid
                Bitmap inputBitmap = (scaledFrame != null) ? scaledFrame.bitmap : null;
                if (inputBitmap != null) {
                    int w = inputBitmap.getWidth(), h = inputBitmap.getHeight();
                    // One ARGB int per pixel; a 640x480 bitmap gives 307200 ints.
                    int[] pixels = new int[w * h];
                    inputBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
                    // prepare the output buffer
                    byte[] yuv420sp = new byte[w * h * 3 / 2];
                    // NV21 layout: w*h luma bytes, then one interleaved V,U pair per 2x2 block.
                    // For 640x480 that is 307200 luma bytes and 460800 in total.
                    int yStart = 0, uvStart = w * h, pixStart = 0;
                    int[] rgb = new int[3];
                    for (int j = 0; j < h; j++) {
                    	for (int i = 0; i < w; i++, pixStart++) {
                            // get the rgb output
                            rgb[2] = (pixels[pixStart] & 0xff); //blue
                            rgb[1] = (pixels[pixStart] & 0xff00) >> 8; //green
                            // Alpha in the top byte is ignored.
                            rgb[0] = (pixels[pixStart] & 0xff0000) >> 16; //red
                            // the conversion algorithm
                            int y = (66 * rgb[0] + 129 * rgb[1] + 25 * rgb[2] + 128 >> 8) + 16;
                            // Because + binds tighter than >> in Java, the +128 rounding term is
                            // added before the shift. White (255,255,255) gives y 235 and u, v
                            // 128; black gives y 16.
                            int u = (-38 * rgb[0] - 74 * rgb[1] + 112 * rgb[2] + 128 >> 8) + 128;
                            int v = (112 * rgb[0] - 94 * rgb[1] - 18 * rgb[2] + 128 >> 8) + 128;
                            // set the output
                    		yuv420sp[yStart++] = (byte) ((y < 0) ? 0 : ((y > 255) ? 255 : y));
                    		// Chroma is sampled once per 2x2 block. pixStart equals j*w+i, so its
                    		// parity matches even columns when w is even.
                    		if (j % 2 == 0 && pixStart % 2 == 0) {
                    			// NV21 stores V before U.
                    			yuv420sp[uvStart++] = (byte) ((v < 0) ? 0 : ((v > 255) ? 255 : v));
                    			yuv420sp[uvStart++] = (byte) ((u < 0) ? 0 : ((u > 255) ? 255 : u));
                    		}
                        }
                    }
                    // send the converted frame
                    Frame primary = new Frame(yuv420sp, height, width, Frame.PixelFormat.NV21, 0);
                    // Both frames share the same byte array, so a change made through one is seen
                    // through the other.
                    Frame secondary = new Frame(yuv420sp, height, width, Frame.PixelFormat.NV21, 0);
                    callback.onFrames(primary, secondary);
                }
            }
        }

        /**
         * A callback to wait for a timestamp delay and then request a frame snapshot
         */
        final class TimestampCallback implements TimerFactory.TimerListener {
            /**
             * Send a request for bitmap conversion
             *
             * @param millisUntilFinished ignored
             */
            @Override
            public final void onTick(long millisUntilFinished) {
                // skip if not yet set
                if (requester == null) return;
                // A bitmap is requested only once both dimensions are known; earlier ticks do
                // nothing.
                int width = dimensions.width;
                if (width != -1) {
                    int height = dimensions.height;
                    if (height != -1) {
                        // make the call
                        requester.request(YuvConverter.this, height, width);
                    }
                }
            }

            @Override
            public final void onFinish() {
                // release the worker handle
                worker = null;
            }
        }
    }

    /**
     * A class to handle requests for bitmap conversion
     */
    public interface BitmapRequester {
    	/**
    	 * Note the argument order: height before width.
    	 */
    	void request(BitmapListener sender, int height, int width);
    }

    /**
     * The listener receiving the frames
     */
    final FrameListener callback;
    /**
     * The capture dimension
     */
    final CaptureDimensions dimensions;

    /**
     * Initialize YUV NV21 frame capture
     *
     * @param callback the frame listener callback
     */
    public FrameCapture(FrameListener callback, CaptureDimensions dimensions) {
        this.callback = callback;
        this.dimensions = dimensions;
    }

    /**
     * Convert the image of the proxy to NV21 and grayscale frames, rotated upright, and pass them to the listener
     *
     * @param proxy the proxy of image, closed at the end
     */
    private void processImage(ImageProxy proxy) {
        Image image = proxy.getImage();
        if (image != null) {
            int width = image.getWidth();
            int height = image.getHeight();
            // The first frame fixes the dimensions; later frames of a different size leave them
            // unchanged.
            if (dimensions.width == -1 || dimensions.height == -1) {
                dimensions.width = width;
                dimensions.height = height;
            }
            FrameBuffer data = ImageUtils.imageToYuvFrame(image);
            byte[] yuv = data.bytes;
            // CameraX reports clockwise degrees: 0, 90, 180 or 270.
            int rotation = proxy.getImageInfo().getRotationDegrees();
            if (rotation != 0) {
                if (rotation % 90 != 0 || rotation < 0 || rotation > 270) {
                    throw new IllegalArgumentException("0 <= rotation < 360, rotation % 90 == 0");
                }
                byte[] rotated = new byte[yuv.length];
                int frameSize = width * height;
                // 90 degrees gives swap and flipX, 180 gives flipX and flipY, 270 gives swap and
                // flipY.
                boolean swap = rotation % 180 != 0;
                boolean flipX = rotation % 270 != 0;
                boolean flipY = rotation >= 180;
                for (int j = 0; j < height; j++) {
                    for (int i = 0; i < width; i++) {
                        int yIn = j * width + i;
                        // Offset of the chroma pair for this pixel's 2x2 block. i & ~1 rounds down
                        // to even, so at 640 wide, i=5 and j=3 give frameSize + 640 + 4.
                        int uIn = frameSize + (j >> 1) * width + (i & ~1);
                        int vIn = uIn + 1;
                        // For 90 and 270 degrees the output is height pixels wide.
                        int wOut = swap ? height : width;
                        int hOut = swap ? width : height;
                        int iOut = swap ? j : i;
                        int jOut = swap ? i : j;
                        if (flipX) {
                            iOut = wOut - iOut - 1;
                        }
                        if (flipY) {
                            jOut = hOut - jOut - 1;
                        }
                        // Each output chroma pair is written once for each of its four pixels,
                        // always with the same source pair.
                        int uOut = frameSize + (jOut >> 1) * wOut + (iOut & ~1);
                        int vOut = uOut + 1;
                        rotated[jOut * wOut + iOut] = (byte) (yuv[yIn] & 0xff);
                        rotated[uOut] = (byte) (yuv[uIn] & 0xff);
                        rotated[vOut] = (byte) (yuv[vIn] & 0xff);
                    }
                }
                yuv = rotated;
            }
            // the luminance plane is the grayscale image
            byte[] gray = new byte[data.length];
            System.arraycopy(yuv, 0, gray, 0, data.length);
            // Upright size: a quarter turn swaps the sensor's width and height.
            int frameWidth = rotation % 180 == 0 ? width : height;
            int frameHeight = rotation % 180 == 0 ? height : width;
            Frame color = new Frame(yuv, frameWidth, frameHeight, Frame.PixelFormat.NV21, 0);
            // The grayscale frame reuses the color frame's timestamp, so the listener can pair
            // them.
            Frame greyscale = new Frame(gray, frameWidth, frameHeight, Frame.PixelFormat.GRAYSCALE, color.timestamp);
            callback.onFrames(color, greyscale);
        }
        // Closes the proxy on a normal return, with or without an image; if an exception is
        // thrown, the caller must close it.
        proxy.close();
    }

    /**
     * Create new analyzer
     *
     * @return new instance of ProxyAnalyzer
     */
    public final ProxyAnalyzer createAnalyzer() {
        return new ProxyAnalyzer();
    }
}
