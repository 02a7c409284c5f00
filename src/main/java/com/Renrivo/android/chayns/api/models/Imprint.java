/*
 * Holds two pairs of tapp id and parameter, one for the imprint page and one for the privacy page,
 * and has getters only.
 */
package com.Renrivo.android.chayns.api.models;

/** Where a site's imprint and privacy policy are shown. */
public class Imprint {
    private int imprintTappId;
    private String imprintParam;
    private int privacyTappId;
    private String privacyParam;

    public int getImprintTappId() { return imprintTappId; }

    public String getImprintParam() { return imprintParam; }

    public int getPrivacyTappId() { return privacyTappId; }

    public String getPrivacyParam() { return privacyParam; }
}
