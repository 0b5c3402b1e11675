/*
 * Shows a searchable list of DataOption items under a title and hands the picked one to a
 * CountrySelectListener. show packs a position, title and option list into the arguments.
 * onCreateView builds the list, adapter and search field, and onActivityCreated, which runs after
 * it, fills the adapter from the arguments. Search text flows through SearchTextWatcher into the
 * adapter's filter. A pick comes back through onItemSelected, which restamps it with the stored
 * position and pops the back stack.
 */
package de.valvidex.core.ui.main;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.valvidex.core.data.DataOption;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.FragmentNavigator;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.render.AnimRes;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.ResourceIds;

import java.util.ArrayList;
import java.util.List;

public class CountryPickerFragment extends Fragment implements ItemListAdapter.ItemSelectListener {

    /**
     * Taken from the arguments; it replaces the position of the picked option before the option
     * reaches the listener.
     */
    private int position;
    ItemListAdapter adapter;
    public CountryPickerFragment.CountrySelectListener countryListener;
    private TextView titleText;

    public static void show(BaseActivity activity, int position, String title, List<DataOption> options) {
        Bundle args = new Bundle();
        args.putInt("position_data", position);
        args.putString("title_data", title);
        // options must really be an ArrayList, since it is cast, not copied, and its items go into
        // the Bundle as Parcelables.
        args.putParcelableArrayList("list_country_data", (ArrayList<? extends Parcelable>) options);
        FragmentNavigator.showFragmentAt(activity, CountryPickerFragment.class, args, AnimRes.enterAnimation, AnimRes.exitAnimation);
    }

    @Override
    public final void onItemSelected(DataOption option) {
        // countryListener has no null check, so it must be set before any item can be picked;
        // label and value are kept and only the position is replaced, then popping the back stack
        // closes this picker.
        this.countryListener.onCountryPicked(new DataOption(position, option.label, option.value));
        getFragmentManager().popBackStack();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String title = getArguments().getString("title_data");
        position = getArguments().getInt("position_data");
        ArrayList<DataOption> options = getArguments().getParcelableArrayList("list_country_data");
        // Both fields get the same list object, so the full list and the shown list start out
        // equal.
        adapter.allItems = options;
        adapter.filteredItems = options;
        adapter.notifyDataSetChanged();
        titleText.setText(title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragmentCountryPicker, container, false);
        titleText = view.findViewById(ResourceIds.countryPickerTitle);
        ImageView closeButton = view.findViewById(ResourceIds.countryPickerIcon);
        closeButton.setColorFilter(ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY));
        RecyclerView recyclerView = view.findViewById(ResourceIds.countryPickerList);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.adapter = new ItemListAdapter(getContext());
        this.adapter.itemSelectListener = this;
        recyclerView.setAdapter(this.adapter);
        EditText searchInput = view.findViewById(ResourceIds.countryPickerSearch);
        searchInput.addTextChangedListener(new SearchTextWatcher(this));
        searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));
        IDnowCommonUtils.applyFont(this.getContext(), titleText, "regular");
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public interface CountrySelectListener {
        void onCountryPicked(DataOption option);
    }
}
