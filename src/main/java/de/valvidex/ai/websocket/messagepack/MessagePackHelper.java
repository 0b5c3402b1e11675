/*
 * Turns message objects into MessagePack bytes and back with one shared Jackson mapper. Outgoing
 * messages are written straight from their getters. An incoming response is parsed to a tree, its
 * command picks a class from responseTypes, and the tree is then converted to that class. A
 * receiver calls isError first, then unpackError or unpackResponse, because an error frame has no
 * command to choose a class by.
 */
package de.valvidex.ai.websocket.messagepack;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import de.valvidex.ai.websocket.ClassificationResponse;
import de.valvidex.ai.websocket.DocumentImageCaptureResponse;
import de.valvidex.ai.websocket.FaceComparisonResponse;
import de.valvidex.ai.websocket.FaceTecLivenessResponse;
import de.valvidex.ai.websocket.FrontalFaceImageVerificationResponse;
import de.valvidex.ai.websocket.LivenessDetectionResponse;
import de.valvidex.ai.websocket.LookLeftFaceImageVerificationResponse;
import de.valvidex.ai.websocket.LookRightFaceImageVerificationResponse;
import de.valvidex.ai.websocket.OcrConfirmationResponse;
import de.valvidex.ai.websocket.OcrResponse;
import de.valvidex.ai.websocket.RequestFactory;
import de.valvidex.ai.websocket.SecurityFeatureResponse;
import de.valvidex.ai.websocket.SecurityFeatureShowFrontInstructionResponse;
import de.valvidex.ai.websocket.SegmentationResponse;
import de.valvidex.ai.websocket.ShowFacetecInstructionResponse;
import de.valvidex.ai.websocket.UserFeedbackResponse;
import de.valvidex.ai.websocket.additionalDocument.AddDocumentImageCaptureResponse;
import de.valvidex.ai.websocket.additionalDocument.DocumentInstructionResponse;
import de.valvidex.ai.websocket.additionalDocument.FinishDocumentComponentResponse;
import de.valvidex.ai.websocket.additionalDocument.SaveDocumentDataResponse;
import de.valvidex.ai.websocket.additionalDocument.StartDocumentComponentResponse;
import de.valvidex.ai.websocket.banktransfer.BankTransferEndResponse;
import de.valvidex.ai.websocket.banktransfer.BankTransferStartResponse;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.WebSocketRequest;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.ai.websocket.emiratesnfc.EmiratesNfcDataProcessResponse;
import de.valvidex.ai.websocket.emiratesnfc.StartEmiratesNfcComponentResponse;
import de.valvidex.ai.websocket.esigning.EsigningConsentScreenAndSendOtpSmsResponse;
import de.valvidex.ai.websocket.esigning.EsigningEnterOtpResponse;
import de.valvidex.ai.websocket.esigning.EsigningGetApprovalPhrasesResponse;
import de.valvidex.ai.websocket.esigning.EsigningInputMobileNumberResponse;
import de.valvidex.ai.websocket.nfc.DocumentSupportsNfcResponse;
import de.valvidex.ai.websocket.nfc.GenerateOauthTokenResponse;
import de.valvidex.ai.websocket.nfc.NfcMrzScanningResponse;
import de.valvidex.ai.websocket.nfc.StartNfcComponentResponse;
import de.valvidex.ai.websocket.otpauth.EnterOtpResponse;

import org.msgpack.jackson.dataformat.MessagePackFactory;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Writes and reads the WebSocket frames: one MessagePack map per frame, written by Jackson from the
 * message classes. A response is read into the class of its command; commands whose answer
 * carries no data of its own are read as a plain WebSocketResponse. An error frame is a map with an
 * "error" text and no command.
 */
public final class MessagePackHelper {

  private static final String COMMAND = "command";
  private static final String DATA = "data";
  private static final String ERROR = "error";

  /**
   * Built and configured once at class load. A configured ObjectMapper can be shared across
   * threads, so every method uses this one instance. Disabling FAIL_ON_UNKNOWN_PROPERTIES makes
   * extra keys harmless even on classes without ignoreUnknown.
   */
  private static final ObjectMapper mapper =
      new ObjectMapper(new MessagePackFactory())
          .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

  /**
   * Any response class with a typed data block must be listed here, or its command falls back to
   * the plain WebSocketResponse and its data is dropped. A registered class should pass the same
   * command to its super constructor, as SegmentationResponse does for SEGMENTATION, because the
   * command read back comes from the class and not from the frame.
   */
  private static final Map<Command, Class<? extends WebSocketResponse>> responseTypes =
      new EnumMap<>(Command.class);

