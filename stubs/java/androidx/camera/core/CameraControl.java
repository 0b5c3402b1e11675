// Stand-in for CameraX's androidx.camera.core.CameraControl (CameraX is not served): the torch
// of a camera device, kept as a state.
package androidx.camera.core;

public final class CameraControl {
    private volatile boolean torchOn;

    /**
     * CameraX returns a ListenableFuture here; this stub returns nothing.
     */
    public void enableTorch(boolean torch) {
        torchOn = torch;
    }

    /**
     * The torch state (the real library reports it through CameraInfo).
     */
    public boolean isTorchOn() {
        return torchOn;
    }
}
