/*
 * Two strings with getters only; either may be null when not filled.
 */
package de.valvidex.core.data.rest;

/**
 * One intro screen item: a message key for the title and an image key.
 */
public class IDnowIntroItemData {
    private String title;
    private String image;

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }
}
