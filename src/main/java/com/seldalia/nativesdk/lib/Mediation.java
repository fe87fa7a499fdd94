/*
 * Reduces an ad-mediation adapter name to a short lowercase label, first by matching a fixed list
 * of substrings and otherwise by stripping common package fragments.
 */
package com.seldalia.nativesdk.lib;

import android.text.TextUtils;

public class Mediation {
    public static final String IT_TYPE = "it";
    public static final String RW_TYPE = "rw";
    public static final String BN_TYPE = "BN";

    /**
     * Normalize mediation name.
     *
     * @param name The mediation name.
     * @param type Current advertisement type/
     * @return String
     */
    public static String formatName(String name, String type) {

        // A null or empty name is logged together with the ad type and mapped to "unknown".
        if (TextUtils.isEmpty(name)) {
            Util.log("mediation name is empty: " + type);
            return "unknown";
        }

        name = name.toLowerCase();

        boolean nameFormatted = false;
        String[] filter = new String[]{
                "ttrewarded::toutiao",
                "buadapter::buad",
                "facebook",
                "vungle",
                "applovin",
                "chartboost",
                "unity",
                "ironsource",
                "admob"};
        // The list is checked in order and the first entry found inside the name wins, so earlier
        // entries take precedence over later ones.
        for (String str : filter) {
            // Entries written as match::replacement return the replacement when the match part is
            // found; plain entries return themselves.
            if (str.contains("::")) {
                String[] arr = str.split("::");
                if (arr.length == 2) {
                    str = arr[0];
                    String newName = arr[1];

                    if (name.contains(str)) {
                        name = newName;
                        nameFormatted = true;
                        break;
                    }

                    continue;
                }
            }

            if (name.contains(str)) {
                name = str;
                nameFormatted = true;
                break;
            }
        }

        // Fallback path, e.g. com.google.ads.mediation.foo.FooAdapter becomes foo.fooadapter, then
        // foo.foo, then foo_foo; the last two removals apply anywhere in the name.
        if (!nameFormatted) {
            name = name.replace("com.google.ads.mediation.", "")
                    .replace("adapter", "")
                    .replace(".", "_")
                    .replace("mediation", "")
                    .replace("com", "");
        }

        return name;
    }
}
