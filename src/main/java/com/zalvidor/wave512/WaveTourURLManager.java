package com.zalvidor.wave512;

import android.content.res.Resources;

import com.zalvidor.wave512.thinclient.logging.WtcLog;

public class WaveTourURLManager {

    private static final String TAG = WtcLog.TAG(WaveTourURLManager.class);

    public static String getURL(Resources res) {
        // Locale.toString gives forms such as "en_US", or just "en" when no region is set.
        String language = res.getConfiguration().locale.toString();
        return buildUrl(language);
    }

    protected static String buildUrl(String language) {
        StringBuilder builder = new StringBuilder();
        // A fixed base, then the suffix, then ".html". For example, "de_DE" ends in
        // "wave-mobile/de.html".
        builder.append("http://www.company.example/content/site/en_us/products/voice-applications/wave-work-group-communications/wave-mobile/");
        builder.append(buildLanguageRegionSpecificSuffix(language));
        builder.append(".html");
        WtcLog.info(TAG,"buildUrl() = " +builder.toString(),WtcLog.LOG_CATEGORIES.DATA);
        return builder.toString();
    }

    /**
     * Returns a string with a language and optionally region specific suffix, which matches the
     * naming scheme of the tour web pages.
     *
     * Example input is zh_US as returned by java.util.Locale::toString.
     *
     * Example input / output [input -> output]:
     *      de_DE → de
     *      es_US → es-mx
     *      es_ES → es-es
     *      es_MX → es-mx
     *      fr_FR → fr
     *      it_IT → it
     *      ko_KR → ko
     *      nl_BE → nl
     *      nl_NL → nl
     *      pt_PT → pt
     *      pt_BR → pt
     *      ru_RU → ru
     *      sv_SE → sv
     *      zh_CN → zh-Hans
     *      zh_TW → zh-Hant
     *
     * If a matching suffix is known it is returned. If not the default suffix will be returned.
     */
    protected static String buildLanguageRegionSpecificSuffix(String rawLanguage) {
        // Input shorter than two characters throws StringIndexOutOfBoundsException. Three-letter
        // codes are cut to two, so "fil_PH" becomes "fi" and then falls back to "en".
        String language = rawLanguage.substring(0,2);
        String languageSpecificSuffix ="en"; // The default language suffix;
        // Implement language specific exceptions to the standard [lang]_[region] of rawLanguage -> [language],
        // where the suffix also requires knowledge of the region.
        if (rawLanguage.startsWith("es_")) { // Spanish
            // Any other Spanish or Chinese region keeps "en". For example, "es_AR" gives "en" and
            // "zh_HK" gives "en".
            if (rawLanguage.equals("es_ES")) // Spanish(Spain)
                languageSpecificSuffix="es-es";
            else if (rawLanguage.equals("es_US") || rawLanguage.equals("es_MX")) // Spanish(US) or Spanish(Mexico)
                languageSpecificSuffix="es-mx";
        } else if (rawLanguage.startsWith("zh_")) { // Chinese
            if (rawLanguage.startsWith("zh_CN")) // Chinese (Simplified)
                languageSpecificSuffix="zh-Hans";
            else if (rawLanguage.startsWith("zh_TW")) // Chinese (Traditional)
                languageSpecificSuffix="zh-Hant";
        }
        else {
            // The plain two-letter code is used here, e.g. "de_AT" → "de" and "nb_NO" → "nb". A
            // bare "es" or "zh" lands here too and is then rejected by the list below.
            languageSpecificSuffix=language;
        }

        // Only known suffixes are accepted.
        if (!"nb".equals(languageSpecificSuffix) &&
            !"en".equals(languageSpecificSuffix) &&
            !"da".equals(languageSpecificSuffix) &&
            !"de".equals(languageSpecificSuffix) &&
            !"es-es".equals(languageSpecificSuffix) &&
            !"es-mx".equals(languageSpecificSuffix) &&
            !"fr".equals(languageSpecificSuffix) &&
            !"it".equals(languageSpecificSuffix) &&
            !"ko".equals(languageSpecificSuffix) &&
            !"nl".equals(languageSpecificSuffix) &&
            !"pt".equals(languageSpecificSuffix) &&
            !"ru".equals(languageSpecificSuffix) &&
            !"sv".equals(languageSpecificSuffix) &&
            !"zh-Hans".equals(languageSpecificSuffix) &&
            !"zh-Hant".equals(languageSpecificSuffix)
            ) {
            // Any suffix not in the accepted list falls back to "en", e.g. "ja_JP" → "ja" → "en".
            languageSpecificSuffix="en"; // Default to English if we can't resolve.
        }

        WtcLog.info(TAG,"buildLanguageSpecificSuffix() = " +languageSpecificSuffix,WtcLog.LOG_CATEGORIES.DATA);
        return languageSpecificSuffix;
    }
}
