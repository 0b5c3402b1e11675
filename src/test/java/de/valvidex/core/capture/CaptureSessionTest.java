/*
 * Before each test, the SDK is initialized with every URL routed to local endpoints and
 * IDnowActivity is created. A START_DOCUMENT_COMPONENT result is then posted to the activity's
 * handler, which moves the screen to SHOW_DOCUMENT_INSTRUCTION. Frames are pushed through
 * ProcessCameraProvider.deliverFrame and checked where they land: the DataCenter for the stream
 * and SessionConfigHolder for stills. The last two tests skip the activity and pass hand-built
 * YUV_420_888 Images to ImageUtils.imageToYuvFrame, comparing its output with the expected NV21
 * bytes.
 */
package de.valvidex.core.capture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.ImageFormat;
import android.media.Image;
import android.os.Looper;
import android.os.Message;
import androidx.camera.lifecycle.ProcessCameraProvider;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.additionalDocument.StartDocumentComponentResponse;
import de.valvidex.core.IDnowConfig;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.IDnowSDK;
import de.valvidex.core.data.DataCenter;
import de.valvidex.core.data.Frame;
import de.valvidex.core.data.ServiceType;
import de.valvidex.core.dto.HandlerResult;
import de.valvidex.core.dto.SessionConfigHolder;
import de.valvidex.core.network.ServerEnvironment;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.main.DocumentCaptureFragment2;
import de.valvidex.core.util.ImageUtils;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The camera of the ident screen as the server's SHOW_DOCUMENT_INSTRUCTION starts it: the back
 * camera with the frame stream and still capture.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureSessionTest {
    /**
     * These are the sensor frame dimensions before rotation.
     */
    private static final int WIDTH = 640, HEIGHT = 480;

    private ActivityController<IDnowActivity> controller;
    private IDnowActivity activity;

    @Before
    public void startDocumentInstruction() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IDnowConfig config = IDnowConfig.Builder.getInstance().withLanguage("en").build();
        // The pattern .* sends every request to the given local endpoints.
        config.interceptors.add(new ServerEnvironment(Pattern.compile(".*"),
                "http://127.0.0.1:1/", "http://127.0.0.1:1/", "ws://127.0.0.1:1/"));
        IDnowOrchestrator.getInstance().cleanup(); // no socket or dispatcher left from an earlier test
        IDnowSDK.getInstance().initialize(host, config);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        controller = Robolectric.buildActivity(IDnowActivity.class).setup();
        activity = controller.get();
        // the server's answer to the document component's start names the document and moves on
        activity.messageHandler.sendMessage(Message.obtain(activity.messageHandler, 1,
                new HandlerResult<>(SessionState.START_DOCUMENT_COMPONENT, new StartDocumentComponentResponse(1, "1",
                        null, new StartDocumentComponentResponse.Data("idCard", null),
                        SessionState.SHOW_DOCUMENT_INSTRUCTION))));
        // Idling runs the posted message, so each test starts in SHOW_DOCUMENT_INSTRUCTION.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void finishActivity() {
        // Drives the activity through the rest of its lifecycle so its teardown runs after each
        // test.
        controller.pause().stop().destroy();
    }

    /** A sensor frame turned 90 degrees, with only its first luma byte set. */
    private void deliverFrame() {
        // NV21 holds WIDTH*HEIGHT luma bytes plus half as many interleaved chroma bytes:
        // 640*480*3/2 = 460800.
        byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
        nv21[0] = 7;
        ProcessCameraProvider.getInstance(activity).deliverFrame(nv21, WIDTH, HEIGHT, 90);
    }

    @Test
    public void streamFrameGoesUprightIntoTheDataCenter() throws Exception {
        DataCenter dataCenter = IDnowOrchestrator.getInstance().sessionData;
        CountDownLatch imageService = new CountDownLatch(1);
        // The frame may be handled on another thread, so the test waits on a latch and fails after
        // five seconds.
        dataCenter.addListener(ServiceType.IMAGE_SERVICE, imageService::countDown);

        deliverFrame();

        assertTrue("the image service heard of no frame", imageService.await(5, TimeUnit.SECONDS));
        Frame frame = dataCenter.takeLatestFrame(false);
        // Turned 90 degrees, the 640x480 sensor frame becomes 480 wide and 640 high, so the
        // upright top row ends at index 479, where the set byte must land.
        assertEquals(HEIGHT, frame.width);
        assertEquals(WIDTH, frame.height);
        // a quarter turn clockwise puts the sensor's top left pixel at the upright top right
        assertEquals(7, frame.data[HEIGHT - 1]);
    }

    @Test
    public void stillPictureIsKeptForItsStateAndReachesTheIdentScreen() {
        // A frame is delivered first so the camera has produced one by the time the picture is
        // taken.
        deliverFrame();

        // what the document capture button does
        activity.takePicture();
        // Idling runs the capture work posted to the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // Stills are kept per session state, here under SHOW_DOCUMENT_INSTRUCTION, the state
        // entered before the test.
        Frame still = SessionConfigHolder.getInstance().capturedFrames.get(SessionState.SHOW_DOCUMENT_INSTRUCTION);
        assertNotNull("no still kept for the state", still);
        // The same still object is also stored as lastFrame.
        assertSame(still, SessionConfigHolder.getInstance().lastFrame);
        // the ident screen's capture callback returns the capture screen to its first step
        DocumentCaptureFragment2 capture = DocumentCaptureFragment2.findIn(activity);
        assertEquals(1, capture.getArguments().getInt("fragment_type"));
    }

    /** A 4x4 YUV_420_888 image of the given Y, U and V plane bytes, row strides and chroma pixel stride. */
    private static Image image(byte[][] bytes, int[] rowStrides, int pixelStride) {
        Image.Plane[] planes = new Image.Plane[3];
        for (int n = 0; n < 3; n++) {
            final int plane = n;
            // The Y plane always has pixel stride 1, while U and V use pixelStride: 2 for
            // interleaved chroma and 1 for separate planes. Each getBuffer call wraps the array
            // afresh, starting at position 0.
            planes[n] = new Image.Plane() {
                @Override public int getRowStride() { return rowStrides[plane]; }
                @Override public int getPixelStride() { return plane == 0 ? 1 : pixelStride; }
                @Override public ByteBuffer getBuffer() { return ByteBuffer.wrap(bytes[plane]); }
            };
        }
        return new Image() {
            @Override public int getFormat() { return ImageFormat.YUV_420_888; }
            @Override public int getWidth() { return 4; }
            @Override public int getHeight() { return 4; }
            @Override public long getTimestamp() { return 0; }
            @Override public int getTransform() { return 0; }
            @Override public int getScalingMode() { return 0; }
            @Override public Image.Plane[] getPlanes() { return planes; }
            @Override public void close() { }
        };
    }

    /**
     * This is the 4x4 luma expected once row padding is dropped: 16 bytes, row by row.
     */
    private static final byte[] LUMA = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};

    @Test
    public void paddedInterleavedImageKeepsItsLastLumaRowAndSize() {
        // rows padded to 6 bytes but the last; the V plane views V0 U0 V1 U1 (pad) V2 U2 V3
        byte[] y = {1, 2, 3, 4, 0, 0, 5, 6, 7, 8, 0, 0, 9, 10, 11, 12, 0, 0, 13, 14, 15, 16};
        // V and U are the same interleaved bytes offset by one. Taking every second byte of each
        // row, V reads 20, 21, 22, 23 and U reads 30, 31, 32, 33.
        byte[] v = {20, 30, 21, 31, 0, 0, 22, 32, 23};
        byte[] u = {30, 21, 31, 0, 0, 22, 32, 23, 33};
        // Luma rows take 6 bytes, except the last, which takes only 4 (3*6+4 = 22). The conversion
        // must therefore copy 4 bytes per row rather than a whole stride.
        FrameCapture.FrameBuffer frame = ImageUtils.imageToYuvFrame(image(new byte[][]{y, u, v}, new int[]{6, 6, 6}, 2));

        assertEquals(4, frame.width);
        assertEquals(4, frame.height);
        assertEquals(16, frame.length);
        // The V plane ends at V3, so 16 luma bytes plus 7 interleaved chroma bytes are compared,
        // 23 in all; U3 lies outside that buffer.
        byte[] nv21 = Arrays.copyOf(LUMA, 23);
        System.arraycopy(new byte[]{20, 30, 21, 31, 22, 32, 23}, 0, nv21, 16, 7);
        assertArrayEquals(nv21, Arrays.copyOf(frame.bytes, 23));
    }

    @Test
    public void planarImageGivesOneVuPairPerChromaSample() {
        // chroma rows of two samples padded to 3 bytes but the last
        byte[] y = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
        // Chroma rows have stride 3 with one pad byte, so U holds 30 31 / 32 33 and V holds 20 21
        // / 22 23.
        byte[] u = {30, 31, 0, 32, 33};
        byte[] v = {20, 21, 0, 22, 23};
        // With pixel stride 1 the planes are separate, so the converter interleaves them itself,
        // putting V before U in NV21 order.
        FrameCapture.FrameBuffer frame = ImageUtils.imageToYuvFrame(image(new byte[][]{y, u, v}, new int[]{4, 3, 3}, 1));

        byte[] nv21 = Arrays.copyOf(LUMA, 24);
        System.arraycopy(new byte[]{20, 30, 21, 31, 22, 32, 23, 33}, 0, nv21, 16, 8);
        // The whole output is compared: 16 luma bytes plus 8 chroma bytes, 4*4*3/2 = 24.
        assertArrayEquals(nv21, frame.bytes);
    }
}
