/*
 * Routes a tap on a child row of the document list to the fragment's selection listener. It finds
 * the document by group name first and then by child position.
 */
package de.valvidex.core.ui.main;

import android.view.View;
import android.widget.ExpandableListView;

final class ChildClickListener implements ExpandableListView.OnChildClickListener {
    final DocumentTypeFragment fragment;

    public final boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
        if (!this.fragment.ready) {
            // Returning true consumes the tap, so no child can be selected until onActivityCreated
            // sets ready.
            return true;
        }
        this.fragment.listener.onDocumentSelected(this.fragment.documentsByGroup.get(this.fragment.groupNames.get(groupPosition)).get(childPosition));
        return false;
    }

    ChildClickListener(DocumentTypeFragment documentTypeFragment) {
        this.fragment = documentTypeFragment;
    }
}
