/*
 * Two parallel arrays matched by index, so countryNames[i] labels mccCodes[i] and Worldwide pairs
 * with -1; entries must be added or removed in both.
 */
package com.ralsadex.vshining.settings;

public class RegionConstants {
    public static final String[] countryNames = new String[] {
            "Worldwide",
            "India",
            "Brazil",
            "Mexico",
            "Philippines",
            "Russia",
            "Peru",
            "Argentina"
    };

    public static final int[] mccCodes = new int[] {
            -1,
            404,
            724,
            334,
            515,
            250,
            716,
            722
    };
}
