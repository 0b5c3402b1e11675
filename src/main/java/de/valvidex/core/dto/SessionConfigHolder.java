/*
 * Keeps one eagerly created instance that every part of the session reads and writes directly. The
 * class has no locking and never clears a field, so values stay until something overwrites them.
 * Besides the plain fields, it maps manually captured frames by state and resolves any state of a
 * document side to that side's capture; the image helpers turn that capture into JPEG bytes
 * through the orchestrator's ImageOps. The classification getters choose between the hand-captured
 * frame and the tracked frame according to the manual capture setting.
 */
package de.valvidex.core.dto;

import de.valvidex.ai.websocket.Corners;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.additionalDocument.UserInputField;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.data.Frame;
import de.valvidex.core.data.ImageOps;
import de.valvidex.core.data.rest.IDnowClientInfo;
import de.valvidex.core.data.rest.IDnowCustomLogData;
import de.valvidex.core.data.rest.IDnowIntroItemData;
import de.valvidex.core.data.rest.IDnowRecording;
import de.valvidex.core.util.AppConfig;
import de.valvidex.core.util.Quadrilateral;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide store of what one ident session learns along the way: the start-up REST answers,
 * the server's step data, the user's input and the captured document frames. Every value is a
 * public field that is written where it becomes known and read where it is needed.
 */
public class SessionConfigHolder {

    /**
     * Created when the class loads, so getInstance never returns null and every caller shares the
     * same fields.
     */
    private static final SessionConfigHolder instance = new SessionConfigHolder();

    // Start-up (REST)
    public IDnowClientInfo clientInfo;
    public IDnowCustomLogData customLog;
    public String email;
    /** The user's mobile number with its country prefix. */
    public String phoneNumber;
    /** "QES_ONLY" or "CONTRACT" for an e-signing ident; empty otherwise. */
    public String signingFlow;
    public String signerName;
    public String websocketVersion;
    public List<IDnowIntroItemData> introItems;
    public IDnowRecording recording;

    // Phone number entered for e-signing
    public String phonePrefix;
    public String phoneNumberWithoutPrefix;
    public String phoneCountryIsoCode;

    // E-signing
    public String termsUrl;
    public String privacyUrl;
    /** The terms consent phrase, as HTML with its links. */
    public String documentHtml;
    /** The format consent phrase, as HTML with its links. */
    public String noticeHtml;
    /** Local path of the document to sign. */
    public String documentUrl;
    /** The SMS code the user entered, or "RESEND". */
    public String verificationCode;

    // Bank transfer
    public boolean bankTransferFinished;
    public boolean showBankTransferLanding;

    // NFC chip (ReadID)
    public String nfcDocumentType;
    public String nfcDocumentNumber;
    public String nfcExpiryDate;
    public String nfcDocumentCode;
    public String nfcIssuingCountry;
    public String nfcBirthday;
    public String nfcOauthToken;
    public String generatedOauthToken;
    public String readIdSessionId;
    public Object nfcAccessKey;
    /**
     * Defaults to false until something sets it.
     */
    public boolean nfcChipSupported;

    // Emirates ID card: card number, birth date and expiry date open the chip
    public String emiratesCardNumber;
    public String emiratesBirthday;
    public String emiratesExpiryDate;

    // Additional document
    public String documentType;
    public List<UserInputField> userInputFields;
    public int additionalDocumentId;

    // Security feature
    public int securityTimeoutSeconds;

    // FaceTec
    public String facetecSessionToken;
    public String faceScanBase64;
    public String[] auditTrailBase64;
    public String[] lowQualityAuditTrailBase64;

    // Document frames and the document's corners in them, per side
    public Frame frontFrame;
    public Frame backFrame;
    public Frame frontSecondFrame;
    public Frame backSecondFrame;
    public Quadrilateral frontCorners;
    public Quadrilateral backCorners;

