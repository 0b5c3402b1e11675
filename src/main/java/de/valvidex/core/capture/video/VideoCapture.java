/*
 * Scans the device's cameras in the order CameraManager lists them and keeps the id of the first
 * one whose MediaRecorder output sizes include one of at least MIN_RECORDING_PIXELS pixels. All
 * the work happens in the constructor, and afterwards camera is only read.
 */
package de.valvidex.core.capture.video;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaRecorder;
import android.util.Size;

/**
 * Looks for a camera that can record video of at least the minimum resolution. camera is its id,
 * or null when the device has none.
 */
public final class VideoCapture {
    /**
     * The smallest recording size accepted, in pixels (1280 x 720).
     */
    static final int MIN_RECORDING_PIXELS = 1280 * 720;

    public String camera;

    public VideoCapture(Activity activity) {
        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        if (manager == null) {
            return;
        }
        try {
            for (String id : manager.getCameraIdList()) {
                StreamConfigurationMap map = manager.getCameraCharacteristics(id)
                        .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                // A camera without a configuration map, or without any sizes for MediaRecorder, is
                // skipped rather than ending the search.
                Size[] sizes = map == null ? null : map.getOutputSizes(MediaRecorder.class);
                if (sizes == null) {
                    continue;
                }
                for (Size size : sizes) {
                    // Compares area, not each side: 1920 x 1080 = 2073600 passes, and so would
                    // 1080 x 1920; 1280 x 720 = 921600 passes exactly; 960 x 720 = 691200 does
                    // not.
                    if (size.getWidth() * size.getHeight() >= MIN_RECORDING_PIXELS) {
                        camera = id;
                        // Returning here leaves both loops, so the first qualifying camera wins
                        // and a later one never replaces it.
                        return;
                    }
                }
            }
        } catch (CameraAccessException | RuntimeException ignored) {
            // No usable camera: camera stays null.
        }
    }
}
