/*
 * Request body written as JSON with uuid, tracker and ignoreSegmentLog keys; all three values are
 * fixed by the constructor and have no getters.
 */
package io.teldano.hq_core.models;

import com.google.gson.annotations.SerializedName;

public class SegmentRequest {
    @SerializedName("uuid")
    private String uuid;

    @SerializedName("tracker")
    private String tracker;

    @SerializedName("ignoreSegmentLog")
    private boolean ignoreSegmentLog;

    public SegmentRequest(String uuid, String tracker, boolean ignoreSegmentLog) {
        this.uuid = uuid;
        this.tracker = tracker;
        this.ignoreSegmentLog = ignoreSegmentLog;
    }
}