    // Selfie
    public Frame lastFrame;
    public byte[] frontalFaceImage;

    /**
     * Frames captured by hand (manual capture), by the state they were captured in: FRONT_SEGMENTATION,
     * BACK_SEGMENTATION or ADDITIONAL_DOCUMENT_IMAGE_CAPTURE.
     */
    public final Map<SessionState, Frame> capturedFrames = new HashMap<>();

    private SessionConfigHolder() {
    }

    public static SessionConfigHolder getInstance() {
        return instance;
    }

    /**
     * These three setters write the Emirates fields and nothing else; they do no format checks.
     */
    public void setCardNumber(String cardNumber) {
        emiratesCardNumber = cardNumber;
    }

    public void setBirthday(String birthday) {
        emiratesBirthday = birthday;
    }

    public void setExpiryDate(String expiryDate) {
        emiratesExpiryDate = expiryDate;
    }

    /**
     * Returns securityTimeoutSeconds as stored, which is 0 if it was never set.
     */
    public int getTimeoutSeconds() {
        return securityTimeoutSeconds;
    }

    /**
     * The frame captured by hand for the side of the document the state belongs to; for a state of
     * neither side, the frame captured in that state. Null when none was captured.
     */
    public Frame getFrame(SessionState state) {
        // Calls name() on the state, so state must not be null.
        String name = state.name();
        // Matching goes by name prefix: any state named FRONT_... or SHOW_FRONT_...,
        // FRONT_SEGMENTATION included, reads the FRONT_SEGMENTATION entry, so all front steps
        // share one capture.
        if (name.startsWith("FRONT_") || name.startsWith("SHOW_FRONT_")) {
            return capturedFrames.get(SessionState.FRONT_SEGMENTATION);
        }
        if (name.startsWith("BACK_") || name.startsWith("SHOW_BACK_")) {
            return capturedFrames.get(SessionState.BACK_SEGMENTATION);
        }
        // Other states, such as ADDITIONAL_DOCUMENT_IMAGE_CAPTURE, read their own entry.
        return capturedFrames.get(state);
    }

    /** The front frame to classify: the still captured by hand in manual capture, else the tracked one. */
    public Frame getFrontClassificationFrame() {
        // With manual capture on, this is null until a front capture is stored, even if frontFrame
        // is set; with it off, capturedFrames is ignored.
        return AppConfig.getInstance().isManualCaptureEnabled() ? getFrame(SessionState.FRONT_SEGMENTATION) : frontFrame;
    }

    /** The back frame to classify: the still captured by hand in manual capture, else the tracked one. */
    public Frame getBackClassificationFrame() {
        // The same rule applies to the back side, using BACK_SEGMENTATION and backFrame.
        return AppConfig.getInstance().isManualCaptureEnabled() ? getFrame(SessionState.BACK_SEGMENTATION) : backFrame;
    }

    /**
     * The frame of getFrame(state) as JPEG of the given quality, or null when there is none.
     */
    public byte[] getImageBytes(SessionState state, int quality) {
        Frame frame = getFrame(state);
        if (frame == null) {
            return null;
        }
        // ImageOps first turns the frame's raw data and size into an image, and that image is then
        // encoded at the given quality.
        ImageOps imageOps = IDnowOrchestrator.getInstance().imageOps;
        return imageOps.toBytes(imageOps.createFrame(frame.data, frame.width, frame.height), quality);
    }

    /**
     * The image captured by hand for the state, as JPEG of the image quality setting.
     */
    public byte[] getCapturedImage(SessionState state) {
        // The quality is read from AppConfig on each call, so a changed setting applies to the
        // next image.
        return getImageBytes(state, AppConfig.getInstance().getImageQuality());
    }

    public static Corners toCorners(Quadrilateral quadrilateral) {
        // Passes null through, so a side without found corners yields null Corners.
        return quadrilateral == null ? null : quadrilateral.toCorners();
    }
}
