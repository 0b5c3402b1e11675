/*
 * Spinner adapter over the shared countries array, with an extra blank row at position 0. getView
 * builds the closed spinner's row with only the flag icon. getDropDownView builds the list rows
 * with the icon and the country name in the regular font. Both build the blank row as a bare
 * TextView, and both treat a recycled TextView as a spacer and inflate a fresh item instead.
 * getCount adds one to the superclass count to make room for the blank row.
 */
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
 * Position 0 is an empty spacer row, and every other position p shows countries[p - 1]. With 3
 * countries, getCount is 4 and position 1 shows countries[0].
 */
public final class CountrySpinnerAdapter extends ArrayAdapter<Country> {
    /**
     * Shared by all instances, and loaded once when the class is initialised.
     */
    public static Country[] countries = Country.getAll();
    /**
     * Built from the constructor's context and used for both item layouts.
     */
    private LayoutInflater inflater;

    // Empty placeholder row shown at position 0; collapsed to zero height in the drop-down.
    private View createSpacerView(boolean collapsed) {
        TextView textView = new TextView(getContext());
        textView.setText("");
        // Vertical padding comes from the spinner item padding dimension; a collapsed row is then
        // forced to a height of 0.
        int padding = getContext().getResources().getDimensionPixelSize(DimenRes.idnow_spinner_item_padding);
        textView.setPadding(0, padding, 0, padding);
        if (collapsed) {
            textView.setHeight(0);
        }
        return textView;
    }

    public final View getDropDownView(int position, View view, ViewGroup viewGroup) {
        if (position == 0) {
            return createSpacerView(true);
        }
        position--;
        // A recycled bare TextView is a spacer row and lacks the icon and text views, so a new
        // item is inflated.
        if (view == null || (view instanceof TextView)) {
            // Inflated with a null parent, so the layout root's own layout parameters are not
            // resolved against viewGroup.
            view = this.inflater.inflate(LayoutIds.idnow_drop_down_spinner_item, null);
        }
        ((ImageView) view.findViewById(ResourceIds.idk_icon)).setImageResource(countries[position].iconResId);
        TextView textView = view.findViewById(ResourceIds.idr_text);
        textView.setText(countries[position].displayName);
        IDnowCommonUtils.applyFont(getContext(), textView, "regular");
        return view;
    }

    /**
     * Closed spinner row: only the flag icon is set, and the country name is not shown.
     */
    public final View getView(int position, View view, ViewGroup viewGroup) {
        if (position == 0) {
            return createSpacerView(false);
        }
        position--;
        if (view == null || (view instanceof TextView)) {
            view = this.inflater.inflate(LayoutIds.idnow_spinner_item, null);
        }
        ((ImageView) view.findViewById(ResourceIds.idk_icon)).setImageResource(countries[position].iconResId);
        return view;
    }

    public final int getCount() {
        // Adds one for the spacer row, so the item at super.getCount() is still reachable after
        // the shift.
        return super.getCount() + 1;
    }

    public CountrySpinnerAdapter(Context context) {
        // The superclass gets the same countries array, so super.getCount() equals
        // countries.length.
        super(context, LayoutIds.idnow_spinner_item, countries);
        this.inflater = LayoutInflater.from(context);
    }
}
