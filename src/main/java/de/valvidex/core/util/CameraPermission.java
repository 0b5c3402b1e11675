/*
 * Requests and checks the runtime CAMERA permission. A request first logs an analytics event, and
 * its result reaches the activity's permission callback with request code 1.
 */
package de.valvidex.core.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public class CameraPermission {

    static public void requestCameraPermission(Activity activity) {
        Analytics.logEvent("Camera Access Request shown");
        activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
    }

    static public boolean hasCameraPermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }
}
