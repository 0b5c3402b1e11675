/*
 * Shows an alert popup with a title, a message and one button, and reports the button press to its
 * host. newInstance stores the three strings in the argument bundle, onCreate copies them into
 * fields, and onViewCreated writes them into the inflated views and wires the button. The host
 * receives clicks only if its context implements AlertListener, which onAttach checks; otherwise a
 * press does nothing.
 */
package de.valvidex.core.ui.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.valvidex.render.LayoutIds;
import de.valvidex.render.ResourceIds;

public class AlertFragment extends Fragment {

    /**
     * Bundle keys shared by newInstance and onCreate; both must use the same constants, or the
     * text arrives as null.
     */
    private static final String ALERT_TITLE = "alert_title";

    private static final String ALERT_MESSAGE = "alert_message";

    private static final String BUTTON_TEXT = "button_text";

    private String message;

    private String buttonText;

    private String title;

    /**
     * Set in onAttach only when the context implements AlertListener; otherwise it stays null and
     * button presses are dropped.
     */
    private AlertListener listener;

    public interface AlertListener {
        void onAlertButtonClick();
    }

    /**
     * The values travel in the arguments bundle rather than in fields, so a fragment rebuilt by
     * the framework gets the same text back when onCreate reads getArguments.
     */
    public static AlertFragment newInstance(String title, String message, String buttonText) {
        AlertFragment alertFragment = new AlertFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ALERT_TITLE, title);
        bundle.putString(ALERT_MESSAGE, message);
        bundle.putString(BUTTON_TEXT, buttonText);
        alertFragment.setArguments(bundle);
        return alertFragment;
    }

    private void onButtonClicked(View view) {
        if (this.listener != null) {
            this.listener.onAlertButtonClick();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AlertListener) {
            this.listener = (AlertListener) context;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Arguments are absent when the fragment was built without newInstance. All three texts
        // then stay null, and the TextViews show empty text.
        if (getArguments() != null) {
            this.title = getArguments().getString(ALERT_TITLE);
            this.message = getArguments().getString(ALERT_MESSAGE);
            this.buttonText = getArguments().getString(BUTTON_TEXT);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        ((TextView) view.findViewById(ResourceIds.popupTitle)).setText(this.title);
        ((TextView) view.findViewById(ResourceIds.popupMessage)).setText(this.message);
        ((TextView) view.findViewById(ResourceIds.alertButton)).setText(this.buttonText);
        view.findViewById(ResourceIds.alertButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AlertFragment.this.onButtonClicked(view);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return layoutInflater.inflate(LayoutIds.alertFragment, viewGroup, false);
    }
}
