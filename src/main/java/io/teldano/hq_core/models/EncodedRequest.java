/*
 * Request envelope serialized by Gson, carrying an already-encoded body string, a scheme version
 * number and a uuid, all fixed at construction.
 */
package io.teldano.hq_core.models;

import com.google.gson.annotations.SerializedName;

public class EncodedRequest {
    @SerializedName("body")
    private String body;

    @SerializedName("scheme_version")
    private int scheme_version;

    @SerializedName("uuid")
    private String uuid;

    public EncodedRequest(String body, int scheme_version, String uuid) {
        this.body = body;
        this.scheme_version = scheme_version;
        this.uuid = uuid;
    }

}
