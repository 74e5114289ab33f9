/*
 * Request body written as JSON with uuid, tracker and segment_ids keys; the list is stored by
 * reference, so later changes to it appear in the output.
 */
package io.teldano.hq_core.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SegmentSavedRequest {
    @SerializedName("uuid")
    private String uuid;

    @SerializedName("tracker")
    private String tracker;

    @SerializedName("segment_ids")
    private List<String> segment_ids;

    public SegmentSavedRequest(String uuid, String tracker, List<String> segment_ids) {
        this.uuid = uuid;
        this.tracker = tracker;
        this.segment_ids = segment_ids;
    }
}
