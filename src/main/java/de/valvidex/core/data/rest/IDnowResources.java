/*
 * Read-only aggregate of one resources response: each getter returns the stored map, list or
 * object itself, not a copy, so a change made by one caller is seen by every other reader of this
 * instance.
 */
package de.valvidex.core.data.rest;

import java.util.List;
import java.util.Map;

/**
 * Resources of a session: texts, customizations, versions, fonts, animations and the settings of
 * the optional components. Every member except messages may be missing.
 */
public class IDnowResources {
    private Map<String, String> customizations;
    private Map<String, String> messages;
    private Map<String, String> facetecLicense;
    private Map<String, String> readidNfc;
    private IDnowEmiratesNfcResources emiratesNfcResources;
    private Map<String, String> versions;
    private List<IDnowIntroItemData> introItemDatas;
    /**
     * Maps file name to animation JSON text, the same type AnimationRegistry.register takes; a
     * null map there just empties the registry.
     */
    private Map<String, String> animations;
    private List<String> fonts;
    /**
     * Null when not filled, so callers must check it before reading its flags.
     */
    private IDnowRecording recording;

    public Map<String, String> getCustomizations() {
        return customizations;
    }

    public Map<String, String> getMessages() {
        return messages;
    }

    public Map<String, String> getFacetecLicense() {
        return facetecLicense;
    }

    public Map<String, String> getReadidNfc() {
        return readidNfc;
    }

    public IDnowEmiratesNfcResources getEmiratesNfcResources() {
        return emiratesNfcResources;
    }

    public Map<String, String> getVersions() {
        return versions;
    }

    public List<IDnowIntroItemData> getIntroItemDatas() {
        return introItemDatas;
    }

    public Map<String, String> getAnimations() {
        return animations;
    }

    public List<String> getFonts() {
        return fonts;
    }

    public IDnowRecording getRecording() {
        return recording;
    }
}
