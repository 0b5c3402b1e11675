package de.valvidex.core.capture;

/**
* Capture dimensions
*/
public final class CaptureDimensions {
	/**
	 * FrameCapture fills width and height from the first camera frame.
	 */
	public int previewHeight, previewWidth;
	// -1 while not yet known
	public int width = -1, height = -1;
}
