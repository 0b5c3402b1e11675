package de.valvidex.core.data;

/**
 * Groups a primary and a secondary frame with the camera settings they were taken with.
 */
public final class FramePair
{

    /**
     * Copy of the camera settings of the device
     */
    public final CameraSettings metadata;
    /**
     * Frames are stored as given, while the metadata is rebuilt field by field into a new object,
     * with the classifications carried over.
     */
    private final Frame primaryFrame;
    private final Frame secondaryFrame;

    /**
     * Construct the new FramePair
     *
     * @param imageMetadata The Image Metadata
     * @param primary The primary frame
     * @param secondary The secondary frame
     */
    public FramePair(CameraSettings imageMetadata, Frame primary, Frame secondary)
    {

        // Copy image metadata to new object
        metadata = new CameraSettings(imageMetadata.width,
                imageMetadata.height,
                imageMetadata.rotation,
                imageMetadata.format,
                imageMetadata.cameraFacing);
        metadata.classifications = imageMetadata.classifications;

        // Assign properties
        primaryFrame = primary;
        secondaryFrame = secondary;
    }
}
