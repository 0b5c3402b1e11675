/*
 * Wraps a list of document types and helps build grouped data from it. filterMatching appends to a
 * caller's list each held type equal to either of two given types, keeping the held order, and
 * putIfNotEmpty adds a list to a map only when the list has entries.
 */
package de.valvidex.core.ui.main;

import de.valvidex.ai.websocket.DocumentType;
import de.valvidex.core.util.ValueChecks;

import java.util.LinkedHashMap;
import java.util.List;

//Class that makes editing Document data easier

public final class DocumentTypeFilter {

    private List<DocumentType> documentTypeList;

    public DocumentTypeFilter(List<DocumentType> documentTypeList) {
        this.documentTypeList = documentTypeList;
    }

    List<DocumentType> filterMatching(List<DocumentType> list, DocumentType d1, DocumentType d2) {
        for (DocumentType dt : documentTypeList) {
            // A duplicate in the held list is appended once for each occurrence, and a null
            // argument simply never matches.
            if (dt.equals(d1) || dt.equals(d2)) {
                list.add(dt);
            }
        }
        return list;
    }

    static void putIfNotEmpty(LinkedHashMap<String, List<DocumentType>> map, List<DocumentType> docType, String key) {
        // An empty list never becomes a group, so the map holds only lists that have entries.
        if (!ValueChecks.isEmptyCollection(docType)) {
            map.put(key, docType);
        }
    }
}
