// Stand-in helper for CameraX (not served; no such class in the real library): the camera
// stand-in is a device that takes its frames from a test or an example as NV21 bytes. This class
// lays such a frame out as a YUV_420_888 image the way camera drivers do: a Y plane with pixel
// stride 1, and U and V planes with pixel stride 2 that view one interleaved VU block.
package androidx.camera.core;

import android.graphics.ImageFormat;
import android.media.Image;

import java.nio.ByteBuffer;

public final class Nv21ImageProxy implements ImageProxy {
    private final byte[] nv21;
    private final int width;
    private final int height;
    private final ImageInfo info;
    private final Image image;
    private boolean closed;

    public Nv21ImageProxy(byte[] nv21, int width, int height, final int rotationDegrees, final long timestamp) {
        if (nv21.length < width * height * 3 / 2) {
            throw new IllegalArgumentException("NV21 data too short for " + width + "x" + height);
        }
        this.nv21 = nv21;
        this.width = width;
        this.height = height;
        this.info = new ImageInfo() {
            @Override
            public int getRotationDegrees() {
                return rotationDegrees;
            }

            @Override
            public long getTimestamp() {
                return timestamp;
            }
        };
        final Image.Plane[] planes = {
                plane(0, width * height, width, 1),
                // U starts one byte into the VU block, V at its start; both step by 2.
                plane(width * height + 1, width * height / 2 - 1, width, 2),
                plane(width * height, width * height / 2 - 1, width, 2)};
        this.image = new Image() {
            @Override
            public int getFormat() {
                return ImageFormat.YUV_420_888;
            }

            @Override
            public int getWidth() {
                return Nv21ImageProxy.this.width;
            }

            @Override
            public int getHeight() {
                return Nv21ImageProxy.this.height;
            }

            @Override
            public long getTimestamp() {
                return timestamp;
            }

            @Override
            public int getTransform() {
                return 0;
            }

            @Override
            public int getScalingMode() {
                return 0;
            }

            @Override
            public Image.Plane[] getPlanes() {
                return planes;
            }

            @Override
            public void close() {
                Nv21ImageProxy.this.close();
            }
        };
    }

    private Image.Plane plane(final int offset, final int length, final int rowStride, final int pixelStride) {
        return new Image.Plane() {
            @Override
            public int getRowStride() {
                return rowStride;
            }

            @Override
            public int getPixelStride() {
                return pixelStride;
            }

            @Override
            public ByteBuffer getBuffer() {
                // A fresh read-only view each time, positioned at the start of the plane.
                return ByteBuffer.wrap(nv21, offset, length).slice().asReadOnlyBuffer();
            }
        };
    }

    /**
     * The NV21 bytes of this frame.
     */
    public byte[] getNv21() {
        return nv21;
    }

    @Override
    public synchronized void close() {
        closed = true;
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    @Override
    public int getFormat() {
        return ImageFormat.YUV_420_888;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public PlaneProxy[] getPlanes() {
        Image.Plane[] planes = image.getPlanes();
        PlaneProxy[] proxies = new PlaneProxy[planes.length];
        for (int i = 0; i < planes.length; i++) {
            final Image.Plane p = planes[i];
            proxies[i] = new PlaneProxy() {
                @Override
                public int getRowStride() {
                    return p.getRowStride();
                }

                @Override
                public int getPixelStride() {
                    return p.getPixelStride();
                }

                @Override
                public ByteBuffer getBuffer() {
                    return p.getBuffer();
                }
            };
        }
        return proxies;
    }

    @Override
    public ImageInfo getImageInfo() {
        return info;
    }

    @Override
    public Image getImage() {
        return image;
    }
}
