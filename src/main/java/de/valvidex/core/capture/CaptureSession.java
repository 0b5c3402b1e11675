package de.valvidex.core.capture;

import android.app.Activity;

import androidx.camera.view.PreviewView;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.data.DataCenter;
import de.valvidex.core.data.Frame;
import de.valvidex.core.data.ImageOps;
import de.valvidex.core.data.SecurityFrameListener;
import de.valvidex.core.data.ServiceType;
import de.valvidex.core.dto.SessionConfigHolder;

/**
 * The camera session of the ident screen. Stream frames go into the DataCenter: the color frame
 * into the primary ring, the grayscale one into the secondary ring, then the image and plane
 * listeners are told; while the security feature is recorded they go to the security listener as
 * a pair instead. A still picture is kept for the state it was taken in, and the listener hears
 * onStillCaptured when it is stored, onStillCaptureFailed when it failed.
 */
public final class CaptureSession implements FrameCapture.FrameListener {
    /**
     * Told about still captures.
     */
    public interface CaptureListener {
        /**
         * A still picture was taken and stored.
         */
        void onStillCaptured();

        /**
         * Taking a still picture failed.
         */
        void onStillCaptureFailed();
    }

    public CaptureListener listener;
    public final CaptureDimensions settings = new CaptureDimensions();
    public final CameraCaptureController captureController;
    /**
     * The state a still picture is taken for.
     */
    public SessionState sessionState;

    private final DataCenter dataCenter;
    private final boolean manualCapture;
    private boolean started;
    private boolean stills;
    private boolean recording;
    private volatile boolean active;
    private volatile boolean busy;

    /**
     * With manualCapture, stills can be taken in every mode.
     */
    public CaptureSession(Activity activity, FrameCapture.BitmapRequester requester, PreviewView previewView,
                          DataCenter dataCenter, boolean manualCapture) {
        this.dataCenter = dataCenter;
        this.manualCapture = manualCapture;
        this.captureController = new CameraCaptureController(activity, previewView,
                new FrameCapture(this, settings), new FrameCapture(new StillListener(), settings), requester);
    }

    /**
     * True when the camera is off or runs another camera (mode), or another still or recording
     * setting.
     */
    public boolean isModeChanged(int mode, boolean stills, boolean recording) {
        return !started || settings.mode != mode || this.stills != stills || this.recording != recording;
    }

    /**
     * Starts the camera of settings.mode (0 the front camera, else the back one).
     */
    public void start(boolean stills, boolean recording) {
        this.stills = stills;
        this.recording = recording;
        captureController.setListener(listener);
        captureController.bind(settings.mode == 0, stills || manualCapture, recording);
        started = true;
        active = true;
    }

    /**
     * Runs the back camera for documents, restarting it only when something changed.
     */
    public void setMode(boolean stills, boolean recording) {
        if (isModeChanged(1, stills, recording)) {
            settings.mode = 1;
            start(stills, recording);
        }
    }

    /**
     * Stops the stream; the preview stays.
     */
    public void pause() {
        active = false;
        captureController.pauseCapture();
    }

    /**
     * Switches the torch off and frees the camera. The next start binds it again.
     */
    public void stop() {
        active = false;
        started = false;
        captureController.release();
    }

    @Override
    public void onFrames(Frame color, Frame greyscale) {
        busy = true;
        try {
            if (recording) {
                SecurityFrameListener security = dataCenter.securityListener;
                if (security != null) {
                    security.onSecurityFrameAvailable(color, greyscale);
                }
                return;
            }
            synchronized (dataCenter.ringLock) {
                dataCenter.primaryRing.push(color);
            }
            synchronized (dataCenter.secondaryLock) {
                dataCenter.secondaryRing.push(greyscale);
            }
            dataCenter.notifyListeners(ServiceType.IMAGE_SERVICE);
            dataCenter.notifyListeners(ServiceType.PLANE_SERVICE);
        } finally {
            busy = false;
        }
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public boolean isBusy() {
        return busy;
    }

    @Override
    public void onFailure() {
    }

    /**
     * Receives the still pictures, on the main thread.
     */
    final class StillListener implements FrameCapture.FrameListener {
        @Override
        public void onFrames(Frame color, Frame greyscale) {
            SessionConfigHolder holder = SessionConfigHolder.getInstance();
            holder.lastFrame = color;
            if (sessionState != null) {
                holder.capturedFrames.put(sessionState, color);
            }
            // A still of the front camera is the selfie.
            if (settings.mode == 0) {
                ImageOps imageOps = IDnowOrchestrator.getInstance().imageOps;
                holder.frontalFaceImage = imageOps.toBytes(imageOps.createFrame(color.data, color.width, color.height), 100);
            }
            CaptureListener target = captureController.getListener();
            if (target != null) {
                target.onStillCaptured();
            }
        }

        @Override
        public boolean isActive() {
            return true;
        }

        @Override
        public boolean isBusy() {
            return false;
        }

        @Override
        public void onFailure() {
            CaptureListener target = captureController.getListener();
            if (target != null) {
                target.onStillCaptureFailed();
            }
        }
    }
}
