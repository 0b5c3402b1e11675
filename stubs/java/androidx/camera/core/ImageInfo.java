// Stand-in for CameraX's androidx.camera.core.ImageInfo (CameraX is not served): the metadata of
// one camera image.
package androidx.camera.core;

public interface ImageInfo {
    int getRotationDegrees();

    long getTimestamp();
}
