/*
 * Copies R.layout ids for every screen, fragment, dialog and list item into static ints, so
 * callers reach layouts through LayoutIds. The ids go to LayoutInflater.inflate or setContentView.
 * For example, CountrySpinnerAdapter inflates idnow_drop_down_spinner_item for its drop-down rows
 * and idnow_spinner_item for the closed spinner. Names mix camel case with the resources' snake
 * case, so a field name does not always match its file: alertFragment maps to alert_fragment, and
 * idSelectionFragment maps to id_selection_fragment.
 */
package de.valvidex.render;

/**
 * Layout resources of the screens and list items.
 */
public final class LayoutIds {
    public static final int activity_privacy = R.layout.activity_privacy;
    /**
     * alertFragment and fragmentAlertDialog point at two separate files, alert_fragment and
     * fragment_alert_dialog, so editing one layout leaves the other unchanged.
     */
    public static final int alertFragment = R.layout.alert_fragment;
    public static final int confirmNumberFragment = R.layout.confirm_number_fragment;
    public static final int countryItem = R.layout.country_item;
    public static final int documentCapture = R.layout.document_capture;
    public static final int dropdownFieldItem = R.layout.dropdown_field_item;
    public static final int editFieldItem = R.layout.edit_field_item;
    public static final int emiratesNfcActivity = R.layout.emirates_nfc_activity;
    public static final int fragmentAbortPopup = R.layout.fragment_abort_popup;
    public static final int fragmentAbortReason = R.layout.fragment_abort_reason;
    public static final int fragmentAlertDialog = R.layout.fragment_alert_dialog;
    public static final int fragmentCodeEntry = R.layout.fragment_code_entry;
    public static final int fragmentCountryPicker = R.layout.fragment_country_picker;
    public static final int fragmentDocumentCapture = R.layout.fragment_document_capture;
    public static final int fragmentDocumentList = R.layout.fragment_document_list;
    public static final int fragmentDocumentViewer = R.layout.fragment_document_viewer;
    public static final int fragmentEmiratesReading = R.layout.fragment_emirates_reading;
    public static final int fragmentFeedback = R.layout.fragment_feedback;
    /**
     * fragmentIntro and introFragment are likewise two separate files, fragment_intro and
     * intro_fragment.
     */
    public static final int fragmentIntro = R.layout.fragment_intro;
    public static final int fragmentOcrResult = R.layout.fragment_ocr_result;
    public static final int fragmentRating = R.layout.fragment_rating;
    public static final int fragmentRecordingStatus = R.layout.fragment_recording_status;
    public static final int fragmentSelfieCapture = R.layout.fragment_selfie_capture;
    public static final int fragmentSigningData = R.layout.fragment_signing_data;
    public static final int fragmentUnsuccessfulFinish = R.layout.fragment_unsuccessful_finish;
    public static final int fragmentUserFeedback = R.layout.fragment_user_feedback;
    public static final int fragmentVideoSelfieInstruction = R.layout.fragment_video_selfie_instruction;
    public static final int fragment_bank_transfer = R.layout.fragment_bank_transfer;
    public static final int fragment_bank_transfer_landing = R.layout.fragment_bank_transfer_landing;
    public static final int idSelectionFragment = R.layout.id_selection_fragment;
    /**
     * Drop-down row of CountrySpinnerAdapter. It must contain the ResourceIds.idk_icon view as an
     * ImageView and the ResourceIds.idr_text view as a TextView, because the adapter looks both up
     * and casts them.
     */
    public static final int idnow_drop_down_spinner_item = R.layout.idnow_drop_down_spinner_item;
    public static final int idnow_fragment_document_type = R.layout.idnow_fragment_document_type;
    public static final int idnow_fragment_finished = R.layout.idnow_fragment_finished;
    public static final int idnow_fragment_user_feedback2 = R.layout.idnow_fragment_user_feedback2;
    /**
     * Closed spinner row of CountrySpinnerAdapter, and also the resource given to its ArrayAdapter
     * constructor. Its getView needs only the ResourceIds.idk_icon ImageView and sets no text.
     */
    public static final int idnow_spinner_item = R.layout.idnow_spinner_item;
    public static final int introFragment = R.layout.intro_fragment;
    public static final int introItem = R.layout.intro_item;
    public static final int itemCancelReason = R.layout.item_cancel_reason;
    public static final int itemDocumentGroup = R.layout.item_document_group;
    public static final int itemDocumentType = R.layout.item_document_type;
    public static final int itemIntroStep = R.layout.item_intro_step;
    public static final int mainActivity = R.layout.main_activity;
    public static final int nfcFragment = R.layout.nfc_fragment;
    public static final int nfcPopupFragment = R.layout.nfc_popup_fragment;
    public static final int popupNotification = R.layout.popup_notification;
    public static final int qesNameConfirming = R.layout.qes_name_confirming;
    public static final int qesTerms = R.layout.qes_terms;
    public static final int testActivity = R.layout.test_activity;
    public static final int userInputFragment = R.layout.user_input_fragment;
    public static final int view_country_item = R.layout.view_country_item;
    public static final int view_field_ocr_result = R.layout.view_field_ocr_result;
}
