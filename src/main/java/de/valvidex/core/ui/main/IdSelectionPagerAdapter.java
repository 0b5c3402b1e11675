/*
 * Pager adapter with two fixed pages: the country list at position 0 and the document type list at
 * 1, both created once in the constructor. It listens to both child fragments. A country pick
 * looks up that country's options, notifies the callback and rebuilds the type page's grouped data
 * and adapter, while a type pick is forwarded to the callback. The callback must be set before any
 * selection arrives.
 */
package de.valvidex.core.ui.main;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import de.valvidex.ai.websocket.DocumentOption;
import de.valvidex.ai.websocket.DocumentType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class IdSelectionPagerAdapter extends FragmentPagerAdapter implements  DocumentListFragment.SelectionListener, DocumentTypeFragment.OnDocumentSelectedListener {

    /**
     * Implemented by IdSelectionFragment, which receives the chosen country and the chosen
     * document type.
     */
    public interface SelectionCallback {
        void onCountrySelected(String countryCode, String name);
        void onDocumentTypeSelected(DocumentType type);
    }

    private Map<String, DocumentOption> documentOptions;
    private String countryCode;
    private List<DocumentType> documentTypes = new ArrayList<>();
    /**
     * Package-private because CountrySearchWatcher filters this fragment's adapter directly.
     */
    DocumentListFragment countryListFragment;
    private DocumentTypeFragment typeFragment;

    SelectionCallback callback;


    public IdSelectionPagerAdapter(FragmentManager fm, Map<String, DocumentOption> map) {
        super(fm);
        documentOptions = map;
        countryListFragment = DocumentListFragment.newInstance(documentOptions);
        typeFragment = DocumentTypeFragment.newInstance();
        countryListFragment.selectionListener = this;
        typeFragment.listener = this;
    }

    @Override
    public final Fragment getItem(int position) {
        // Any position other than 0 returns the type page; getCount limits positions to 0 and 1.
        return position == 0 ? countryListFragment : typeFragment;
    }

    @Override
    public final int getCount() {
        return 2;
    }

    @Override
    public final void onSelected(String countryName) {
        // countryName is the key into documentOptions. The callback fires before the groups are
        // built, so the pager moves to page 1 before the type list below is replaced.
        countryCode = documentOptions.get(countryName).getCountryCode();
        documentTypes = documentOptions.get(countryName).getDocumentTypes();
        callback.onCountrySelected(countryCode,countryName);

        DocumentTypeFilter filter = new DocumentTypeFilter(documentTypes);

        // map of groups of document types
        LinkedHashMap<String,List<DocumentType>> documentMap= new LinkedHashMap<>();

        // create sublist for passport
        List<DocumentType> targetPassportTypes = new ArrayList<>();
        // Each group gives filterMatching an empty target list and two document types, the paper
        // variant where one exists; passport passes the same type twice.
        List<DocumentType> matchingPassport = filter.filterMatching(targetPassportTypes,DocumentType.PASSPORT, DocumentType.PASSPORT);
        // Groups are inserted in the order passport, driver's license, residence permit, ID card,
        // and LinkedHashMap keeps that order for the group names below.
        DocumentTypeFilter.putIfNotEmpty(documentMap,matchingPassport, "idnow.platform.classification.idselection.typegroup.passport");

        // create sublist for drivers license
        List<DocumentType> targetDriversLicenseTypes = new ArrayList<>();
        List<DocumentType> matchingDriversLicense = filter.filterMatching(targetDriversLicenseTypes, DocumentType.DRIVERS_LICENSE, DocumentType.DRIVERS_LICENSE_PAPER);
        DocumentTypeFilter.putIfNotEmpty(documentMap,matchingDriversLicense, "idnow.platform.classification.idselection.typegroup.license.driver");

        // create sublist for residence permits
        List<DocumentType> targetResidenceTypes = new ArrayList<>();
        List<DocumentType> matchingResidence = filter.filterMatching(targetResidenceTypes, DocumentType.RESIDENCE_PERMIT, DocumentType.RESIDENCE_PERMIT_PAPER);
        DocumentTypeFilter.putIfNotEmpty(documentMap,matchingResidence, "idnow.platform.classification.idselection.typegroup.residence.permit");

        // create sublist for id cards
        List<DocumentType> targetIdCardTypes = new ArrayList<>();
        List<DocumentType> matchingIdCard = filter.filterMatching(targetIdCardTypes, DocumentType.IDCARD, DocumentType.IDCARD_PAPER);
        DocumentTypeFilter.putIfNotEmpty(documentMap,matchingIdCard, "idnow.platform.classification.idselection.typegroup.id.document");

        // add to data
        typeFragment.documentsByGroup = documentMap;

        // create list of group names
        List<String> groupNames = new ArrayList<>(documentMap.keySet());
        // The group names are the localization keys used above, in insertion order.
        typeFragment.groupNames = groupNames;
        // A new adapter is built on every country pick, so earlier groups do not linger when the
        // user goes back and picks another country.
        typeFragment.adapter = new DocumentListAdapter(typeFragment.getActivity(), groupNames, typeFragment.documentsByGroup);
        typeFragment.documentList.setAdapter(typeFragment.adapter);
    }

    @Override
    public final void onDocumentSelected(DocumentType type) {
        callback.onDocumentTypeSelected(type);
    }

    public final void setTypeSelectionEnabled(boolean isEnabled) {
        // Sets the type fragment's ready flag; IdSelectionFragment calls this with false on
        // disconnect and with true one second after reconnecting.
        typeFragment.ready = isEnabled;
    }
}
