/*
 * Builds a two-button alert as a plain Fragment. newInstance packs the title, the message and both
 * button labels into the arguments bundle, and onViewCreated reads them back and binds them to the
 * inflated layout. Clicks are forwarded to an AlertActionListener found at attach time, preferring
 * the host activity over a parent fragment. Because the texts live in the arguments rather than in
 * constructor fields, a fragment recreated by the system still shows them.
 */
package de.valvidex.core.ui.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.ResourceIds;

/**
 * A reusable Alert dialog.
 * The OK button text uses the primary theme color.
 */
public class AlertDialogFragment extends Fragment {

    /**
     * These four fields are filled only in onViewCreated, from the arguments bundle.
     */
    private String title;
    private String message;
    private String okText;
    private String cancelText;
    /**
     * Resolved in onAttach; stays null when neither the activity nor the parent fragment
     * implements the interface, and both buttons then do nothing.
     */
    private AlertActionListener listener;

    public interface AlertActionListener {
        void onOk();

        void onCancel();
    }

    /**
     * The bundle keys written here must match those read in onViewCreated; a null text is stored
     * as null and later read back as an empty string.
     */
    public static AlertDialogFragment newInstance(String title, String message, String okButtonText, String cancelButtonText) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putString("alert_title", title);
        args.putString("alert_message", message);
        args.putString("ok_button_text", okButtonText);
        args.putString("cancel_button_text", cancelButtonText);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates; all binding waits for onViewCreated, when the arguments are read.
        return inflater.inflate(LayoutIds.fragmentAlertDialog, container, false);
    }

    /**
     * Both click handlers check for a missing listener, so a host without the interface simply
     * ignores taps.
     */
    private void onOkClicked(View view) {
        if (listener != null) {
            listener.onOk();
        }
    }

    private void onCancelClicked(View view) {
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity is checked first, so when both the activity and a parent fragment implement
        // the interface, only the activity receives the callbacks.
        if (context instanceof AlertActionListener) {
            listener = (AlertActionListener) context; // Activity implements the listener
        } else if (getParentFragment() != null && getParentFragment() instanceof AlertActionListener) {
            listener = (AlertActionListener) getParentFragment(); // Parent Fragment implements the listener
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getString with a default returns "" for a missing key and for a stored null; for
        // example, newInstance(null, ...) gives an empty title.
        if (getArguments() != null) {
            title = getArguments().getString("alert_title", "");
            message = getArguments().getString("alert_message", "");
            okText = getArguments().getString("ok_button_text", "");
            cancelText = getArguments().getString("cancel_button_text", "");
        }

        TextView titleText = view.findViewById(ResourceIds.dialogTitleText);
        titleText.setText(title);
        // An empty title hides the title view with GONE, so it takes no space instead of leaving a
        // blank line above the message.
        if (title.isEmpty()) {
            titleText.setVisibility(View.GONE);
        }
        TextView messageText = view.findViewById(ResourceIds.dialogMessageText);
        messageText.setText(message);

        TextView cancelButton = view.findViewById(ResourceIds.dialogCancelButton);
        cancelButton.setText(cancelText);
        cancelButton.setOnClickListener(this::onCancelClicked);

        TextView okButton = view.findViewById(ResourceIds.dialogOkButton);
        okButton.setText(okText);
        // Only the OK label takes the theme's primary color; the cancel label keeps the layout
        // color.
        okButton.setTextColor(ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY));
        okButton.setOnClickListener(this::onOkClicked);

        IDnowCommonUtils.applyTypeface(getContext(), titleText, "regular");
        IDnowCommonUtils.applyTypeface(getContext(), messageText, "regular");
        IDnowCommonUtils.applyTypeface(getContext(), cancelButton, "regular");
        IDnowCommonUtils.applyTypeface(getContext(), okButton, "regular");
    }
}
