/*
 * Feeds a RecyclerView with country names that can be narrowed by a typed prefix, and marks one
 * row as selected. Rows come from filteredCountries. Each name is looked up in the documents map
 * to get a country code, and the last dot-separated part of that code picks the flag. Tapping a
 * row records its position and rebinds every row so the highlight moves. When a listener is set,
 * the tap also stores the current filtered list in the shared CountryData and reports the tapped
 * name. getFilter rebuilds filteredCountries from allCountries.
 */
package de.valvidex.core.ui.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import de.valvidex.ai.websocket.DocumentOption;
import de.valvidex.core.data.Country;
import de.valvidex.core.data.CountryData;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.ValueChecks;
import de.valvidex.render.ColorResources;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.ResourceIds;

import java.util.ArrayList;
import java.util.Map;

public final class CountryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * The full unfiltered list that the filter searches. A filter result is either this same list
     * object or a new subset list.
     */
    ArrayList<String> allCountries = new ArrayList<>();

    CountrySelectionListener listener;

    private LayoutInflater inflater;

    private Context context;

    private CountryData countryData;

    /**
     * Scratch fields reused on every bind; they hold only the values of the row bound most
     * recently.
     */
    private String rowCountryCode;

    private String rowName;

    private Map<String, DocumentOption> documents;

    ArrayList<String> filteredCountries = new ArrayList<>();

    /**
     * Adapter position of the highlighted row in filteredCountries. -1 matches no position, so no
     * row is highlighted.
     */
    int selectedPosition = -1;

    final class CountryViewHolder extends RecyclerView.ViewHolder {
        View selectionView;

        ImageView flagView;

        ConstraintLayout rootLayout;

        TextView nameText;

        /**
         * Looks up the row views once per holder, so binding does not repeat findViewById for each
         * row.
         */
        CountryViewHolder(View view) {
            super(view);
            this.nameText = view.findViewById(ResourceIds.countryName);
            this.flagView = view.findViewById(ResourceIds.countryFlag);
            this.selectionView = view.findViewById(ResourceIds.countrySelection);
            this.rootLayout = view.findViewById(ResourceIds.countryItemRoot);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
    }

    public interface CountrySelectionListener {
        void onCountrySelected(String countryName);
    }

    public CountryAdapter(Context context, CountryData countryData, Map<String, DocumentOption> map) {
        this.inflater = LayoutInflater.from(context);
        this.countryData = countryData;
        this.documents = map;
        this.context = context;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Skips drawing when the position lies past the filtered list, but the click listener
        // below is still attached.
        if (position < getItemCount()) {
            CountryViewHolder countryViewHolder = (CountryViewHolder) holder;
            TextView nameText = countryViewHolder.nameText;
            ImageView flagView = countryViewHolder.flagView;
            View rootLayout = countryViewHolder.rootLayout;
            this.rowName = this.filteredCountries.get(position);
            nameText.setText(this.rowName);
            // Every displayed name must be a key in documents. The flag code is the text after the
            // last dot, e.g. "a.b.DE" gives "DE". A code with no dot is used whole, because
            // lastIndexOf returns -1 and substring then starts at 0.
            this.rowCountryCode = this.documents.get(this.rowName).getCountryCode();
            flagView.setImageResource(Country.getFlagResource(rowCountryCode.substring(rowCountryCode.lastIndexOf(".") + 1)));
            // Both branches set the typeface and the background, so a recycled holder does not
            // keep the highlight of the row it showed before.
            if (this.selectedPosition == position) {
                IDnowCommonUtils.applyTypeface(this.context, nameText, "bold");
                rootLayout.setBackgroundColor(this.context.getResources().getColor(ColorResources.selectedItemBackground));
            } else {
                nameText.setTextColor(ThemeColors.getColor(ThemeColors.ColorRole.TEXT));
                IDnowCommonUtils.applyTypeface(this.context, nameText, "regular");
                rootLayout.setBackgroundColor(this.context.getResources().getColor(ColorResources.itemBackground));
            }
        }
        // A new listener is attached on every bind and replaces the earlier one on this recycled
        // view.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            int position;

            {
                // The position is captured when the bind creates the listener, not when the click
                // happens.
                this.position = holder.getAdapterPosition();
            }

            @Override
            public void onClick(View view) {
                CountryAdapter.this.selectedPosition = this.position;
                // Rebinding all rows is what moves the bold text and the selected background to
                // the tapped row.
                CountryAdapter.this.notifyDataSetChanged();
                if (CountryAdapter.this.listener != null) {
                    // CountryData is pointed at the list object shown at tap time, not at a copy.
                    // Later filtering assigns a new list to filteredCountries, which leaves
                    // CountryData holding the list seen at the tap.
                    CountryAdapter.this.countryData.countries = CountryAdapter.this.filteredCountries;
                    // A captured position past the end falls back to the first name. For example,
                    // position 5 with 3 names reports index 0.
                    if (this.position >= CountryAdapter.this.getItemCount()) {
                        this.position = 0;
                    }
                    CountryAdapter.this.listener.onCountrySelected(CountryAdapter.this.filteredCountries.get(this.position));
                }
            }
        });
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new CountryViewHolder(this.inflater.inflate(LayoutIds.countryItem, viewGroup, false));
    }

    @Override
    public final Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Case-insensitive prefix match on the display name, e.g. "ger" matches "Germany"
                // but not "Algeria". An empty query shows all countries.
                // Runs on a worker thread, so the displayed list is swapped only in publishResults.
                String query = charSequence.toString();
                // An empty query returns the allCountries object itself, so the displayed list and
                // the full list become the same object.
                ArrayList<String> results;
                if (query.isEmpty()) {
                    results = CountryAdapter.this.allCountries;
                } else {
                    ArrayList<String> matches = new ArrayList<>();
                    for (String name : CountryAdapter.this.allCountries) {
                        if (name.toLowerCase().startsWith(query.toLowerCase())) {
                            matches.add(name);
                        }
                    }
                    results = matches;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = results;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Filter delivers results on the main thread. Swapping the list and notifying here
                // keeps the adapter in step with what RecyclerView reads.
                CountryAdapter.this.filteredCountries = (ArrayList) filterResults.values;
                CountryAdapter.this.notifyDataSetChanged();
            }
        };
    }

    @Override
    public final int getItemCount() {
        // The count follows the current filtered list, so it changes after each publishResults.
        return ValueChecks.sizeOf(this.filteredCountries);
    }
}
