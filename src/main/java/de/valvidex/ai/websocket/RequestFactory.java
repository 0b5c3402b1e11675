/*
 * Static factory for outgoing requests. Almost every method goes through the private request()
 * helper, which stamps Version.getCurrent() and wraps a Payload. A Payload is an insertion-ordered
 * map whose entries Jackson writes as top-level fields of the data object. Only the start and
 * enter-OTP requests use their own typed request classes instead. The caller supplies the id and
 * token and passes them through unchanged. Session-level commands send a null state; the flow
 * steps send the state they belong to.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import de.valvidex.ai.websocket.additionalDocument.UserInputResult;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;
import de.valvidex.ai.websocket.otpauth.EnterOtpRequest;
import de.valvidex.ai.websocket.otpauth.OtpAuthOperation;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds every request the client sends. Each carries the current protocol version; its data block
 * is a map of named values (none for requests that need no data), and images go as binary.
 */
public final class RequestFactory {

  /**
   * Private constructor, so the class is only used through its static methods.
   */
  private RequestFactory() {}

  /**
   * Every map-based request is built here. The version is read on each call, so a version change
   * applies to the next request built. data may be null for commands that need no fields. Note the
   * argument order: state comes before data here but after it in the WebSocketRequest constructor.
   */
  private static WebSocketRequest<Payload> request(
      int id, Command command, String token, SessionState state, Payload data) {
    return new WebSocketRequest<>(id, command, Version.getCurrent(), token, data, state);
  }

  /**
   * Does not go through request(), so it supplies no session state and no Version.getCurrent()
   * here. The typed StartRequest.Data holds the platform and the feature list.
   */
  public static StartRequest createStartRequest(
      int id, String token, Platform platform, List<DeviceFeature> deviceFeatures) {
    return new StartRequest(id, token, new StartRequest.Data(platform, deviceFeatures));
  }

  /**
   * Reconnect, abort and finish send a null state. All of them except abort also send a null data
   * block.
   */
  public static WebSocketRequest createReconnectRequest(int id, String token) {
    return request(id, Command.RECONNECT, token, null, null);
  }

  /**
   * A null reason is still stored under "reason", because with() puts null values into the map as
   * they are.
   */
  public static WebSocketRequest createAbortRequest(int id, String token, String reason) {
    return request(id, Command.ABORT, token, null, new Payload().with("reason", reason));
  }

  public static WebSocketRequest createFinishRequest(int id, String token) {
    return request(id, Command.FINISH, token, null, null);
  }

  /**
   * The instruction shown for the state: the security feature and FaceTec instructions have their
   * own commands, every other one is SHOW_INSTRUCTION.
   */
  public static WebSocketRequest createInstructionRequest(int id, String token, SessionState state) {
    Command command = Command.SHOW_INSTRUCTION;
    if (state == SessionState.SHOW_FRONT_SECURITY_INSTRUCTION) {
      command = Command.SHOW_SECURITY_FEATURE_INSTRUCTION;
    } else if (state == SessionState.SHOW_FACETEC_INSTRUCTION) {
      command = Command.SHOW_FACETEC_INSTRUCTION;
    }
    // A null state matches neither branch and stays SHOW_INSTRUCTION. The state itself is always
    // sent, so the server can tell which instruction was shown.
    return request(id, command, token, state, null);
  }

  /**
   * Unlike createInstructionRequest, this sends no state.
   */
  public static WebSocketRequest createDocumentInstructionRequest(int id, String token) {
    return request(id, Command.SHOW_DOCUMENT_INSTRUCTION, token, null, null);
  }

  public static WebSocketRequest createSegmentationRequest(
      int id, byte[] image, String token, SessionState state, boolean crop, boolean blurCheck) {
    // crop and blurCheck are autoboxed to Boolean. When written, the fields follow insertion
    // order: image, crop, blurCheck.
    return request(id, Command.SEGMENTATION, token, state,
        new Payload().with("image", image).with("crop", crop).with("blurCheck", blurCheck));
  }

