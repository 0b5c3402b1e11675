/*
 * Builds the picker's country list once, when the class loads, from a fixed table of ISO code and
 * dial prefix pairs, sorted by the name each code gets in the default locale. Lookups then go both
 * ways: extractPrefix finds which known prefix a typed number starts with, and findCountryIndex
 * turns a prefix back into a position in that sorted list.
 */
package de.valvidex.core.data;

import de.valvidex.render.DrawableIds;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

/**
 * The countries of the phone number picker: ISO code, dial prefix, the name in the device
 * language and the flag drawable.
 */
public final class Country
{
    /**
     * Each row is {ISO code, dial prefix}; "+1" appears twice, for CA and for US.
     */
    private static final String[][] TABLE = {
            {"AD", "+376"}, {"AE", "+971"}, {"AT", "+43"}, {"AU", "+61"}, {"BA", "+387"}, {"BE", "+32"},
            {"BG", "+359"}, {"BR", "+55"}, {"CA", "+1"}, {"CH", "+41"}, {"CN", "+86"}, {"CY", "+357"},
            {"CZ", "+420"}, {"DE", "+49"}, {"DK", "+45"}, {"EE", "+372"}, {"ES", "+34"}, {"FI", "+358"},
            {"FR", "+33"}, {"GB", "+44"}, {"GR", "+30"}, {"HR", "+385"}, {"HU", "+36"}, {"IE", "+353"},
            {"IL", "+972"}, {"IN", "+91"}, {"IS", "+354"}, {"IT", "+39"}, {"JP", "+81"}, {"LI", "+423"},
            {"LT", "+370"}, {"LU", "+352"}, {"LV", "+371"}, {"MC", "+377"}, {"MD", "+373"}, {"ME", "+382"},
            {"MK", "+389"}, {"MT", "+356"}, {"NL", "+31"}, {"NO", "+47"}, {"PL", "+48"}, {"PT", "+351"},
            {"RO", "+40"}, {"RS", "+381"}, {"SA", "+966"}, {"SE", "+46"}, {"SI", "+386"}, {"SK", "+421"},
            {"SM", "+378"}, {"TR", "+90"}, {"UA", "+380"}, {"US", "+1"}, {"VA", "+379"}};

    /**
     * Built once, so the names come from the default locale at that moment and are not refreshed
     * if the language changes later.
     */
    private static final Country[] ALL = build();

    public final String isoCode;
    /**
     * The dial prefix, e.g. "+49".
     */
    public final String dialPrefix;
    public final String displayName;
    public final int iconResId;

    private Country(String isoCode, String prefix)
    {
        this.isoCode = isoCode;
        this.dialPrefix = prefix;
        // The empty language makes getDisplayCountry name the region alone, in the default locale,
        // e.g. "Germany" for DE in English.
        this.displayName = new Locale("", isoCode).getDisplayCountry();
        this.iconResId = getFlagResource(isoCode);
    }

    private static Country[] build()
    {
        Country[] countries = new Country[TABLE.length];
        for (int i = 0; i < TABLE.length; i++)
        {
            countries[i] = new Country(TABLE[i][0], TABLE[i][1]);
        }
        // Plain String order, not locale collation, so a name with a non-ASCII first letter such
        // as "Österreich" sorts after every name starting with A to Z.
        Arrays.sort(countries, Comparator.comparing(country -> country.displayName));
        return countries;
    }

    /**
     * All countries, sorted by name.
     */
    public static Country[] getAll()
    {
        // Returns the shared array itself, so writing to it changes the list for every caller.
        return ALL;
    }

    /**
     * The drawable of the country's flag: one placeholder serves every country.
     */
    public static int getFlagResource(String code)
    {
        return DrawableIds.countryFlag;
    }

    /**
     * The longest dial prefix the phone number starts with, or "" when none does.
     */
    public static String extractPrefix(String phoneNumber)
    {
        String prefix = "";
        if (phoneNumber == null)
        {
            return prefix;
        }
        for (Country country : ALL)
        {
            // Keeps the longest matching prefix: "+491701234" gives "+49", while a number typed
            // without "+", such as "01701234", gives "".
            if (phoneNumber.startsWith(country.dialPrefix) && country.dialPrefix.length() > prefix.length())
            {
                prefix = country.dialPrefix;
            }
        }
        return prefix;
    }

    /**
     * Index in getAll() of the first country with that dial prefix, or 0.
     */
    public static int findCountryIndex(String prefix)
    {
        for (int i = 0; i < ALL.length; i++)
        {
            // For "+1" this returns whichever of Canada and the United States sorts first by name;
            // an unknown prefix falls through to 0, the first country, and the caller cannot tell
            // the two cases apart.
            if (ALL[i].dialPrefix.equals(prefix))
            {
                return i;
            }
        }
        return 0;
    }
}
