/*
 * Report record serialized by Gson with a uuid, tag, message, data string and package id, all set
 * once.
 */
package io.teldano.hq_core.models;

import com.google.gson.annotations.SerializedName;

public class Report {
    @SerializedName("uuid")
    private String uuid;

    @SerializedName("tag")
    private String tag;

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private String data;

    /**
     * The key is spelled package in JSON because package is a reserved word in Java and cannot
     * name the field.
     */
    @SerializedName("package")
    private String packageId;

    public Report(String uuid, String tag, String message, String data, String packageId) {
        this.uuid = uuid;
        this.tag = tag;
        this.message = message;
        this.data = data;
        this.packageId = packageId;
    }


}
