/*
 * Holds the three values, immutable once built, that UpdateAppSpiCall posts as the form fields
 * corp_uuid, package_name and version_code.
 */
package com.qualefen.base.upload.report;

/**
 * The app's version, as reported at init.
 */
public class SettingsRequest {
    public final String corpUUID;
    public final String packageName;
    public final String versionCode;

    public SettingsRequest(String corpUUID, String packageName, String versionCode) {
        this.corpUUID = corpUUID;
        this.packageName = packageName;
        this.versionCode = versionCode;
    }
}
