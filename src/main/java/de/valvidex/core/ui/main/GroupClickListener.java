/*
 * Handles taps on group rows of the document list. A group holding exactly one document selects it
 * straight away through the fragment's listener, while other groups fall through to the list's
 * default expand and collapse.
 */
package de.valvidex.core.ui.main;

import android.view.View;
import android.widget.ExpandableListView;

import de.valvidex.ai.websocket.DocumentType;
import de.valvidex.core.util.ValueChecks;

import java.util.List;
import java.util.Map;

final class GroupClickListener implements ExpandableListView.OnGroupClickListener {
    final DocumentTypeFragment fragment;

    public final boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
        if (!this.fragment.ready) {
            // Consumes the tap before onActivityCreated sets ready, so no group expands either.
            return true;
        }
        Map<String, List<DocumentType>> documentsByGroup = this.fragment.documentsByGroup;
        boolean isEmpty = documentsByGroup == null || documentsByGroup.isEmpty();
        // A group holding a single document selects it directly instead of expanding.
        if (!isEmpty && !ValueChecks.isEmptyCollection(this.fragment.groupNames) && this.fragment.documentsByGroup.get(this.fragment.groupNames.get(groupPosition)).size() == 1) {
            this.fragment.listener.onDocumentSelected(this.fragment.documentsByGroup.get(this.fragment.groupNames.get(groupPosition)).get(0));
            return true;
        }
        // Returning false lets ExpandableListView expand or collapse the group; for example, a
        // group with three documents opens to show all three.
        return false;
    }

    GroupClickListener(DocumentTypeFragment documentTypeFragment) {
        this.fragment = documentTypeFragment;
    }
}
