package com.Renrivo.android.sdk.login.tobit.models.json;

import com.google.gson.annotations.SerializedName;

/** The claims of a user's web token (the payload of the JSON web token). */
public class WebTokenData {
    @SerializedName("PersonID")
    private String personID;
    @SerializedName("TobitUserID")
    private int tobitUserID;
    @SerializedName("FirstName")
    private String firstName;
    @SerializedName("LastName")
    private String lastName;
    @SerializedName("LocationID")
    private int locationID;
    @SerializedName("SiteID")
    private String siteID;
    @SerializedName("type")
    private int type;
    /** Expiry, seconds since the epoch. */
    @SerializedName("exp")
    private long expires;
    /** Issue time, seconds since the epoch. */
    @SerializedName("iat")
    private long issuedAt;

    public String getPersonID() {
        return personID;
    }

    public int getTobitUserID() {
        return tobitUserID;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public int getLocationID() {
        return locationID;
    }

    public String getSiteID() {
        return siteID;
    }

    public int getType() {
        return type;
    }

    /** Expiry of the token in seconds since the epoch. */
    public long getExpires() {
        return expires;
    }

    /** Issue time of the token in seconds since the epoch. */
    public long getIssuedAt() {
        return issuedAt;
    }

}