  static {
    responseTypes.put(Command.CLASSIFICATION, ClassificationResponse.class);
    responseTypes.put(Command.OCR, OcrResponse.class);
    responseTypes.put(Command.OCR_CONFIRMATION, OcrConfirmationResponse.class);
    responseTypes.put(Command.SEGMENTATION, SegmentationResponse.class);
    responseTypes.put(Command.SECURITY_FEATURE, SecurityFeatureResponse.class);
    responseTypes.put(
        Command.SHOW_SECURITY_FEATURE_INSTRUCTION, SecurityFeatureShowFrontInstructionResponse.class);
    responseTypes.put(Command.SHOW_FACETEC_INSTRUCTION, ShowFacetecInstructionResponse.class);
    responseTypes.put(Command.DOCUMENT_IMAGE_CAPTURE, DocumentImageCaptureResponse.class);
    responseTypes.put(Command.COMPARISON, FaceComparisonResponse.class);
    responseTypes.put(Command.FRONTAL_IMAGE_VERIFICATION, FrontalFaceImageVerificationResponse.class);
    responseTypes.put(Command.LOOKLEFT_IMAGE_VERIFICATION, LookLeftFaceImageVerificationResponse.class);
    responseTypes.put(
        Command.LOOKRIGHT_IMAGE_VERIFICATION, LookRightFaceImageVerificationResponse.class);
    responseTypes.put(Command.LIVE_DETECTION, LivenessDetectionResponse.class);
    responseTypes.put(Command.FACETEC_LIVENESS, FaceTecLivenessResponse.class);
    responseTypes.put(Command.USER_FEEDBACK, UserFeedbackResponse.class);
    responseTypes.put(Command.START_DOCUMENT_COMPONENT, StartDocumentComponentResponse.class);
    responseTypes.put(Command.SHOW_DOCUMENT_INSTRUCTION, DocumentInstructionResponse.class);
    responseTypes.put(
        Command.ADDITIONAL_DOCUMENT_IMAGE_CAPTURE, AddDocumentImageCaptureResponse.class);
    responseTypes.put(Command.FINISH_DOCUMENT_COMPONENT, FinishDocumentComponentResponse.class);
    responseTypes.put(Command.SUBMIT_DOCUMENT_DATA_INPUT, SaveDocumentDataResponse.class);
    responseTypes.put(Command.BANKTRANSFER_START, BankTransferStartResponse.class);
    responseTypes.put(Command.BANKTRANSFER_END, BankTransferEndResponse.class);
    responseTypes.put(Command.START_EMIRATES_NFC_COMPONENT, StartEmiratesNfcComponentResponse.class);
    responseTypes.put(Command.EMIRATES_NFC_DATA_PROCESS, EmiratesNfcDataProcessResponse.class);
    responseTypes.put(Command.START_NFC_COMPONENT, StartNfcComponentResponse.class);
    responseTypes.put(Command.GENERATE_OAUTH_TOKEN, GenerateOauthTokenResponse.class);
    responseTypes.put(Command.DOCUMENT_SUPPORTS_NFC, DocumentSupportsNfcResponse.class);
    responseTypes.put(Command.NFC_MRZ_SCANNING, NfcMrzScanningResponse.class);
    responseTypes.put(
        Command.ESIGNING_INPUT_MOBILE_NUMBER, EsigningInputMobileNumberResponse.class);
    responseTypes.put(
        Command.ESIGNING_GET_APPROVAL_PHRASES, EsigningGetApprovalPhrasesResponse.class);
    responseTypes.put(
        Command.ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS,
        EsigningConsentScreenAndSendOtpSmsResponse.class);
    responseTypes.put(Command.ESIGNING_ENTER_OTP, EsigningEnterOtpResponse.class);
    responseTypes.put(Command.ENTER_OTP, EnterOtpResponse.class);
  }

  private MessagePackHelper() {}

  /**
   * Writes id, command, version, token, data and state as one map; the data object is written
   * through its own getters.
   */
  public static byte[] packRequest(WebSocketRequest request) throws IOException {
    return mapper.writeValueAsBytes(request);
  }

  public static boolean isError(byte[] message) throws IOException {
    JsonNode node = mapper.readTree(message);
    // A map holding both error and command counts as a response, and arrays or scalars are never
    // errors. Example: packError("x") yields a map with only error, so this returns true.
    return node.isObject() && node.has(ERROR) && !node.has(COMMAND);
  }

  /**
   * The text of an error frame.
   */
  public static String unpackError(byte[] message) throws IOException {
    // Using path rather than get means a frame lacking the error key does not throw here; a
    // non-text error value comes back as its text form.
    return mapper.readTree(message).path(ERROR).asText();
  }

  public static WebSocketResponse unpackResponse(byte[] message) throws IOException {
    // Read into a tree first so the command can be examined before the target class is known; the
    // tree is then converted without parsing the bytes again.
    JsonNode node = mapper.readTree(message);
    // Converted with the same mapper, so the command reads back exactly as packRequest and
    // packResponse write it.
    Command command = mapper.treeToValue(node.get(COMMAND), Command.class);
    Class<? extends WebSocketResponse> type = responseTypes.get(command);
    // Taken for any command with no entry in responseTypes.
    if (type == null) {
      // The plain response reads no data block.
      ((ObjectNode) node).remove(DATA);
      type = WebSocketResponse.class;
    }
    // For a registered class, the tree's command key is skipped, since the class supplies its own
    // command, and so is any key the class does not take.
    return mapper.treeToValue(node, type);
  }

  /**
   * Writes a response; the server's side of unpackResponse.
   */
  public static byte[] packResponse(WebSocketResponse response) throws IOException {
    // Writes next_state and feedback_messages besides the envelope.
    return mapper.writeValueAsBytes(response);
  }

  /**
   * Writes an error frame; the server's side of isError.
   */
  public static byte[] packError(String error) throws IOException {
    // A one-entry map, so isError finds error without command; for example, packError("x")
    // followed by unpackError gives back "x".
    return mapper.writeValueAsBytes(Collections.singletonMap(ERROR, error));
  }

  /**
   * Reads a request with its data block as named values; the server's side of packRequest.
   */
  public static WebSocketRequest<RequestFactory.Payload> unpackRequest(byte[] message)
      throws IOException {
    // The anonymous TypeReference keeps the type argument at runtime, so the data block is read
    // into RequestFactory.Payload instead of the DataPayload bound, which Jackson could not build.
    return mapper.readValue(message, new TypeReference<WebSocketRequest<RequestFactory.Payload>>() {});
  }
}
