/*
 * Lists cancellation reasons as single-choice radio rows in a RecyclerView. The owner fills
 * reasons with reason keys and may set listener. Each row shows the localized text for its key,
 * and tapping a row makes it the only checked row and reports the key and its text to the
 * listener.
 */
package de.valvidex.core.ui.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.Localization;
import de.valvidex.core.util.ValueChecks;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.ResourceIds;

import java.util.ArrayList;

public class ReasonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater inflater;
    private Context context;

    /**
     * Position of the checked row; -1 means none is checked, so every row binds unchecked until
     * the first tap.
     */
    private int selectedPosition = -1;

    /**
     * Holds reason keys, not display text; the text is looked up per key both when binding and
     * when reporting.
     */
    ArrayList<String> reasons = new ArrayList<>();
    ReasonSelectListener listener;

    public interface ReasonSelectListener {

        void onReasonSelected(String reasonKey, String reasonText);
    }

    public ReasonAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    final class ReasonViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        RadioButton radioButton;

        ReasonViewHolder(View reasonView) {
            super(reasonView);
            titleText = reasonView.findViewById(ResourceIds.reasonText);
            radioButton = reasonView.findViewById(ResourceIds.reasonRadioButton);

            IDnowCommonUtils.applyTypeface(context, titleText, "regular");
        }
    }

    /**
     * Unknown keys fall back to the generic "other" text, so every non-null key yields a label. A
     * null key throws at the switch, because a string switch calls hashCode.
     */
    private static String reasonText(String reasonKey) {
        switch (reasonKey) {
            case "USER_CANCELLATION_USER_NOT_INTERESTED":
                return Localization.getLocalizedName("idnow.platform.abort.ident.reason.not.interested");
            case "USER_CANCELLATION_IDENTIFY_LATER":
                return Localization.getLocalizedName("idnow.platform.abort.ident.reason.complete.later");
            case "USER_CANCELLATION_PRIVACY_CONCERNS":
                return Localization.getLocalizedName("idnow.platform.abort.ident.reason.privacy.concern");
            case "USER_CANCELLATION_DOCUMENT_NOT_AVAILABLE":
                return Localization.getLocalizedName("idnow.platform.abort.ident.reason.no.document");
            case "USER_CANCELLATION_SELFIE_NOT_READY":
                return Localization.getLocalizedName("idnow.platform.abort.ident.reason.not.ready.selfie");
            case "USER_CANCELLATION_APP_NOT_SCANNING":
                return Localization.getLocalizedName("idnow.platform.abort.ident.reason.not.scan.properly");
            case "USER_CANCELLATION_APP_NOT_RESPONDING":
                return Localization.getLocalizedName("idnow.platform.abort.ident.reason.app.frozen");
            default:
                return Localization.getLocalizedName("idnow.platform.abort.ident.reason.other");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder reasonHolder, int position) {
        ((ReasonViewHolder)reasonHolder).titleText.setText(reasonText(reasons.get(position)));
        // The checked state is bound explicitly both ways because recycled holders keep the state
        // of the row they showed before.
        if (selectedPosition == position) {
            ((ReasonViewHolder)reasonHolder).radioButton.setChecked(true);
        } else {
            ((ReasonViewHolder)reasonHolder).radioButton.setChecked(false);
        }
        // A new listener is attached at each bind, replacing the one left from the holder's
        // previous row.
        reasonHolder.itemView.setOnClickListener(new View.OnClickListener() {
            // The position is captured once, when the listener is created at bind time.
            int adapterPosition = reasonHolder.getAdapterPosition();
            @Override
            public void onClick(View v) {
                selectedPosition = adapterPosition;
                // Rebinding every row unchecks the previous selection. For example, tapping row 2
                // after row 0 sets selectedPosition to 2, and the rebind checks row 2 and clears
                // row 0.
                notifyDataSetChanged();
                if (listener != null) {
                    String reasonKey = reasons.get(adapterPosition);
                    listener.onReasonSelected(reasonKey, reasonText(reasonKey));
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ReasonViewHolder(inflater.inflate(LayoutIds.itemCancelReason, parent, false));
    }

    @Override
    public int getItemCount() {
        return ValueChecks.sizeOf(reasons);
    }
}
