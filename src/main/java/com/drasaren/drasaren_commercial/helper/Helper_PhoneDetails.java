package com.drasaren.drasaren_commercial.helper;

import java.util.Locale;

/**
 * Phone settings that change what the screens show.
 */
public class Helper_PhoneDetails {

    /**
     * The device language as an ISO 639 code, e.g. "ja" or "en"; callers pick the Japanese
     * pictures and texts when it is "ja".
     */
    public static String phonelangauge() {
        return Locale.getDefault().getLanguage();
    }
}
