package de.valvidex.core.data;

/**
 * Frame class represents the single frame which is
 * being moved in IDNow SDK, it includes the timestamps and
 * image data.
 * A frame has a width, a height, a pixel format and
 * its image bytes. Additional information
 * like rotation and timestamp can be added.
 */

public class Frame
{
    /**
     * The data is being transmitted as byte array
     */
    public byte[] data;
    /**
     * Indicates the width of a frame as a number of pixels.
     */
    public int width;
    /**
     * Indicates the height of a frame as a number of pixels.
     */
    public int height;
    /**
     * Indicates a PixelFormat format of a frame.
     */
    private PixelFormat format;
    /**
     * Indicates the rotation of a frame as an int value.
     */
    public int rotation;
    /**
     * Indicates a time to create a Frame.
     */
    public long timestamp;

    /**
     * This method produces a Frame instance with provided values
     * and the current time as timestamp.
     *
     * @param data A byte array as a parameter to set the data array.
     * @param width An integer as a width value.
     * @param height An integer as a heigth value.
     * @param format A pixel format specification.
     * @param rotation  An integer as a value specification.
     */
    public Frame(byte[] data, int width, int height, PixelFormat format, int rotation)
    {
        // The timestamp is the creation time in milliseconds. Frames made in the same millisecond
        // share an id, and FrameRing lookups then return the first one.
        this.data = data;
        this.width = width;
        this.height = height;
        this.format = format;
        this.rotation = rotation;
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * This method creates a Frame object with a given timestamp
     * and no rotation.
     *
     * @param image A byte array with the image data.
     * @param width An integer as a width value.
     * @param height An integer as height value.
     * @param format A pixel format specification.
     * @param timestamp A timestamp in a long format.
     */
    public Frame(byte[] image, int width, int height, PixelFormat format, long timestamp)
    {
        // The last argument must be a long to pick this constructor; an int argument selects the
        // rotation constructor instead. The timestamp given here is what FrameRing uses as the
        // frame id.
        this.data = image;
        this.width = width;
        this.height = height;
        this.format = format;
        this.rotation = 0;
        this.timestamp = timestamp;
    }

    /**
     * This enumeration specifies the pixel format of a frame.
     */
    public enum PixelFormat
    {
        /**
         * Format of the bytes in data, which decides how width and height relate to its length.
         */
        RGB, RGBA, YV12, NV21, GRAYSCALE
    }
}
