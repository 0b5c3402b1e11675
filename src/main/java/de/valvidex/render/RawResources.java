/*
 * Copies R.raw ids for Lottie animation files. Each field is a raw resource id to open through the
 * resources, not parsed data. Many files are exposed under several names: animation_loading
 * appears as animationLoading, animation_loading, loading and loadingAnimation, and
 * animation_checkmark appears as animationCheckmark, animation_checkmark, checkmark and
 * checkmarkAnimation. All aliases of one file hold the same id, so comparing ids treats them as
 * one animation.
 */
package de.valvidex.render;

/**
 * Lottie animations (raw JSON), the fallbacks when the animation registry has none. Several names share one file.
 */
public final class RawResources {
    public static final int animationCapture = R.raw.animation_capture;
    public static final int animationCheckbox = R.raw.animation_checkbox;
    public static final int animationCheckmark = R.raw.animation_checkmark;
    public static final int animationClose = R.raw.animation_close;
    public static final int animationDocument = R.raw.animation_document;
    public static final int animationDriver = R.raw.animation_driver;
    public static final int animationIntroBankTransfer = R.raw.animation_intro_bank_transfer;
    public static final int animationIntroIdDoc = R.raw.animation_intro_id_doc;
    public static final int animationIntroLighting = R.raw.animation_intro_lighting;
    public static final int animationIntroSelfie = R.raw.animation_intro_selfie;
    public static final int animationIntroSignDocument = R.raw.animation_intro_sign_document;
    public static final int animationLoading = R.raw.animation_loading;
    public static final int animationNfc = R.raw.animation_nfc;
    public static final int animationPassport = R.raw.animation_passport;
    public static final int animationPermit = R.raw.animation_permit;
    public static final int animationRecording = R.raw.animation_recording;
    public static final int animationSelfie = R.raw.animation_selfie;
    /**
     * animation_bank_transfer is a separate file from animation_bank_document, which bankDocument
     * uses.
     */
    public static final int animation_bank_transfer = R.raw.animation_bank_transfer;
    public static final int animation_checkbox = R.raw.animation_checkbox;
    public static final int animation_checkmark = R.raw.animation_checkmark;
    public static final int animation_close = R.raw.animation_close;
    public static final int animation_finished = R.raw.animation_finished;
    public static final int animation_loading = R.raw.animation_loading;
    /**
     * arrow_left, arrow_right, eyes_focus_dot, retake_image and stop_signal are the only files
     * here without the animation_ prefix, and none of them has a second name.
     */
    public static final int arrowLeft = R.raw.arrow_left;
    public static final int arrowRight = R.raw.arrow_right;
    /**
     * backAnimation and frontAnimation are named apart from their files, animation_id_back and
     * animation_id_front; paperBackAnimation uses a different file, animation_paper_back.
     */
    public static final int backAnimation = R.raw.animation_id_back;
    public static final int bankDocument = R.raw.animation_bank_document;
    public static final int capture = R.raw.animation_capture;
    public static final int checkmark = R.raw.animation_checkmark;
    public static final int checkmarkAnimation = R.raw.animation_checkmark;
    public static final int close = R.raw.animation_close;
    public static final int closeAnimation = R.raw.animation_close;
    /**
     * defaultDocument and driversLicense are second names for animation_document and
     * animation_driver, the same ids as animationDocument and animationDriver.
     */
    public static final int defaultDocument = R.raw.animation_document;
    public static final int driversLicense = R.raw.animation_driver;
    public static final int eyesFocusDot = R.raw.eyes_focus_dot;
    public static final int flashlightAnimation = R.raw.animation_flashlight;
    public static final int frontAnimation = R.raw.animation_id_front;
    public static final int introIdDocAnimation = R.raw.animation_intro_id_doc;
    public static final int introLightingAnimation = R.raw.animation_intro_lighting;
    public static final int introSelfieAnimation = R.raw.animation_intro_selfie;
    public static final int livenessInstruction = R.raw.animation_liveness_instruction;
    public static final int loading = R.raw.animation_loading;
    public static final int loadingAnimation = R.raw.animation_loading;
    public static final int nfcAnimation = R.raw.animation_nfc;
    /**
     * nfcInstruction reuses animation_nfc, the same file as nfcAnimation and animationNfc.
     */
    public static final int nfcInstruction = R.raw.animation_nfc;
    public static final int paperBackAnimation = R.raw.animation_paper_back;
    public static final int popupAnimation = R.raw.animation_popup;
    public static final int retakeImage = R.raw.retake_image;
    public static final int securityFeaturesAnimation = R.raw.animation_security_features;
    public static final int selfie = R.raw.animation_selfie;
    public static final int stopSignal = R.raw.stop_signal;
}
