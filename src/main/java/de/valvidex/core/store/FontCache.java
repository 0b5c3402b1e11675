/*
 * Resolves a typeface for a style name, preferring a downloaded font file over a bundled asset.
 * registerFontFiles must run first: it enables five bundled asset styles and maps each registered
 * file name to a style by substring. loadTypeface turns a style into "<name>.otf" in the app's
 * files directory, else "fonts/<style>.otf" in assets, else null. deleteFontFiles removes the
 * registered files again, and all three methods share the static lists and map.
 */
package de.valvidex.core.store;

import android.content.Context;
import android.graphics.Typeface;

import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.util.ValueChecks;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class FontCache {

    /**
     * Style name to registered file name without the ".otf" suffix, filled by registerFontFiles.
     */
    private static HashMap<String, String> fileNamesByStyle = new HashMap<>();
    /**
     * The list from the last non-empty registration, read by deleteFontFiles.
     */
    private static List<String> fontFileNames = new ArrayList<>();
    /**
     * Styles that have a bundled "fonts/<style>.otf" asset, checked only when no downloaded file
     * exists.
     */
    private static List<String> assetStyles = new ArrayList<>();

    /**
     * Load typeface.
     *
     * @param context
     *         the context
     * @param style
     *         the style
     *
     * @return the typeface
     */
    public static final Typeface loadTypeface(Context context, String style) {

        Typeface typeface = null;

        String fileName = "/" + fileNamesByStyle.get(style) + ".otf";

        try {

            // The files directory comes from the orchestrator's app context, while the context
            // argument is used only for assets.
            File fontFile = new File(IDnowOrchestrator.getAppContext().getFilesDir(), fileName);

            if (fontFile.exists()) {

                typeface = Typeface.createFromFile(fontFile);
            }
            else if (assetStyles.contains(style)) {

                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + style + ".otf");
            }
        }
        catch (Exception exception) {

            // Any failure while building the typeface is printed, and the method returns null.
            exception.printStackTrace();
        }

        // Null when neither the file nor an asset is found, so callers must handle it.
        return typeface;
    }

    public static final void deleteFontFiles() {

        // The try wraps the whole loop, so one exception stops the remaining deletions.
        try {

            String fileName;

            for (Iterator<String> i = fontFileNames.iterator(); i.hasNext();) {

                fileName = "/" + i.next() + ".otf";
                File fontFile = new File(IDnowOrchestrator.getAppContext().getFilesDir(), fileName);

                if (fontFile.exists()) {

                    fontFile.delete();
                }
            }
        }
        catch (Exception exception) {

            exception.printStackTrace();
        }
    }

    public static final void registerFontFiles(List<String> fileNames) {

        // These styles are added before the list is checked, so assets work even when no files are
        // registered.
        assetStyles.add("bold");
        assetStyles.add("regular");
        assetStyles.add("thin");
        assetStyles.add("light");
        assetStyles.add("medium");

        if (!ValueChecks.isEmptyCollection(fileNames)) {

            // The caller's list itself is kept, so later changes to it affect deleteFontFiles.
            fontFileNames = fileNames;

            for (Iterator<String> i = fileNames.iterator(); i.hasNext();) {

                String fileName = i.next();

                // Matching is case-sensitive and checked in this order: "font-bold-light" becomes
                // bold, "Bold" maps nothing, and a later file for the same style replaces an
                // earlier one.
                if (fileName.contains("bold"))

                    fileNamesByStyle.put("bold", fileName);

                else if (fileName.contains("thin"))

                    fileNamesByStyle.put("thin", fileName);

                else if (fileName.contains("regular"))

                    fileNamesByStyle.put("regular", fileName);

                else if (fileName.contains("light"))

                    fileNamesByStyle.put("light", fileName);

                else if (fileName.contains("medium"))

                    fileNamesByStyle.put("medium", fileName);

                else

                    fileNamesByStyle.put("default", "");
            }
        }
    }
}
