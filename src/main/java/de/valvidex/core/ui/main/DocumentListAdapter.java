/*
 * Feeds an expandable list in which each group is a localization key for a title and each child is
 * a DocumentType. Children are found by looking up the group's title in the map, so every title in
 * groupTitles must be a key of childTypesByGroup. A group row shows the localized title, an
 * animation chosen by the key's last dot-separated segment and an expand indicator. A child row
 * shows the localized name of the document type, or the enum's own name when no key is mapped.
 * Item ids are plain positions, and hasStableIds reports false.
 */
package de.valvidex.core.ui.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.DocumentType;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.Localization;
import de.valvidex.render.DrawableIds;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.RawResources;
import de.valvidex.render.ResourceIds;

import java.util.LinkedHashMap;
import java.util.List;

final class DocumentListAdapter extends BaseExpandableListAdapter {

    private Context context;

    private List<String> groupTitles;
    /**
     * Its iteration order does not decide the display order; groupTitles does.
     */
    private LinkedHashMap<String, List<DocumentType>> childTypesByGroup;

    //Constructor
    public DocumentListAdapter(Context context, List<String> groupTitles, LinkedHashMap<String, List<DocumentType>> childTypesByGroup) {
        this.context = context;
        this.groupTitles = groupTitles;
        this.childTypesByGroup = childTypesByGroup;
    }

    @Override
    public final Object getChild(int groupPosition, int childPosition) {
        // A title missing from the map makes get return null, and the next call throws
        // NullPointerException.
        List<DocumentType> childTypes = childTypesByGroup.get(groupTitles.get(groupPosition));
        return childTypes.get(childPosition);
    }

    @Override
    public final long getChildId(int groupPosition, int childPosition) {
        // Positions are unique only within a group, which is why hasStableIds returns false.
        return childPosition;
    }

    @Override
    public final View getChildView(int groupPosition, int childPosition, boolean lastChild, View convertView, ViewGroup parent) {
        final DocumentType documentType = (DocumentType) getChild(groupPosition, childPosition);
        View row;
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Rows are inflated without a parent, so layout params on the layout's root element
            // are not applied.
            row = layoutInflater.inflate(LayoutIds.itemDocumentType, null);
        } else {
            row = convertView;
        }

        final TextView textView = row.findViewById(ResourceIds.documentTypeText);
        IDnowCommonUtils.setFont(context, textView, "regular");
        final String documentTypeKey;
        // Each known type maps to its localization key; any other value falls to default with a
        // null key.
        switch (documentType) {
            case IDCARD_PAPER:
                documentTypeKey = "idnow.platform.classification.idselection.idtype.v2.idcard.paper";
                break;
            case IDCARD:
                documentTypeKey = "idnow.platform.classification.idselection.idtype.v2.idcard";
                break;
            case PASSPORT:
                documentTypeKey = "idnow.platform.classification.idselection.idtype.v2.passport";
                break;
            case DRIVERS_LICENSE:
                documentTypeKey = "idnow.platform.classification.idselection.idtype.v2.dl";
                break;
            case DRIVERS_LICENSE_PAPER:
                documentTypeKey = "idnow.platform.classification.idselection.idtype.v2.paperdl";
                break;
            case RESIDENCE_PERMIT:
                documentTypeKey = "idnow.platform.classification.idselection.idtype.v2.residencepermit";
                break;
            case RESIDENCE_PERMIT_PAPER:
                documentTypeKey = "idnow.platform.classification.idselection.idtype.v2.residencepermit.paper";
                break;
            default:
                documentTypeKey = null;
        }
        if (documentTypeKey != null) {
            textView.setText(Localization.getLocalizedName(documentTypeKey));
        } else {
            // Falls back to the enum constant's name when no key is mapped.
            textView.setText(documentType.toString());
        }
        return row;
    }

    @Override
    public final int getChildrenCount(int groupPosition) {
        // Throws NullPointerException when the title has no entry in the map.
        return childTypesByGroup.get(groupTitles.get(groupPosition)).size();
    }

    @Override
    public final Object getGroup(int groupPosition) {
        return groupTitles.get(groupPosition);
    }

    @Override
    public final int getGroupCount() {
        return groupTitles.size();
    }

    @Override
    public final long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String groupKey = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(LayoutIds.itemDocumentGroup, null);
        }

        TextView textView = convertView.findViewById(ResourceIds.groupTitleText);
        IDnowCommonUtils.setFont(context, textView, "regular");
        LottieAnimationView lottieAnimationView = convertView.findViewById(ResourceIds.groupAnimation);
        // Takes the text after the last dot: "a.b.passport" yields "passport", and a key without a
        // dot yields the whole key because lastIndexOf returns -1.
        String suffix = groupKey.substring(groupKey.lastIndexOf(".") + 1);
        // Any suffix other than passport, driver or permit keeps the generic document animation.
        int animationRes = RawResources.animationDocument;

        if(suffix.equals("passport")) {
            animationRes = RawResources.animationPassport;
        } else if(suffix.equals("driver")) {
            animationRes = RawResources.animationDriver;
        } else if(suffix.equals("permit")) {
            animationRes = RawResources.animationPermit;
        }

        // Only sets the animation; nothing here starts playback.
        lottieAnimationView.setAnimation(animationRes);
        textView.setText(Localization.getLocalizedName(groupKey));

        ImageView imageView = convertView.findViewById(ResourceIds.groupIndicator);
        // The indicator is set on every bind because a recycled view may still show the state of
        // another group.
        if (isExpanded) {
            imageView.setImageResource(DrawableIds.groupExpanded);
        } else {
            imageView.setImageResource(DrawableIds.groupCollapsed);
        }
        return convertView;
    }

    @Override
    public final boolean hasStableIds() {
        return false;
    }

    @Override
    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        // Lets every child row receive selection and click events.
        return true;
    }
}
