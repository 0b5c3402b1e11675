/*
 * Binds OCR results as label-and-value rows in a RecyclerView and wires the redo and proceed
 * buttons found in a container supplied by the caller. The constructor sets the container's
 * background, the button texts, the proceed button's tint and click handlers that forward to
 * OcrCheckListener; setButtonsEnabled lets the caller switch both buttons together. Each row takes
 * its label from the localized field type and its value from the plain text. Address fields may
 * span several lines, and the last row has no divider.
 */
package de.valvidex.core.ui.main;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.valvidex.ai.websocket.OcrResult;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.component.IDnowGhostButton;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.Localization;
import de.valvidex.core.util.ValueChecks;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.ResourceIds;

import java.util.ArrayList;
import java.util.List;

final class OcrResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller fills this list; the adapter reads it only in getItemCount and onBindViewHolder.
     */
    List<OcrResult> results = new ArrayList<>();
    private LayoutInflater inflater;
    private final OcrCheckListener listener;
    private LinearLayout container;
    private IDnowPrimaryButton proceedButton;
    private IDnowGhostButton redoButton;
    private Context context;

    public OcrResultAdapter(Context context, OcrCheckListener listener, LinearLayout container) {
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.container = container;
        this.context = context;
        container.setBackgroundColor(ThemeColors.getColor(ThemeColors.ColorRole.WHITE));
        // Both buttons are looked up inside the container, so its layout must contain views with
        // the redoButton and proceedButton ids; the adapter never inflates them.
        redoButton = this.container.findViewById(ResourceIds.redoButton);
        redoButton.setText(Localization.getLocalizedName("idnow.platform.ocr.v2.checkscreen.redoButton"));
        redoButton.setOnClickListener(view -> listener.onRedoClicked());
        proceedButton = this.container.findViewById(ResourceIds.proceedButton);
        proceedButton.setText(Localization.getLocalizedName("idnow.platform.ocr.v2.checkscreen.proceedButton"));
        // Tints the proceed button with the theme's primary colors, mapped onto the theme's color
        // states.
        IDnowCommonUtils.setButtonTint(proceedButton, new ColorStateList(ThemeColors.getColorStateList(), ThemeColors.getPrimaryColors()));
        proceedButton.setOnClickListener(view -> listener.onProceedClicked());
    }

    public void setButtonsEnabled(boolean enabled) {
        if (redoButton != null) {
            redoButton.setEnabled(enabled);
        }
        if (proceedButton != null) {
            proceedButton.setEnabled(enabled);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(LayoutIds.view_field_ocr_result, parent, false);
        return new OcrViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        OcrViewHolder viewHolder = (OcrViewHolder) holder;
        final OcrResult ocrResult = results.get(position);
        // A null result, or one of the MRZ field type, gets no label or value set here; only its
        // divider is updated below.
        if (ValueChecks.isNotNull(ocrResult) && !"idnow.platform.ocr.checkscreenLabel.mrz"
                .equals(ocrResult.getFieldType())) {
            final String type = results.get(position).getFieldType();
            // The field type doubles as the localization key for the row's label.
            final String name = Localization
                    .getLocalizedName(type);
            final String value = results.get(position).getPlainText();
            // Street and city values may wrap to five lines and every other field is cut to one.
            // The limit is set on every bind because holders are recycled between field types.
            if (type.equalsIgnoreCase("idnow.platform.ocr.checkscreenLabel.addressStreet")
                    || type.equalsIgnoreCase("idnow.platform.ocr.checkscreenLabel.addressCity")) {
                viewHolder.valueText.setMaxLines(5);
            } else {
                viewHolder.valueText.setMaxLines(1);
            }
            viewHolder.label.setText(name);
            viewHolder.valueText.setText(value);
        }

        // Only the last row hides its divider; a recycled row shows it again.
        if (position == getItemCount() - 1) {
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Returns zero rows whenever ValueChecks reports the list as empty; otherwise it returns
        // the list size.
        if (ValueChecks.isEmptyCollection(results)) {
            return 0;
        } else {
            return results.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every row shares one view type, so any holder can be reused for any position.
        return 1;
    }

    public interface OcrCheckListener {
        void onRedoClicked();

        void onProceedClicked();
    }

    public final class OcrViewHolder extends RecyclerView.ViewHolder {

        public TextView label;
        public TextView valueText;
        private View divider;

        OcrViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(ResourceIds.ocrFieldLabel);
            valueText = itemView.findViewById(ResourceIds.ocrFieldValue);
            divider = itemView.findViewById(ResourceIds.ocrFieldDivider);
            IDnowCommonUtils.applyTypeface(context, label, "regular");
            IDnowCommonUtils.applyTypeface(context, valueText, "regular");
        }
    }
}
