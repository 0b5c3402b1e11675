// Stand-in for CameraX's androidx.camera.core.UseCase (CameraX is not served): a use case knows
// the camera it is bound to, or null.
package androidx.camera.core;

public abstract class UseCase {
    private volatile Camera camera;

    public Camera getCamera() {
        return camera;
    }

    /**
     * Called by the camera provider when it binds (camera) or unbinds (null) this use case.
     */
    public void attach(Camera camera) {
        this.camera = camera;
    }
}