  public static WebSocketRequest createClassificationRequest(
      int id, byte[] image, String token, SessionState state, Corners corners) {
    // The Corners object is stored as it is, and Jackson writes it through its getters as x1 to
    // y4.
    return request(id, Command.CLASSIFICATION, token, state,
        new Payload().with("image", image).with("corners", corners));
  }

  public static WebSocketRequest createManualClassificationRequest(
      int id,
      String token,
      SessionState state,
      String countryCode,
      DocumentType documentType,
      String subClassification,
      DocumentOrientation orientation) {
    // DocumentOrientation declares no constants, so orientation can only be null here. It is still
    // put into the map as a null entry, as are any other null arguments.
    return request(id, Command.MANUAL_CLASSIFICATION, token, state,
        new Payload()
            .with("countryCode", countryCode)
            .with("documentType", documentType)
            .with("subClassification", subClassification)
            .with("orientation", orientation));
  }

  public static WebSocketRequest createTrackingConfirmationRequest(
      int id, String token, SessionState state, boolean tracked) {
    // tracked is autoboxed; a false value is still sent explicitly.
    return request(id, Command.TRACKING_CONFIRMATION, token, state,
        new Payload().with("tracked", tracked));
  }

  public static WebSocketRequest createDocumentImageCaptureRequest(
      int id, String token, SessionState state, byte[] image, Corners corners) {
    // Carries the same two fields as the classification request and differs only by command.
    return request(id, Command.DOCUMENT_IMAGE_CAPTURE, token, state,
        new Payload().with("image", image).with("corners", corners));
  }

  public static WebSocketRequest createOcrRequest(
      int id,
      byte[] image,
      String token,
      SessionState state,
      Corners corners,
      List<ClassificationResult> classifications,
      String language) {
    // The ClassificationResult list is stored by reference and written through its getters as
    // classification and probability pairs. language is passed on as given.
    return request(id, Command.OCR, token, state,
        new Payload()
            .with("image", image)
            .with("corners", corners)
            .with("classifications", classifications)
            .with("language", language));
  }

  public static WebSocketRequest createOcrConfirmationRequest(
      int id, String token, SessionState state, boolean confirmed) {
    // confirmed is autoboxed; a false value is sent explicitly, so a rejection is distinguishable
    // from a missing field.
    return request(id, Command.OCR_CONFIRMATION, token, state,
        new Payload().with("confirmed", confirmed));
  }

  public static WebSocketRequest createSecurityFeatureRequest(
      int id, String token, SessionState state, byte[] image, Corners corners, long timestamp) {
    // timestamp is autoboxed to Long and passed without conversion, so its unit is whatever the
    // caller uses.
    return request(id, Command.SECURITY_FEATURE, token, state,
        new Payload().with("image", image).with("corners", corners).with("timestamp", timestamp));
  }

  public static WebSocketRequest createLivenessDetectionRequest(
      int id, String token, SessionState state) {
    // No data block; the command and state alone form the request, as in the comparison request
    // below.
    return request(id, Command.LIVE_DETECTION, token, state, null);
  }

  public static WebSocketRequest createFaceComparisonRequest(
      int id, String token, SessionState state) {
    return request(id, Command.COMPARISON, token, state, null);
  }

  public static WebSocketRequest createFrontalFaceImageVerificationRequest(
      int id, String token, SessionState state, byte[] image) {
    // The image is the only field, stored as the caller's array with no copy.
    return request(id, Command.FRONTAL_IMAGE_VERIFICATION, token, state,
        new Payload().with("image", image));
  }

  public static WebSocketRequest createLookLeftFaceImageVerificationRequest(
      int id, String token, SessionState state, byte[] image) {
    return request(id, Command.LOOKLEFT_IMAGE_VERIFICATION, token, state,
        new Payload().with("image", image));
  }

