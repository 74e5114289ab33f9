/*
 * Gson-serializable record of one installed app: its name, package name, whether it is a system
 * app, its first install time and a utc value, all set once by the constructor and written under
 * the annotated keys.
 */
package io.teldano.hq_core.models;

import com.google.gson.annotations.SerializedName;

public class AppInfoData {
    @SerializedName("name")
    private String name;

    @SerializedName("packageName")
    private String packageName;

    @SerializedName("isSystemApp")
    private boolean isSystemApp;

    @SerializedName("firstInstallTime")
    private long firstInstallTime;

    @SerializedName("utc")
    private long utc;

    public AppInfoData(String name, String packageName, boolean isSystemApp, long firstInstallTime, long utc) {
        this.name = name;
        this.packageName = packageName;
        this.isSystemApp = isSystemApp;
        this.firstInstallTime = firstInstallTime;
        this.utc = utc;
    }
}
