package de.valvidex.core.ui.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.valvidex.core.data.Country;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.render.DimenRes;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.ResourceIds;

/**
 * Position 0 is an empty spacer row, and every other position p shows documentTypes[p - 1]. With 3
 * countries, getCount is 4 and position 1 shows documentTypes[0].
 */
public final class DocumentTypeAdapter extends ArrayAdapter<Country> {
    /**
     * Shared by all instances, and loaded once when the class is initialised.
     */
    public static Country[] documentTypes = Country.getAll();
    private LayoutInflater inflater;

    // Empty placeholder row shown at position 0; collapsed to zero height in the drop-down.
    private View createSpacerView(boolean collapsed) {
        TextView textView = new TextView(getContext());
        textView.setText("");
        int dimensionPixelSize = getContext().getResources().getDimensionPixelSize(DimenRes.idnow_spinner_item_padding);
        textView.setPadding(0, dimensionPixelSize, 0, dimensionPixelSize);
        if (collapsed) {
            textView.setHeight(0);
        }
        return textView;
    }

    public final View getDropDownView(int i, View view, ViewGroup viewGroup) {
        if (i == 0) {
            return createSpacerView(true);
        }
        i--;
        // A recycled bare TextView is a spacer row and lacks the icon and text views, so a new
        // item is inflated.
        if (view == null || (view instanceof TextView)) {
            view = this.inflater.inflate(LayoutIds.idnow_drop_down_spinner_item, null);
        }
        ((ImageView) view.findViewById(ResourceIds.idk_icon)).setImageResource(documentTypes[i].iconResId);
        TextView textView = (TextView) view.findViewById(ResourceIds.idr_text);
        textView.setText(documentTypes[i].displayName);
        IDnowCommonUtils.applyFont(getContext(), textView, "regular");
        return view;
    }

    public final View getView(int i, View view, ViewGroup viewGroup) {
        if (i == 0) {
            return createSpacerView(false);
        }
        i--;
        if (view == null || (view instanceof TextView)) {
            view = this.inflater.inflate(LayoutIds.idnow_spinner_item, null);
        }
        ((ImageView) view.findViewById(ResourceIds.idk_icon)).setImageResource(documentTypes[i].iconResId);
        return view;
    }

    public final int getCount() {
        // Adds one for the spacer row, so the item at super.getCount() is still reachable after
        // the shift.
        return super.getCount() + 1;
    }

    public DocumentTypeAdapter(Context context) {
        super(context, LayoutIds.idnow_spinner_item, documentTypes);
        this.inflater = LayoutInflater.from(context);
    }
}