  public static WebSocketRequest createRightFaceImageVerificationRequest(
      int id, String token, SessionState state, byte[] image) {
    // Sends LOOKRIGHT_IMAGE_VERIFICATION, the counterpart of the look-left request above, with the
    // same single image field.
    return request(id, Command.LOOKRIGHT_IMAGE_VERIFICATION, token, state,
        new Payload().with("image", image));
  }

  /**
   * The FaceTec scan with its audit trail images (front, left, right, up, down, after) and the
   * first low-quality audit trail image.
   */
  public static WebSocketRequest createFaceTecLivenessRequest(
      int id,
      String token,
      SessionState state,
      String faceScan,
      byte[] frontImage,
      byte[] leftImage,
      byte[] rightImage,
      byte[] upImage,
      byte[] downImage,
      byte[] afterImage,
      byte[] lowQualityImage) {
    // Each image goes under its own key in the order shown. A null image is still stored as a null
    // entry rather than skipped.
    return request(id, Command.FACETEC_LIVENESS, token, state,
        new Payload()
            .with("faceScan", faceScan)
            .with("frontImage", frontImage)
            .with("leftImage", leftImage)
            .with("rightImage", rightImage)
            .with("upImage", upImage)
            .with("downImage", downImage)
            .with("afterImage", afterImage)
            .with("lowQualityImage", lowQualityImage));
  }

  public static WebSocketRequest createStartDocumentComponentRequest(
      int id, String token, SessionState state) {
    // Starting and finishing the document component send only the state, with no data.
    return request(id, Command.START_DOCUMENT_COMPONENT, token, state, null);
  }

  public static WebSocketRequest createAdditionalDocumentImageCaptureRequest(
      int id, String token, SessionState state, byte[] image) {
    return request(id, Command.ADDITIONAL_DOCUMENT_IMAGE_CAPTURE, token, state,
        new Payload().with("image", image));
  }

  public static WebSocketRequest createDocumentImageConfirmationRequest(
      int id, String token, SessionState state, boolean passed, int additionalDocumentId) {
    // additionalDocumentId is autoboxed to Integer and sent alongside the pass flag.
    return request(id, Command.DOCUMENT_IMAGE_CONFIRMATION, token, state,
        new Payload().with("passed", passed).with("additionalDocumentId", additionalDocumentId));
  }

  public static WebSocketRequest createFinishDocumentComponentRequest(
      int id, String token, SessionState state) {
    return request(id, Command.FINISH_DOCUMENT_COMPONENT, token, state, null);
  }

  public static WebSocketRequest createSaveDocumentDataRequest(
      int id, String token, SessionState state, List<UserInputResult> userInputs) {
    // The map holds the caller's list, not a copy, so changes to that list before serialisation
    // change what is sent.
    return request(id, Command.SUBMIT_DOCUMENT_DATA_INPUT, token, state,
        new Payload().with("userInputs", userInputs));
  }

  public static WebSocketRequest createStartNfcComponentRequest(
      int id, String token, SessionState state) {
    return request(id, Command.START_NFC_COMPONENT, token, state, null);
  }

  public static WebSocketRequest createDocumentSupportsNfcRequest(
      int id, String token, SessionState state, boolean nfcSupported) {
    // nfcSupported is autoboxed; a false value is still sent explicitly.
    return request(id, Command.DOCUMENT_SUPPORTS_NFC, token, state,
        new Payload().with("nfcSupported", nfcSupported));
  }

  public static WebSocketRequest createGenerateOauthTokenRequest(
      int id, String token, SessionState state) {
    return request(id, Command.GENERATE_OAUTH_TOKEN, token, state, null);
  }

  public static WebSocketRequest createNfcMrzScanningRequest(
      int id, String token, SessionState state) {
    return request(id, Command.NFC_MRZ_SCANNING, token, state, null);
  }

  public static WebSocketRequest createNfcDataVerificationRequest(
      int id, String token, SessionState state, String readIdSessionId) {
    // The session id string is passed on as given, and null is stored as a null entry.
    return request(id, Command.NFC_DATA_VERIFICATION, token, state,
        new Payload().with("readIdSessionId", readIdSessionId));
  }

