/*
 * Segment entry parsed by Gson, exposing its id and code through getters; either returns null when
 * its key is missing.
 */
package io.teldano.hq_core.models;

import com.google.gson.annotations.SerializedName;

public class SegmentData{

    @SerializedName("segment_id")
    private String segment_id = null;

    @SerializedName("segment_code")
    private String segment_code = null;

    public String getSegmentId() {
        return segment_id;
    }

    public String getSegmentCode() {
        return segment_code;
    }

}
