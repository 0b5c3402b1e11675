/*
 * Final bundle of YUV bytes with a width and height, used as input to YuvConverter.
 */
package de.valvidex.core.data.easyrs;

public final class YuvFrame
{
    public final byte[] data;
    public final int width;
    public final int height;

    public YuvFrame(byte[] data, int width, int height)
    {
        this.data = data;
        this.width = width;
        this.height = height;
    }
}
