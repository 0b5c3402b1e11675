/*
 * Two lists of names in public mutable fields; both stay null until a caller assigns them.
 */
package de.valvidex.core.data;

import java.util.ArrayList;

/**
 * The country names of the document selection: all of them (keys) and the ones the search left
 * (countries).
 */
public final class CountryData
{
    public ArrayList<String> keys;
    public ArrayList<String> countries;
}
