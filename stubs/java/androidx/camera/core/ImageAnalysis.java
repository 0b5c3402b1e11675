// Stand-in for CameraX's androidx.camera.core.ImageAnalysis (CameraX is not served). Frames the
// camera delivers go to the analyzer on its executor. With STRATEGY_KEEP_ONLY_LATEST, as in
// CameraX, a frame that arrives while the analyzer still holds the previous image is dropped.
package androidx.camera.core;

import android.util.Size;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public final class ImageAnalysis extends UseCase {
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;

    private final Size targetResolution;
    private Executor executor;
    private Analyzer analyzer;
    private ImageProxy pending;

    private ImageAnalysis(Size targetResolution) {
        this.targetResolution = targetResolution;
    }

    public Size getTargetResolution() {
        return targetResolution;
    }

    public synchronized void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    public synchronized void clearAnalyzer() {
        this.executor = null;
        this.analyzer = null;
    }

    void deliver(final ImageProxy image) {
        final Executor target;
        final Analyzer current;
        synchronized (this) {
            target = executor;
            current = analyzer;
            if (current == null || (pending instanceof Nv21ImageProxy && !((Nv21ImageProxy) pending).isClosed())) {
                image.close();
                return;
            }
            pending = image;
        }
        try {
            target.execute(new Runnable() {
                @Override
                public void run() {
                    current.analyze(image);
                }
            });
        } catch (RejectedExecutionException e) {
            // The analyzer's executor was shut down while the frame came in.
            image.close();
        }
    }

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    public static final class Builder {
        private Size targetResolution;

        public Builder setTargetResolution(Size resolution) {
            this.targetResolution = resolution;
            return this;
        }

        /**
         * The strategy is ignored: frames are always dropped while the analyzer holds an image,
         * whereas CameraX under STRATEGY_BLOCK_PRODUCER holds the producer back instead.
         */
        public Builder setBackpressureStrategy(int strategy) {
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis(targetResolution);
        }
    }
}
