// Stand-in for CameraX's androidx.camera.core.Camera (CameraX is not served). A camera is a
// device, so this one shows what it is given: deliverFrame hands one NV21 frame from a test or an
// example to every use case bound to it (the preview, the analyzer), and the still capture takes
// the newest frame.
package androidx.camera.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * CameraX declares Camera as an interface that the library implements. This stub is a final class
 * built directly from a selector.
 */
public final class Camera {
    private final CameraSelector selector;
    private final CameraControl control = new CameraControl();
    private final List<UseCase> useCases = new CopyOnWriteArrayList<>();
    private volatile Nv21ImageProxy latestFrame;
    private volatile boolean open = true;

    public Camera(CameraSelector selector) {
        this.selector = selector;
    }

    public CameraSelector getCameraSelector() {
        return selector;
    }

    public CameraControl getCameraControl() {
        return control;
    }

    public void add(UseCase useCase) {
        useCases.add(useCase);
        useCase.attach(this);
    }

    public void remove(UseCase useCase) {
        useCases.remove(useCase);
        useCase.attach(null);
    }

    public List<UseCase> getUseCases() {
        return useCases;
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Closes the device: every use case is detached and no further frame is delivered.
     */
    public void close() {
        open = false;
        for (UseCase useCase : useCases) {
            remove(useCase);
        }
        control.enableTorch(false);
    }

    /**
     * The newest frame the device delivered, or null before the first one.
     */
    public Nv21ImageProxy getLatestFrame() {
        return latestFrame;
    }

    /**
     * One frame of the sensor, as NV21 bytes of width x height, with the clockwise rotation that
     * turns it upright.
     */
    public void deliverFrame(byte[] nv21, int width, int height, int rotationDegrees) {
        if (!open) {
            return;
        }
        long timestamp = System.nanoTime();
        latestFrame = new Nv21ImageProxy(nv21, width, height, rotationDegrees, timestamp);
        for (UseCase useCase : useCases) {
            // Each consumer gets its own proxy, since each one closes what it is given.
            if (useCase instanceof Preview) {
                ((Preview) useCase).deliver(new Nv21ImageProxy(nv21, width, height, rotationDegrees, timestamp));
            } else if (useCase instanceof ImageAnalysis) {
                ((ImageAnalysis) useCase).deliver(new Nv21ImageProxy(nv21, width, height, rotationDegrees, timestamp));
            }
        }
    }
}
