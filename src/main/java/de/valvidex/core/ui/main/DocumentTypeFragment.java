/*
 * Shows a localized header above an expandable list of document types grouped by name, and reports
 * the chosen type through OnDocumentSelectedListener. onCreateView inflates the layout, binds the
 * list and styles the header. onActivityCreated then sets ready and attaches four listeners, each
 * of which holds this fragment and reads its fields. The click listeners turn a group position
 * into a name through groupNames, then turn that name into its documents through documentsByGroup,
 * so both must describe the same groups in the same order.
 */
package de.valvidex.core.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.valvidex.ai.websocket.DocumentType;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.Localization;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.ResourceIds;

import java.util.LinkedHashMap;
import java.util.List;

public final class DocumentTypeFragment extends Fragment {
    OnDocumentSelectedListener listener;
    ExpandableListView documentList;
    /**
     * Index i holds the key of the group shown at list position i.
     */
    List<String> groupNames;
    LinkedHashMap<String, List<DocumentType>> documentsByGroup;
    DocumentListAdapter adapter;
    /**
     * The click listeners consume every tap while this is false.
     */
    boolean ready;

    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // ready becomes true before the listeners are attached, so any click they receive already
        // sees it.
        this.ready = true;
        this.documentList.setOnGroupClickListener(new GroupClickListener(this));
        this.documentList.setOnGroupCollapseListener(new GroupCollapseListener(this));
        this.documentList.setOnChildClickListener(new ChildClickListener(this));
        this.documentList.setOnGroupExpandListener(new GroupExpandListener(this));

    }

    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        final View view = layoutInflater.inflate(LayoutIds.idnow_fragment_document_type, viewGroup, false);
        this.documentList = view.findViewById(ResourceIds.idq_document_select_list);
        TextView label = view.findViewById(ResourceIds.ido_label);

        IDnowCommonUtils.applyFont(getContext(), label, "bold");
        label.setTextColor(ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY));
        label.setText(Localization.getLocalizedName("idnow.platform.classification.idselection.select.idtype"));

        return view;
    }

    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    public static DocumentTypeFragment newInstance() {
        DocumentTypeFragment documentTypeFragment = new DocumentTypeFragment();
        documentTypeFragment.setArguments(new Bundle());
        return documentTypeFragment;
    }

    public interface OnDocumentSelectedListener {
        void onDocumentSelected(DocumentType documentType);
    }
}
