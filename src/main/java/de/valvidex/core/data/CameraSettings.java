/*
 * Plain mutable carrier: the five-argument constructor fills the capture geometry, and the fields
 * from frameInfo to documentOptions keep their defaults until assigned later.
 */
package de.valvidex.core.data;

import de.valvidex.ai.websocket.ClassificationResult;
import de.valvidex.ai.websocket.DocumentOption;

import java.util.List;
import java.util.Map;

/**
 * The camera settings a frame was taken with, and what classification found for it.
 */
public final class CameraSettings
{
    public int width;
    public int height;
    public int rotation;
    public Frame.PixelFormat format;
    public int cameraFacing;
    public FrameInfo frameInfo;
    public int requestId;
    public List<ClassificationResult> classifications;
    public double probability;
    public Map<String, DocumentOption> documentOptions;

    /**
     * Leaves every field at its default: zeros for the numbers and null for format and the
     * references.
     */
    public CameraSettings()
    {
    }

    public CameraSettings(int width, int height, int rotation, Frame.PixelFormat format, int cameraFacing)
    {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.format = format;
        this.cameraFacing = cameraFacing;
    }
}
