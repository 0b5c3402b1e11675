/*
 * Holds one frame's index, timestamp, size and Quadrilateral source. With the public constructor
 * the index starts at 0, and the full constructor is package-private.
 */
package de.valvidex.core.data;

import de.valvidex.core.util.Quadrilateral;

public final class FrameInfo
{
    public int index = 0;
    public long timestamp;
    public int width;
    public int height;
    public Quadrilateral source;

    public FrameInfo()
    {

    }

    FrameInfo(int index, long timestamp, int width, int height, Quadrilateral source)
    {
        this.index = index;
        this.timestamp = timestamp;
        this.width = width;
        this.height = height;
        this.source = source;
    }
}