  public static WebSocketRequest createStartEmiratesNfcComponentRequest(
      int id, String token, SessionState state) {
    return request(id, Command.START_EMIRATES_NFC_COMPONENT, token, state, null);
  }

  public static WebSocketRequest createEmiratesNfcDataProcessRequest(
      int id, String token, SessionState state, String xml) {
    // The XML text goes as one string value with no parsing or escaping here beyond what Jackson
    // does when writing.
    return request(id, Command.EMIRATES_NFC_DATA_PROCESS, token, state,
        new Payload().with("xml", xml));
  }

  public static WebSocketRequest createBankTransferStartRequest(
      int id, String token, SessionState state) {
    return request(id, Command.BANKTRANSFER_START, token, state, null);
  }

  public static WebSocketRequest createBankTransferEndRequest(
      int id, String token, SessionState state, boolean success) {
    // success is autoboxed, so a failed transfer is sent as an explicit false.
    return request(id, Command.BANKTRANSFER_END, token, state,
        new Payload().with("success", success));
  }

  public static WebSocketRequest createEsigningInputMobileNumberRequest(
      int id, String token, SessionState state, String phonePrefix, String phoneNumber) {
    // Prefix and number stay separate fields, in that order; nothing here joins or validates them.
    return request(id, Command.ESIGNING_INPUT_MOBILE_NUMBER, token, state,
        new Payload().with("phonePrefix", phonePrefix).with("phoneNumber", phoneNumber));
  }

  public static WebSocketRequest createEsigningGetApprovalPhrasesRequest(
      int id, String token, SessionState state) {
    return request(id, Command.ESIGNING_GET_APPROVAL_PHRASES, token, state, null);
  }

  public static WebSocketRequest createEsigningConsentScreenAndSendOtpSmsRequest(
      int id, String token, SessionState state, boolean consent) {
    // consent is autoboxed, so a refusal is sent as an explicit false.
    return request(id, Command.ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS, token, state,
        new Payload().with("consent", consent));
  }

  public static WebSocketRequest createEsigningEnterOtpRequest(
      int id, String token, SessionState state, String otp) {
    // The code string is passed on as given, with no trimming or length check.
    return request(id, Command.ESIGNING_ENTER_OTP, token, state, new Payload().with("otp", otp));
  }

  public static WebSocketRequest createEsigningSigningSubmittedRequest(
      int id, String token, SessionState state) {
    return request(id, Command.ESIGNING_SIGNING_SUBMITTED, token, state, null);
  }

  public static WebSocketRequest createEnterOtpRequest(
      int id, String token, SessionState state, OtpAuthOperation operation, String otpCode) {
    // Like createStartRequest, this skips request() and builds a typed EnterOtpRequest. It keeps
    // the state and passes the operation and code as fixed fields.
    return new EnterOtpRequest(id, token, state, new EnterOtpRequest.Data(operation, otpCode));
  }

  /**
   * The data block of a request: named values, written as one map.
   */
  public static class Payload implements DataPayload {
    /**
     * LinkedHashMap keeps insertion order, so fields come out in the order with() was called.
     * Reusing a name replaces the value but keeps its first position:
     * with("a",1).with("b",2).with("a",3) writes a=3, b=2.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    /**
     * As the any-setter, this is how Jackson puts each property into the map when it reads a data
     * object into a Payload. Returning this allows chained calls.
     */
    @JsonAnySetter
    public Payload with(String name, Object value) {
      values.put(name, value);
      return this;
    }

    /**
     * Returns null both for an absent name and for a name stored with a null value.
     */
    public Object get(String name) {
      return values.get(name);
    }

    /**
     * As the any-getter, this makes Jackson write each entry as a field of the data object itself
     * rather than under "values". The live map is returned, so edits through it change the
     * payload.
     */
    @JsonAnyGetter
    public Map<String, Object> getValues() {
      return values;
    }
  }
}
