// Stand-in for CameraX's androidx.camera.view.PreviewView (CameraX is not served). It shows the
// newest frame of the preview it is the surface provider of in an ImageView child, and
// getBitmap returns that frame as an upright ARGB bitmap.
package androidx.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.camera.core.ImageProxy;
import androidx.camera.core.Nv21ImageProxy;
import androidx.camera.core.Preview;

public class PreviewView extends FrameLayout {
    private volatile Bitmap frame;
    private ImageView surface;

    private final Preview.SurfaceProvider surfaceProvider = new Preview.SurfaceProvider() {
        @Override
        public void onFrame(ImageProxy image) {
            try {
                if (image instanceof Nv21ImageProxy) {
                    frame = toBitmap(((Nv21ImageProxy) image).getNv21(), image.getWidth(), image.getHeight(),
                            image.getImageInfo().getRotationDegrees());
                    post(new Runnable() {
                        @Override
                        public void run() {
                            show();
                        }
                    });
                }
            } finally {
                image.close();
            }
        }
    };

    public PreviewView(Context context) {
        super(context);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        return surfaceProvider;
    }

    /**
     * The frame shown, or null before the first one.
     */
    public Bitmap getBitmap() {
        // This is the whole upright frame at camera resolution, not cropped or scaled to this
        // view, whereas CameraX's PreviewView returns the content as displayed, at the view's
        // size.
        Bitmap current = frame;
        return current == null ? null : current.copy(Bitmap.Config.ARGB_8888, false);
    }

    private void show() {
        if (surface == null) {
            surface = new ImageView(getContext());
            surface.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        surface.setImageBitmap(frame);
    }

    private static Bitmap toBitmap(byte[] nv21, int width, int height, int rotation) {
        int[] argb = new int[width * height];
        int frameSize = width * height;
        for (int j = 0; j < height; j++) {
            int uvRow = frameSize + (j >> 1) * width;
            for (int i = 0; i < width; i++) {
                int y = Math.max(0, (nv21[j * width + i] & 0xff) - 16);
                int v = (nv21[uvRow + (i & ~1)] & 0xff) - 128;
                int u = (nv21[uvRow + (i & ~1) + 1] & 0xff) - 128;
                int r = clamp((1192 * y + 1634 * v) >> 10);
                int g = clamp((1192 * y - 833 * v - 400 * u) >> 10);
                int b = clamp((1192 * y + 2066 * u) >> 10);
                argb[j * width + i] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        if (rotation == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
