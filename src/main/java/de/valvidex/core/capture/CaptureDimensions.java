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
	// Camera of the session: 0 the front camera for the face, 1 the back camera for documents, -1
	// before the first start
	public int mode = -1;
}
