/*
 * Lists selectable options in a RecyclerView and offers a prefix search through Filterable.
 * allItems holds every option and filteredItems holds the rows shown. The filter builds a new list
 * off the main thread, then swaps it in inside publishResults and carries the selected item across
 * by equality. A tap stores the row as selected and rebinds every row, so the check mark and the
 * bold primary-colored text move to that row. The tapped item is then reported to
 * itemSelectListener if one is set.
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

import androidx.recyclerview.widget.RecyclerView;

import de.valvidex.core.data.DataOption;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.ValueChecks;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.ResourceIds;

import java.util.ArrayList;
import java.util.List;

public final class ItemListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
    Filterable {

  /**
   * The adapter assigns filteredItems only in publishResults, so the rows shown before any filter
   * runs are whatever the caller placed there.
   */
  List<DataOption> allItems = new ArrayList<>();
  List<DataOption> filteredItems = new ArrayList<>();
  ItemSelectListener itemSelectListener;
  private LayoutInflater inflater;
  private Context context;
  /**
   * An index into filteredItems, not allItems. Filtering moves it to the selected item's new row.
   */
  private int selectedPosition = RecyclerView.NO_POSITION;

  public ItemListAdapter(Context context) {
    this.context = context;
    this.inflater = LayoutInflater.from(context);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = inflater.inflate(LayoutIds.view_country_item, parent, false);
    return new ItemViewHolder(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, final int viewPosition) {
    ItemViewHolder itemHolder = (ItemViewHolder) holder;
    TextView titleView = itemHolder.titleView;
    ImageView checkIcon = itemHolder.checkIcon;

    titleView.setText(filteredItems.get(viewPosition).label);
    // Each bind sets both the colour and typeface and the icon visibility, because recycled
    // holders keep the look of their previous row.
    if (selectedPosition == viewPosition) {
      titleView.setTextColor(ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY));
      IDnowCommonUtils.applyTypeface(context, titleView, "bold");
      checkIcon.setVisibility(View.VISIBLE);
    } else {
      titleView.setTextColor(ThemeColors.getColor(ThemeColors.ColorRole.TEXT));
      IDnowCommonUtils.applyTypeface(context, titleView, "regular");
      checkIcon.setVisibility(View.INVISIBLE);
    }

    holder.itemView.setOnClickListener(new View.OnClickListener() {
      // The position is read once, when the listener is made at bind time, not when the click
      // happens.
      int position = holder.getAdapterPosition();

      @Override
      public void onClick(View v) {
        selectedPosition = position;
        // A full refresh is used so that the previously selected row loses its highlight too.
        notifyDataSetChanged();
        if (itemSelectListener != null) {
          itemSelectListener.onItemSelected(filteredItems.get(position));
        }
      }
    });
  }

  @Override
  public int getItemCount() {
    // The row count follows filteredItems, not allItems.
    return ValueChecks.sizeOf(filteredItems);
  }

  @Override
  public Filter getFilter() {
    return new Filter() {
      @Override
      protected FilterResults performFiltering(CharSequence charSequence) {
        String query = charSequence.toString();
        // Runs on a worker thread, so the list shown is swapped only in publishResults. An empty
        // query gives the allItems list itself, not a copy.
        List<DataOption> results;
        if (query.isEmpty()) {
          results = allItems;
        } else {
          ArrayList<DataOption> filteredList = new ArrayList<>();
          for (DataOption item : allItems) {
            // Case-insensitive prefix match on each label: the query "ge" keeps "Germany" and
            // "Georgia" but not "Algeria". Matches keep their order from allItems.
            if (item.label.toLowerCase().startsWith(query.toLowerCase())) {
              filteredList.add(item);
            }
          }
          results = filteredList;
        }
        FilterResults filterResults = new FilterResults();
        filterResults.values = results;
        return filterResults;
      }

      @SuppressWarnings("unchecked")
      @Override
      protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
        // For an empty query this cast needs allItems to be an ArrayList. The selection follows
        // its item into the new list, and is cleared when the item is filtered out.
        DataOption selected = selectedPosition == RecyclerView.NO_POSITION ? null : filteredItems.get(selectedPosition);
        filteredItems = (ArrayList<DataOption>) filterResults.values;
        // indexOf returns -1, which is RecyclerView.NO_POSITION, when the item was filtered out,
        // so no row is highlighted. For example, an item at row 5 of the full list that is the
        // second match lands at row 1.
        selectedPosition = filteredItems.indexOf(selected);
        notifyDataSetChanged();
      }
    };
  }

  public interface ItemSelectListener {

    void onItemSelected(DataOption item);
  }

  final class ItemViewHolder extends RecyclerView.ViewHolder {

    TextView titleView;
    ImageView checkIcon;

    ItemViewHolder(View itemView) {
      super(itemView);
      titleView = itemView.findViewById(ResourceIds.itemTitle);
      checkIcon = itemView.findViewById(ResourceIds.itemCheckIcon);

      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
      });
      // Starts every row with the regular typeface; onBindViewHolder then switches the selected
      // row to bold.
      IDnowCommonUtils.applyTypeface(context, titleView, "regular");
    }
  }


}
