package com.Renrivo.android.chayns.api.models;

/** App versions a site asks for. */
public class VersionInfo {
    private int minVersion;
    private int currentVersion;
}
