/*
 * Lists the keys of a map of document options in a RecyclerView through CountryAdapter and
 * forwards the user's choice to selectionListener. The map does not travel in the Bundle:
 * newInstance puts it in a static ObjectStore and passes only the returned id in the arguments,
 * and onActivityCreated fetches it back with that id. onCreateView must have set up recyclerView
 * before onActivityCreated attaches the adapter.
 */
package de.valvidex.core.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.valvidex.ai.websocket.DocumentOption;
import de.valvidex.core.data.CountryData;
import de.valvidex.core.store.ObjectStore;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.ResourceIds;

import java.util.ArrayList;
import java.util.Map;

public final class DocumentListFragment extends Fragment implements CountryAdapter.CountrySelectionListener {

    //Key to pass data to the fragment
    private static final String DOCUMENT_OPTION_KEY = "document_option_data";
    /**
     * Static, so one store is shared by every instance and outlives any single fragment.
     */
    private static ObjectStore documentOptionStore = new ObjectStore();

    public interface SelectionListener {
        void onSelected(String item);
    }
    /**
     * Has to be set by the caller before any selection, since onCountrySelected calls it without a
     * null check.
     */
    SelectionListener selectionListener;
    private RecyclerView recyclerView;
    private CountryData documentData; //To pass data to Adapter
    CountryAdapter adapter;
    private LinearLayoutManager layoutManager;

    private Map<String, DocumentOption> documentOptions;   //The documents/data set being used
    private ArrayList<String> documentKeys; //Data References for the recyclerview

    public static DocumentListFragment newInstance(Map<String, DocumentOption> documentOptions) {
        final DocumentListFragment documentListFragment = new DocumentListFragment();
        final Bundle args = new Bundle();
        // Only the id returned by the store goes into the arguments; the map itself stays in the
        // store.
        final long documentOptionObjId = documentOptionStore.store(documentOptions);
        args.putLong(DOCUMENT_OPTION_KEY, documentOptionObjId);
        documentListFragment.setArguments(args);
        return documentListFragment;
    }

    @Override
    public final void onCountrySelected(String selectedCountry) {
        // Hides the keyboard after passing on the choice, using recyclerView for the window token.
        selectionListener.onSelected(selectedCountry);
        IDnowCommonUtils.hideKeyboard(getContext(), recyclerView);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Get data
        long documentOptionObjId = getArguments().getLong(DOCUMENT_OPTION_KEY);
        // Unchecked cast of whatever the store holds under this id; when that is null the list
        // below ends up empty.
        documentOptions = (Map<String, DocumentOption>) documentOptionStore.fetch(documentOptionObjId);

        //List of Document Names (Keys)
        documentData = new CountryData();
        // Row order follows the map's own iteration order.
        documentKeys = documentOptions != null ? new ArrayList<>(documentOptions.keySet()) : new ArrayList<>();
        documentData.keys = documentKeys;

        if (documentOptions != null && documentKeys.size() > 0) {
            documentOptions.get(documentKeys.get(0)).getDocumentTypes();
        }

        //Adapter
        adapter = new CountryAdapter(getContext(), documentData, documentOptions);
        // Selections from the adapter come back to onCountrySelected.
        adapter.listener = this;
        recyclerView.setAdapter(adapter);

        // Both adapter fields refer to the same documentKeys list, so the list starts unfiltered.
        adapter.filteredCountries = adapter.allCountries = documentKeys;
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragmentDocumentList, container, false);
        recyclerView = view.findViewById(ResourceIds.recyclerView);
        // Lets RecyclerView skip relayout when the adapter's contents change.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        return view;
    }
}
