// Stand-in for CameraX's androidx.camera.lifecycle.ProcessCameraProvider (CameraX is not served).
// One provider per process binds use cases to one camera per lens facing. The stand-in hands the
// provider out directly rather than through a future. A camera is a device: a test or an example
// gives it its frames through getCamera(...).deliverFrame or deliverFrame here.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

public final class ProcessCameraProvider {
    private static final ProcessCameraProvider instance = new ProcessCameraProvider();

    private Camera camera;
    private LifecycleOwner owner;

    private ProcessCameraProvider() {
    }

    public static ProcessCameraProvider getInstance(Context context) {
        return instance;
    }

    /**
     * Binds the use cases to the camera of the selector. Binding to another lens closes the camera
     * in use first, as only one camera is open at a time.
     */
    public synchronized Camera bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector selector,
                                               UseCase... useCases) {
        if (lifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            throw new IllegalArgumentException("Trying to create use case group with destroyed lifecycle.");
        }
        // Selectors are compared by reference, so an equal selector built anew closes and reopens
        // the camera; CameraX resolves each selector to a device camera instead.
        if (camera != null && camera.getCameraSelector() != selector) {
            unbindAll();
        }
        if (camera == null) {
            camera = new Camera(selector);
        }
        // Only the latest owner is kept, and its lifecycle is not observed, so destroying it
        // unbinds nothing here, unlike CameraX. Its state is read only on bind and on each frame.
        owner = lifecycleOwner;
        for (UseCase useCase : useCases) {
            if (useCase.getCamera() != null && useCase.getCamera() != camera) {
                throw new IllegalStateException("Use case already bound to a different camera.");
            }
            if (useCase.getCamera() == null) {
                camera.add(useCase);
            }
        }
        return camera;
    }

    public synchronized void unbind(UseCase... useCases) {
        if (camera == null) {
            return;
        }
        for (UseCase useCase : useCases) {
            if (useCase.getCamera() == camera) {
                camera.remove(useCase);
            }
        }
        if (camera.getUseCases().isEmpty()) {
            unbindAll();
        }
    }

    public synchronized void unbindAll() {
        if (camera != null) {
            camera.close();
        }
        camera = null;
        owner = null;
    }

    public synchronized boolean isBound(UseCase useCase) {
        return camera != null && useCase.getCamera() == camera;
    }

    /**
     * The open camera, or null when nothing is bound.
     */
    public synchronized Camera getCamera() {
        return camera;
    }

    /**
     * Hands one frame to the open camera, as long as its lifecycle owner is started, like CameraX
     * which streams only then.
     */
    public void deliverFrame(byte[] nv21, int width, int height, int rotationDegrees) {
        Camera current;
        synchronized (this) {
            if (camera == null || owner == null
                    || !owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                return;
            }
            current = camera;
        }
        current.deliverFrame(nv21, width, height, rotationDegrees);
    }
}
