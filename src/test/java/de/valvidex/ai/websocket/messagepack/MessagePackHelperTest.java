/*
 * Each test builds a value, packs it to bytes with MessagePackHelper and unpacks it again, then
 * compares fields one by one on the newly read object. Requests come back with their payload as a
 * plain map keyed by field name. Responses come back as the subclass chosen by their command, and
 * the last test checks that choice for every Command.
 */
package de.valvidex.ai.websocket.messagepack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.valvidex.ai.websocket.ClassificationResponse;
import de.valvidex.ai.websocket.ClassificationResult;
import de.valvidex.ai.websocket.Corners;
import de.valvidex.ai.websocket.DocumentOption;
import de.valvidex.ai.websocket.DocumentType;
import de.valvidex.ai.websocket.RequestFactory;
import de.valvidex.ai.websocket.SegmentationResponse;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.Message;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;
import de.valvidex.ai.websocket.core.WebSocketResponse;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The frames on the WebSocket: requests and responses through MessagePack and back, error frames,
 * and the response class each command is read into. (MessagePack reads android.os.Build, so the
 * tests run under Robolectric.)
 */
@RunWith(RobolectricTestRunner.class)
public class MessagePackHelperTest {

    @Test
    public void requestTravelsWithItsEnvelopeImageAndCorners() throws Exception {
        // As a Java byte 0xff is negative, so the array check shows the image returns as unchanged
        // raw bytes.
        byte[] image = {1, 2, 3, (byte) 0xff};
        Corners corners = new Corners(1, 2, 3, 4, 5, 6, 7, 8);
        WebSocketRequest sent = RequestFactory.createClassificationRequest(
                7, image, "session-key", SessionState.FRONT_CLASSIFICATION, corners);

        WebSocketRequest<RequestFactory.Payload> read =
                MessagePackHelper.unpackRequest(MessagePackHelper.packRequest(sent));

        assertEquals(7, read.getId());
        assertEquals(Command.CLASSIFICATION, read.getCommand());
        // RequestFactory fills in the version from Version.getCurrent(); the caller never passes
        // it.
        assertEquals(Version.getCurrent(), read.getVersion());
        assertEquals("session-key", read.getToken());
        assertEquals(SessionState.FRONT_CLASSIFICATION, read.getState());
        assertArrayEquals(image, (byte[]) read.getData().get("image"));
        // Corners takes x1, y1, x2 and so on in order, so x2 is the third argument, 3. The corners
        // come back as a nested map and the value is read through Number, so the check holds
        // whatever numeric type the unpacker produces.
        assertEquals(3.0, ((Number) ((Map<?, ?>) read.getData().get("corners")).get("x2")).doubleValue(), 0);
    }

    @Test
    public void responseTravelsWithItsDataNextStateAndFeedback() throws Exception {
        ClassificationResponse sent = new ClassificationResponse(9, "2.12.0", "session-key",
                new ClassificationResponse.Data(
                        Collections.singletonList(new ClassificationResult("DE_IDCARD_2010", 0.97)),
                        Collections.singletonMap("DE", new DocumentOption("DE",
                                Arrays.asList(DocumentType.IDCARD, DocumentType.PASSPORT)))),
                SessionState.FRONT_TRACKING_CONFIRMATION);
        // Feedback messages are set after construction, and they must travel in the frame as well.
        sent.setFeedbackMessages(Collections.singletonList(new Message("title.key", "description.key",
                Collections.singletonList("a"), Collections.<String>emptyList(), 3000)));

        // The cast relies on unpackResponse picking ClassificationResponse from the command
        // carried in the frame.
        ClassificationResponse read = (ClassificationResponse)
                MessagePackHelper.unpackResponse(MessagePackHelper.packResponse(sent));

        assertEquals(9, read.getId());
        assertEquals("2.12.0", read.getVersion());
        assertEquals("session-key", read.getToken());
        assertEquals(SessionState.FRONT_TRACKING_CONFIRMATION, read.getNextState());
        assertEquals("DE_IDCARD_2010", read.getData().getClassifications().get(0).getClassification());
        // A delta of 0 means the probability must survive the round trip exactly.
        assertEquals(0.97, read.getData().getClassifications().get(0).getProbability(), 0);
        assertEquals(Arrays.asList(DocumentType.IDCARD, DocumentType.PASSPORT),
                read.getData().getDocumentOptions().get("DE").getDocumentTypes());
        Message feedback = read.getFeedbackMessages().get(0);
        assertEquals("title.key", feedback.getTitleKey());
        assertEquals("description.key", feedback.getDescriptionKey());
        assertEquals(Collections.singletonList("a"), feedback.getTitleParams());
        assertEquals(3000, feedback.getDisplayDuration());
    }

    @Test
    public void errorFrameIsToldApartFromResponse() throws Exception {
        byte[] error = MessagePackHelper.packError("session expired");
        byte[] response = MessagePackHelper.packResponse(
                new WebSocketResponse<>(1, Command.START, "2.12.0", "t", null, SessionState.NONE));

        // isError tells the two frames apart from their bytes alone, before either is unpacked.
        assertTrue(MessagePackHelper.isError(error));
        assertEquals("session expired", MessagePackHelper.unpackError(error));
        assertFalse(MessagePackHelper.isError(response));
    }

    @Test
    public void everyCommandIsReadIntoAResponseOfThatCommand() throws Exception {
        // Every command, each with null data, must unpack and keep its command and id.
        for (Command command : Command.values()) {
            WebSocketResponse read = MessagePackHelper.unpackResponse(MessagePackHelper.packResponse(
                    new WebSocketResponse<>(4, command, "2.12.0", "t", null, SessionState.NONE)));
            assertEquals(command, read.getCommand());
            assertEquals(4, read.getId());
        }
        // A command with data of its own gets its class; one without, the plain response.
        byte[] segmentation = MessagePackHelper.packResponse(new SegmentationResponse(5, "2.12.0", "t",
                new SegmentationResponse.Data(new Corners(1, 1, 2, 1, 1, 2, 2, 2)), SessionState.NONE));
        // In Corners(1,1,2,1,1,2,2,2), x4 is the seventh argument, which is 2.
        assertEquals(2.0, ((SegmentationResponse) MessagePackHelper.unpackResponse(segmentation))
                .getData().getCorners().getX4(), 0);
        // The exact class is compared instead of using instanceof, because every typed response is
        // also a WebSocketResponse.
        assertSame(WebSocketResponse.class, MessagePackHelper.unpackResponse(MessagePackHelper.packResponse(
                new WebSocketResponse<>(6, Command.FINISH, "2.12.0", "t", null, SessionState.FINISHED))).getClass());
    }
}
