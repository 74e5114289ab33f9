/*
 * API response that Gson fills with a uuid and a list of per-event insertion counts.
 */
package io.teldano.hq_core.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SiloResponse extends ApiResponse {

    @SerializedName("uuid")
    String uuid = null;

    @SerializedName("data_insertions")
    List<DataInsertions> data_insertions = null;


}
