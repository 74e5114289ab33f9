/*
 * API response that Gson fills with the segments list; getSegments returns null when that key is
 * absent.
 */
package io.teldano.hq_core.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetSegmentsResponse extends ApiResponse {

    @SerializedName("segments")
    private List<SegmentData> segments = null;

    public List<SegmentData> getSegments() {
        return segments;
    }

}
