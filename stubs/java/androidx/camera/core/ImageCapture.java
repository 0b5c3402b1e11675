// Stand-in for CameraX's androidx.camera.core.ImageCapture (CameraX is not served). A still
// capture takes the newest frame of the bound camera; without a bound camera, or before its first
// frame, the callback gets an ImageCaptureException.
package androidx.camera.core;

import android.util.Size;

import java.util.concurrent.Executor;

public final class ImageCapture extends UseCase {
    public static final int ERROR_UNKNOWN = 0;
    public static final int ERROR_CAPTURE_FAILED = 2;
    public static final int ERROR_CAMERA_CLOSED = 3;
    public static final int ERROR_INVALID_CAMERA = 4;

    private final Size targetResolution;

    private ImageCapture(Size targetResolution) {
        this.targetResolution = targetResolution;
    }

    public Size getTargetResolution() {
        return targetResolution;
    }

    public void takePicture(Executor executor, final OnImageCapturedCallback callback) {
        final Camera camera = getCamera();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (camera == null) {
                    callback.onError(new ImageCaptureException(ERROR_INVALID_CAMERA,
                            "Not bound to a valid Camera", null));
                    return;
                }
                if (!camera.isOpen()) {
                    callback.onError(new ImageCaptureException(ERROR_CAMERA_CLOSED, "Camera is closed", null));
                    return;
                }
                Nv21ImageProxy latest = camera.getLatestFrame();
                if (latest == null) {
                    callback.onError(new ImageCaptureException(ERROR_CAPTURE_FAILED,
                            "The camera delivered no frame", null));
                    return;
                }
                // CameraX delivers an in-memory capture in JPEG format. This stub delivers a new
                // proxy over the newest frame's NV21 bytes, so the image is YUV_420_888.
                callback.onCaptureSuccess(new Nv21ImageProxy(latest.getNv21(), latest.getWidth(),
                        latest.getHeight(), latest.getImageInfo().getRotationDegrees(),
                        latest.getImageInfo().getTimestamp()));
            }
        });
    }

    public abstract static class OnImageCapturedCallback {
        public void onCaptureSuccess(ImageProxy image) {
        }

        public void onError(ImageCaptureException exception) {
        }
    }

    public static final class Builder {
        private Size targetResolution;

        public Builder setTargetResolution(Size resolution) {
            this.targetResolution = resolution;
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture(targetResolution);
        }
    }
}
