// Stand-in for CameraX's androidx.camera.core.Preview (CameraX is not served). The stand-in's
// surface provider is handed each frame itself rather than a Surface to draw into.
package androidx.camera.core;

public final class Preview extends UseCase {
    private volatile SurfaceProvider surfaceProvider;

    private Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    void deliver(ImageProxy frame) {
        SurfaceProvider provider = surfaceProvider;
        if (provider != null) {
            provider.onFrame(frame);
        } else {
            frame.close();
        }
    }

    public interface SurfaceProvider {
        void onFrame(ImageProxy frame);
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
